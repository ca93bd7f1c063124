/*
 * Shows a dialog whose title and body text are copied from SDKSettings.lb_title and
 * SDKSettings.lb_content when its views are bound. getLayoutResId names the layout, and
 * convertDialog looks up its views through the supplied holder, fills in the text and sends both
 * the back button and the close icon to onClick. Either of those two clicks dismisses the dialog.
 */
package com.quavedor.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavedor.base.BaseDialogView;
import com.quavedor.base.BasePresenter2;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.widget.ViewHolder;

public class LbContentDialog extends BaseDialogView implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private Button backButton;

    public LbContentDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context,"quavedor_dialog"));
    }

    @Override
    protected void convertDialog( ViewHolder holder) {
        titleView = (TextView) holder.getView(ResourceUtil.getId(getViewContext(),"tv_lb_title"));
        // The text is read once, at bind time, so later changes to SDKSettings do not update a
        // dialog that is already showing.
        titleView.setText(SDKSettings.lb_title);

        contentView = (TextView) holder.getView(ResourceUtil.getId(getViewContext(),"tv_lb_content"));
        contentView.setText(SDKSettings.lb_content);

        backButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(),"bt_back"));
        backButton.setOnClickListener(this);
        ImageView closeImageView = (ImageView) holder.getView(ResourceUtil.getId(getViewContext(), "iv_close"));
        closeImageView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "quavedor_lb_content_dialog");
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // No presenter is created, because the dialog makes no requests of its own.
        return null;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // View ids are looked up by resource name on each click. The back button and the close
        // icon both dismiss, so they behave the same way.
        if (id == ResourceUtil.getId(getViewContext(), "bt_back")) {
            dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "iv_close")) {
            dismissDiglogView();
        }
    }
}
