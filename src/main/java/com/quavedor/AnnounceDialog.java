/*
 * Shows a notice dialog with two underlined links, each opening a PolicyWebDialog on one of two
 * URLs, plus agree and refuse buttons whose handlers come from the caller. The URL fields are read
 * only when a link is clicked. The button setters look up views in the layout set by onCreate, so
 * call them after the first show().
 */
package com.quavedor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quavedor.util.ResourceUtil;

/**
 * Description:
 * 用户协议与隐私政策提示Dialog
 */

public class AnnounceDialog extends Dialog {

    /**
     * Target of the agreement link. It is read at click time, so it may be changed after the
     * dialog is created.
     */
    public String agreementUrl = "";
    public String privacyUrl = "";

    public AnnounceDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by name at runtime. The layout must therefore
        // define agreement, privacy, quavedor_announce_agree and quavedor_announce_refuse.
        setContentView(ResourceUtil.getLayoutId(getContext(),"quavedor_rh_announce"));
        TextView agreement = (TextView) findViewById(ResourceUtil.getId(getContext(),"agreement"));
        //设置下划线
        agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Each click builds a fresh web dialog. The no-title feature is requested before show(),
        // because a window feature cannot be requested once content has been added.
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyWebDialog dialog = new PolicyWebDialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.url = agreementUrl;
                dialog.show();
            }
        });
        TextView privacy = (TextView) findViewById(ResourceUtil.getId(getContext(),"privacy"));
        privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyWebDialog dialog = new PolicyWebDialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.url = privacyUrl;
                dialog.show();
            }
        });
        // Back key and outside touches do not close this dialog, so only the caller's button
        // handlers can end it.
        setCancelable(false);
    }

    /**
     * The button is found through findViewById. Call this after show() has run onCreate, or the
     * lookup has no layout to search.
     */
    public void setConfirmListener(View.OnClickListener listener){
        Button agreeButton = findViewById(ResourceUtil.getId(getContext(), "quavedor_announce_agree"));
        agreeButton.setOnClickListener(listener);
    }

    public void setRefuseListener(View.OnClickListener listener){
        Button refuseButton = findViewById(ResourceUtil.getId(getContext(), "quavedor_announce_refuse"));
        refuseButton.setOnClickListener(listener);
    }
}
