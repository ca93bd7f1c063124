/*
 * Shows the outcome text passed in the bundle under result, and its button logs the user out
 * through SDKEntry and then closes the dialog. The back key cannot close it, so the user leaves
 * through the button, which logs out before dismissing.
 */
package com.quavedor.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavedor.base.BaseDialogView;
import com.quavedor.sdk.SDKEntry;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.widget.ViewHolder;
import com.quavedor.util.widget.QuavedorColorButton;

/**
 * 账号注销成功的提示
 */
public class CancellationResultDialog extends BaseDialogView<CancellationResultView,CancellationResultPresenter> implements CancellationResultView,View.OnClickListener{
    private QuavedorColorButton confirmButton;
    private TextView hintView;
    private String result;

    public CancellationResultDialog(Context context, Bundle bundle) {
        super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
        // The bundle must carry the key result; CancellationHintDialog supplies it with the
        // success text.
        result = bundle.getString("result");
        hintView.setText(result);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(),"quavedor_user_center_cancellation_result_dialog");
    }

    /**
     * The confirm button is the only view given this listener, so every click here means logout
     * followed by dismissal.
     */
    @Override
    public void onClick(View v) {
        SDKEntry.getSdkInstance().logOut();
        dismissDiglogView();
    }

    @Override
    protected CancellationResultPresenter createPresenter() {
        return new CancellationResultPresenter();
    }

    @Override
    protected void convertDialog(ViewHolder viewHolder) {
        hintView = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(),"cancellation_hint"));
        confirmButton =(QuavedorColorButton) viewHolder.getView(ResourceUtil.getId(getViewContext(),"confirm_cancellation"));
        confirmButton.setOnClickListener(this);
        // Non-cancellable, so the logout on the button cannot be skipped with the back key.
        setCancelable(false);
    }
}
