/*
 * Full-width, non-cancelable dialog that shows privacy-policy text from its layout in a scrollable
 * TextView and closes only through its close button.
 */
package com.quavedor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavedor.util.ResourceUtil;

public class PrivacyPolicyDialog extends Dialog {

	private Button closeButton;
	private TextView policyContent;

	private Activity activity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this.activity, "quavedor_user_privacy_policy_dialog"));
		initViews();
	}

	private void initViews() {
		this.closeButton = findViewById(ResourceUtil.getId(this.activity, "quavedor_bt_close_policy"));
		this.policyContent = findViewById(ResourceUtil.getId(this.activity, "quavedor_tv_privacy_content"));
		// ScrollingMovementMethod lets the TextView scroll its own text without an enclosing
		// ScrollView.
		this.policyContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		this.closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// cancel() rather than dismiss(), so any OnCancelListener set by the opener also
				// fires as the dialog closes.
				PrivacyPolicyDialog.this.cancel();
			}
		});
		// Back presses and outside taps are disabled, leaving the close button as the only exit.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	public PrivacyPolicyDialog(Activity activity) {
		super(activity, ResourceUtil.getStyleId(activity, "quavedor_notice"));
		this.activity = activity;
		Window window = getWindow();
		window.setGravity(Gravity.TOP);
		window = getWindow();
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = activity.getWindowManager().getDefaultDisplay();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.x = -1;
		// The window starts a fifth of the screen height down, e.g. 384 pixels on a 1920-pixel
		// display; unlike the other notice dialogs, no alpha is set.
		lp.y = ((int) (d.getHeight() * 0.2D));
		window.setAttributes(lp);
	}
}
