/*
 * Shows a full-width, non-cancelable notice whose title and body fall back to SDKSettings values
 * when empty. Each http or https URL in the body becomes a tappable link that opens a VIEW intent.
 * Views are built in onCreate, so the constructor must set the title and content before the dialog
 * is first shown. The close button is the only way out.
 */
package com.quavedor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForceNoticeDialog extends Dialog {


	private String title;
	private String content;

	private TextView titleView;
	private TextView contentView;
	private Button closeButton;

	private Activity activity;

	/**
	 * Span that launches its stored URL through the system VIEW action and draws its text
	 * underlined in a fixed link colour.
	 */
	class LinkSpan extends ClickableSpan {
		private String url = "";
		public LinkSpan(String url) {
			this.url = url;
		}
		@Override
		public void onClick(View v) {
			Uri uri = Uri.parse(this.url);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			getContext().startActivity(intent);
		}
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#4a86e8"));
			ds.setUnderlineText(true);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this.activity, "quavedor_force_notice_dialog"));
		initViews();
	}

	private void initViews() {
		this.titleView = findViewById(ResourceUtil.getId(this.activity, "tv_fn_title"));
		this.contentView = findViewById(ResourceUtil.getId(this.activity, "tv_fn_content"));
		this.closeButton = findViewById(ResourceUtil.getId(this.activity, "bt_fn_back"));

		// Null and "" both select the SDKSettings default; the constructor starts both fields as
		// "", so the one-argument form always shows the defaults.
		this.titleView.setText((this.title != null) && (!this.title.equals("")) ? this.title : SDKSettings.lb_title);

		this.contentView.setTextIsSelectable(true);
		this.contentView.setClickable(true);

		// Matches the scheme followed by a run of URL characters; matching stops at the first
		// character outside the class, such as a space.
		String regEx = "(http|https)://[0-9A-Za-z:/[-]_#[?][=][.]]*";

		Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);

		String tmpTxt = (this.content != null) && (!this.content.equals("")) ? this.content : SDKSettings.lb_content;
		Matcher m = p.matcher(tmpTxt);
		SpannableString sp = new SpannableString((this.content != null) && (!this.content.equals("")) ? this.content
				: SDKSettings.lb_content);

		int i = 0;
		while(m.find(i)){
			i = m.end();
			String g = m.group();
			sp.setSpan(new LinkSpan(g), i - g.length(), i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		this.contentView.setText(sp);

		this.closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ForceNoticeDialog.this.dismiss();
			}
		});
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	public ForceNoticeDialog(Activity activity) {
		super(activity, ResourceUtil.getStyleId(activity, "quavedor_notice"));
		this.activity = activity;
		this.title = "";
		this.content = "";
		Window window = getWindow();
		window.setGravity(Gravity.TOP);
		window = getWindow();
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = activity.getWindowManager().getDefaultDisplay();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.x = -1;
		// Pushes the window down by a fifth of the screen height, e.g. 384 pixels on a
		// 1920-pixel-tall display.
		lp.y = ((int)(d.getHeight() * 0.2D));
		lp.alpha = 0.9F;
		window.setAttributes(lp);
	}

	public ForceNoticeDialog(Activity activity, String title, String content) {
		this(activity);
		this.title = title;
		this.content = content;
	}
}
