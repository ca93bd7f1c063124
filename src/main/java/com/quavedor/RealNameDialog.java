package com.quavedor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavedor.util.ResourceUtil;

/**
 * 防沉迷提示框：显示服务端的提示信息，确认去实名认证，取消退出游戏；
 * setRealDialogView后只能退出游戏（已实名的未成年人到时、宵禁）
 */
public class RealNameDialog extends Dialog {

    private TextView messageView;
    private Button confirmButton;
    private Button cancelButton;
    private DialogClickListener listener;
    /**
     * A message set before the first show is stored and applied in onCreate.
     */
    private String message = "";
    private boolean isRealView;

    private Activity activity;

    public RealNameDialog(Activity activity) {
        super(activity, ResourceUtil.getStyleId(activity, "quavedor_dialog"));
        this.activity = activity;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this.activity, "quavedor_real_name_dialog"));
        this.messageView = findViewById(ResourceUtil.getId(this.activity, "tv_real_name_message"));
        this.confirmButton = findViewById(ResourceUtil.getId(this.activity, "bt_real_name_confirm"));
        this.cancelButton = findViewById(ResourceUtil.getId(this.activity, "bt_real_name_cancel"));
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener may open another dialog or
                // exit.
                RealNameDialog.this.dismiss();
                if (RealNameDialog.this.listener != null) {
                    RealNameDialog.this.listener.onConfirmClick(RealNameDialog.this);
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RealNameDialog.this.dismiss();
                if (RealNameDialog.this.listener != null) {
                    RealNameDialog.this.listener.onCancelClick(RealNameDialog.this);
                }
            }
        });
        // Neither outside taps nor the back key dismiss it; only the two buttons do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        updateViews();
    }

    public void setMessage(String message) {
        this.message = message;
        updateViews();
    }

    /** 已实名：不再去认证，只能退出游戏 */
    public void setRealDialogView(Activity activity) {
        // Never reset once set: the confirm button stays hidden and only cancel remains.
        this.isRealView = true;
        updateViews();
    }

    public void setOnMyDialogClickListener(DialogClickListener listener) {
        this.listener = listener;
    }

    private void updateViews() {
        // The views are null until onCreate, which runs on the first show; until then values are
        // only stored.
        if (this.messageView != null) {
            this.messageView.setText(this.message);
            // Only confirm is toggled; cancel is always visible.
            this.confirmButton.setVisibility(this.isRealView ? View.GONE : View.VISIBLE);
        }
    }

    public interface DialogClickListener {
        void onConfirmClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }
}
