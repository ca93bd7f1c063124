/*
 * Shows customer service contact details read from SDKSettings: the QQ group, the QQ number,
 * WeChat and the service hours. The user can also open a QQ chat from it. convertDialog fills in
 * the texts and wires the back button and the QQ text. onClick either closes the dialog or, when
 * the QQ app package is installed, opens a chat through an mqqwpa URI; otherwise it shows a toast.
 * The dialog makes no requests and has no presenter.
 */
package com.quavedor.usercenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavedor.base.BaseDialogView;
import com.quavedor.base.BasePresenter2;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;
import com.quavedor.util.widget.ViewHolder;

/**
 *  客服联系
 */
public class CustomerServiceDialog extends BaseDialogView implements View.OnClickListener{
    /**
     * Only the QQ text gets a click listener; the group, WeChat and time texts are display only.
     */
    private TextView qqGroupView,qqView,wxView,timeView;

    private Button backButton;

    public CustomerServiceDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(),"quavedor_kf_dialog");
    }

    @Override
    public void onClick(View view) {
        // Views are matched by resolving resource ids by name on every click.
        if (view.getId() == ResourceUtil.getId(getViewContext(), "bt_back")) {
            dismissDiglogView();
        }else  if (view.getId() == ResourceUtil.getId(getViewContext(), "tv_kf_QQ")) {
            //打开QQ
            if (Utils.checkApkExist(getViewContext(), "com.tencent.mobileqq")){
                // SDKSettings.kf_qq is concatenated into the URI as the uin parameter without
                // encoding.
                getViewContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="+SDKSettings.kf_qq+"&version=1")));
            }else {
                ToastUtil2.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_uninstall_qq")));
            }
        }
    }

    @Override
    protected void convertDialog(ViewHolder viewHolder) {
        // The view id tv_kf_phone holds the QQ group line here.
        qqGroupView = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(),"tv_kf_phone"));
        qqGroupView.setText("玩家Q 群："+SDKSettings.kf_qqun);
        qqView = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(),"tv_kf_QQ"));
        qqView.setText("客服Q Q："+SDKSettings.kf_qq);
        qqView.setOnClickListener(this);
        wxView = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(),"tv_kf_WX"));
        wxView.setText("客服微信："+SDKSettings.kf_weixin);
        timeView = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(),"tv_kf_time"));
        timeView.setText("服务时间："+SDKSettings.kf_time);
        backButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(),"bt_back"));
        backButton.setOnClickListener(this);
        // The logo is hidden only when it is configured off; otherwise the layout's default
        // visibility stands.
        if (!SDKSettings.isShowLogo){
            viewHolder.setInVisible(ResourceUtil.getId(getViewContext(),"iv_logo"));
        }

    }

    @Override
    protected BasePresenter2 createPresenter() {
        // Returns null because this dialog sends no requests; its BaseDialogView is used without
        // type arguments.
        return null;
    }

}
