/*
 * Shows a web page in a dialog with a close icon. Callers set the package-private url before
 * show(). onCreate reads url once, so changing it afterwards does not affect an already created
 * dialog.
 */
package com.quavedor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quavedor.util.ResourceUtil;

/**
 * Description:
 * 隐私/用户协议/WebView弹窗
 */

public class PolicyWebDialog extends Dialog {
    String url = "";
    public PolicyWebDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getContext(),"quavedor_rh_announce_privacy_view"));
        WebView webView = (WebView) findViewById(ResourceUtil.getId(getContext(),"content"));
        // Loaded once when the dialog is created.
        webView.loadUrl(url);
        ImageView close = (ImageView) findViewById(ResourceUtil.getId(getContext(),"iv_close"));
        // The icon only dismisses; back and outside touches keep the default Dialog behaviour.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
