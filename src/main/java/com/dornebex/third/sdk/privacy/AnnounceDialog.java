/*
 * Shows a consent dialog that the back key and an outside touch cannot dismiss. It has two
 * underlined links, and each opens a ContentDialog web page for the URL field set on this dialog.
 * The agree and refuse buttons get their listeners through the two setters. Those setters look the
 * buttons up in the layout that onCreate sets, so they work only after the dialog has been
 * created, for example after show(); before that findViewById returns null.
 */
package com.dornebex.third.sdk.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quavedor.util.ResourceUtil;

public class AnnounceDialog extends Dialog {

    /**
     * Defaults to "", while agreementUrl defaults to null. Each is read when its link is clicked,
     * so it can be set at any time before that.
     */
    public String privacyUrl = "";
    public String agreementUrl;

    public AnnounceDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getContext(), "sh_announce"));

        final TextView agreement = findViewById(ResourceUtil.getId(getContext(), "agreement"));
        agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new ContentDialog, and the URL is assigned before show()
                // because ContentDialog loads it in onCreate.
                ContentDialog contentDialog = new ContentDialog(getContext());
                contentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                contentDialog.url = agreementUrl;
                contentDialog.show();
            }
        });

        final TextView privacy = findViewById(ResourceUtil.getId(getContext(), "privacy"));
        privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentDialog contentDialog = new ContentDialog(getContext());
                contentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                contentDialog.url = privacyUrl;
                contentDialog.show();
            }
        });

        // With the dialog not cancelable, only the listeners on the agree and refuse buttons can
        // close it.
        setCancelable(false);

		// At fontScale 1 the layout's own text size is kept. Otherwise the content text is set to
		// 10 in setTextSize's default sp unit.
		boolean isScaleState = getContext().getResources().getConfiguration().fontScale != 1;
		if (isScaleState) {
			// 禁止设置文字大小变化
			TextView contentTextView = findViewById(ResourceUtil.getId(getContext(),"content"));
			contentTextView.setTextSize(10);
		}

    }

    /**
     * Call after the dialog is created, since the button is looked up in the content view.
     */
    public void setConfirmListener(View.OnClickListener onClickListener) {
        Button button = findViewById(ResourceUtil.getId(getContext(), "sh_announce_agree"));
        button.setOnClickListener(onClickListener);
    }

    public void setRefuseListener(View.OnClickListener onClickListener) {
        Button button = findViewById(ResourceUtil.getId(getContext(), "sh_announce_refuse"));
        button.setOnClickListener(onClickListener);
    }
}
