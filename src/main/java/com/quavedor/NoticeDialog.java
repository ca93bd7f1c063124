/*
 * Presents a privacy-permissions notice that the user must answer with agree or disagree; back
 * presses and outside taps are disabled. The body comes from a string resource, with fixed
 * character ranges made bold and one range made a link that opens PrivacyPolicyDialog. Either
 * button dismisses the dialog and then reports the choice to the optional NoticeClickListener.
 */
package com.quavedor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavedor.util.ResourceUtil;

public class NoticeDialog extends Dialog {

    private TextView contentView;
    private Button agreeButton;
    private Button disagreeButton;
    private NoticeClickListener listener;

    private Activity activity;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this.activity, "quavedor_notice_dialog"));
        initViews();
    }

    /**
     * Returns the dialog for chaining; the listener is read at click time, so it may be set before
     * or after show.
     */
    public NoticeDialog setOnNoticeDialogClickListener(NoticeClickListener listener) {
        this.listener = listener;
        return this;
    }


    private void initViews() {
        this.agreeButton = findViewById(ResourceUtil.getId(this.activity, "quavedor_bt_agree"));
        this.disagreeButton = findViewById(ResourceUtil.getId(this.activity, "quavedor_bt_disagree"));
        TextView titleView = findViewById(ResourceUtil.getId(this.activity, "quavedor_tv_tip"));
        this.contentView = findViewById(ResourceUtil.getId(this.activity, "quavedor_tv_content"));
        // All span offsets below index into this resource text, so they must be revised whenever
        // its wording or translation changes.
        String content = this.activity.getString(ResourceUtil.getStringId(this.activity, "quavedor_privacy_privileges"));

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(content);

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new PrivacyPolicyDialog(NoticeDialog.this.activity).show();
            }
        };
        // Characters 175 to 182 become the privacy-policy link; the string must be at least 183
        // characters long or setSpan throws IndexOutOfBoundsException.
        stringBuilder.setSpan(span, 175, 183, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan style1 = new StyleSpan(Typeface.BOLD);
        StyleSpan style2 = new StyleSpan(Typeface.BOLD);
        StyleSpan style3 = new StyleSpan(Typeface.BOLD);
        StyleSpan style4 = new StyleSpan(Typeface.BOLD);
        StyleSpan style5 = new StyleSpan(Typeface.BOLD);
        // Five separate StyleSpan objects are needed because one span instance holds only one
        // range; start is inclusive and end exclusive, so 26 to 28 bolds two characters.
        stringBuilder.setSpan(style1, 26, 28, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(style2, 55, 59, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(style3, 83, 85, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(style4, 99, 107, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(style5, 118, 120, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        this.contentView.setText(stringBuilder);

        this.agreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing before the callback means this dialog is already closed when the
                // listener runs.
                NoticeDialog.this.dismiss();
                if (NoticeDialog.this.listener != null) {
                    NoticeDialog.this.listener.onConfirmClick(NoticeDialog.this);
                }
            }
        });
        this.disagreeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NoticeDialog.this.dismiss();
                if (NoticeDialog.this.listener != null) {
                    NoticeDialog.this.listener.onCancelClick(NoticeDialog.this);
                }
            }
        });
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    public NoticeDialog(Activity activity) {
        super(activity, ResourceUtil.getStyleId(activity, "quavedor_notice"));
        this.activity = activity;
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window = getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        Display display = activity.getWindowManager().getDefaultDisplay();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.x = -1;
        // Offsets the window by 20 percent of the display height, e.g. 384 on a 1920-pixel
        // display; alpha 0.9 makes it slightly translucent.
        lp.y = (int) (display.getHeight() * 0.2);
        lp.alpha = 0.9f;
        window.setAttributes(lp);
    }

    /**
     * Receives the agree (confirm) or disagree (cancel) choice along with the dialog that produced
     * it.
     */
    public interface NoticeClickListener {
        void onConfirmClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }
}
