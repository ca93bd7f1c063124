/*
 * Shows the account cancellation agreement in a WebView loaded from a fixed URL, and is opened
 * from CancellationHintDialog. The back text and the confirm button both just close it. It sends
 * no requests, so its presenter and receiveUserBack carry no logic.
 */
package com.quavedor.usercenter;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavedor.base.BaseDialogView;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.widget.ViewHolder;
import com.quavedor.util.widget.QuavedorColorButton;

/**
 * 账号注销《游戏账号注销协议》相关内容
 */
public class TermsDialog extends BaseDialogView<TermsView, TermsPresenter> implements TermsView, View.OnClickListener {
    private TextView backView;
    private QuavedorColorButton confirmButton;
    private WebView termsView;


    public TermsDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
    }


    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "quavedor_user_center_cancellation_terms");
    }

    /**
     * Both registered views only close the dialog; confirming here does not tick the agreement
     * checkbox in CancellationHintDialog.
     */
    @Override
    public void onClick(View v) {
        dismissDiglogView();
    }

    @Override
    protected TermsPresenter createPresenter() {
        return new TermsPresenter();
    }

    @Override
    protected void convertDialog(ViewHolder viewHolder) {
        backView = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));
        termsView = (WebView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "quavedor_term"));
        confirmButton = (QuavedorColorButton) viewHolder.getView(ResourceUtil.getId(getViewContext(), "confirm_cancellation"));

        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The page is fetched over the network each time the layout is bound, so its content and
        // any load failure depend on the remote server.
        termsView.loadUrl("https://terms.example/clause/logout.html");
        // The back key cannot close the dialog, so the user leaves through one of the two views.
        setCancelable(false);
    }

    /**
     * Required by TermsView but does nothing here.
     */
    @Override
    public void receiveUserBack() {
    }
}
