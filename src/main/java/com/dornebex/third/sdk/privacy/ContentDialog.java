/*
 * Shows a full page in a WebView inside a dialog, with a close icon that dismisses it.
 */
package com.dornebex.third.sdk.privacy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quavedor.util.ResourceUtil;

public class ContentDialog extends Dialog {

    /**
     * Package-visible and read only once, in onCreate. It must be set before the first show(), and
     * later changes are not loaded.
     */
    String url = "";

    public ContentDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(getContext(), "sh_announce_privacy_view"));

        WebView webView = findViewById(ResourceUtil.getId(getContext(), "content"));
        // With the default "", nothing meaningful is loaded.
        webView.loadUrl(url);

        ImageView imageView = findViewById(ResourceUtil.getId(getContext(), "iv_close"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
