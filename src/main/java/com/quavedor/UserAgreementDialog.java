/*
 * User-agreement dialog built on BaseDialogView hooks. convertDialog fills a text view from a
 * bundled asset file and, if the config file has a USER_AGREEMENT_URL, switches to a WebView
 * showing that page. The back button closes it.
 */
package com.quavedor;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavedor.base.BaseDialogView;
import com.quavedor.base.BasePresenter2;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.Utils;
import com.quavedor.util.widget.ViewHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 用户协议dialog
 */
public class UserAgreementDialog extends BaseDialogView implements View.OnClickListener {
    private Button backButton;//返回按钮

    public UserAgreementDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "quavedor_agreement");
    }

    /**
     * Reads the asset line by line and re-appends "\n" after each line, so the result ends with a
     * newline; returns null if the asset cannot be opened or read.
     */
    private String readAgreementText() {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    getViewContext().getAssets().open("quavedor_user_agreement.txt")));
            String str = "";
            while ((str = reader.readLine()) != null) {
                builder.append(str + "\n");
            }
            reader.close();
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return null;
    }


    @Override
    protected void convertDialog(ViewHolder holder) {
        if (!SDKSettings.isShowLogo) {
            holder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }
        backButton = holder.getView(ResourceUtil.getId(getViewContext(), "reg_item_back_btn"));
        backButton.setOnClickListener(this);
        TextView textView = holder.getView(ResourceUtil.getId(getViewContext(), "agreement_text"));
        // The asset is read each time the dialog is built, even when a configured URL then
        // switches the view to the WebView.
        textView.setText(readAgreementText());

        ScrollView sl = holder.getView(ResourceUtil.getId(getViewContext(), "scrollView"));
        String url = Utils.getParamCnfValuebyKey(getViewContext(), "quavedor_rhParam.cnf", "USER_AGREEMENT_URL");
        RelativeLayout rl1 = holder.getView(ResourceUtil.getId(getViewContext(), "rl1"));
        // An empty URL keeps the asset text; otherwise the WebView loads the page, the scroll view
        // stays invisible but keeps its space, and rl1 is removed from the layout.
        if (!url.equals("")) {
            WebView webView = holder.getView(ResourceUtil.getId(getViewContext(), "item"));
            webView.loadUrl(url);
            webView.setVisibility(View.VISIBLE);
            sl.setVisibility(View.INVISIBLE);
            rl1.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button's id triggers dismissDiglogView; other clicks routed here do
        // nothing.
        if (v.getId() == ResourceUtil.getId(getViewContext(), "reg_item_back_btn")) {
            dismissDiglogView();
        }
    }

}
