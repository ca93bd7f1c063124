package com.quavedor.floatingView;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavedor.FloatingConfig;
import com.quavedor.usercenter.activity.UserCenterActivity;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.Utils;

import java.util.Map;

public class MenuListView extends LinearLayout {
	public enum MenuSide {
		LEFT, RIGHT
	}

	private ImageView userCenterIcon;
	private ImageView giftIcon;
	private ImageView gameIcon;
	private ImageView serviceIcon;
	private ImageView bbsIcon;

	public MenuListView(Context context) {
		super(context);
	}

	private void setupMenu(final Activity context, final int bottomMargin, float scale, final float minScreenSizeInner, MenuSide side,
			final WindowManager.LayoutParams params) {
		int viewSize = -2;

		setLayoutParams(new LinearLayout.LayoutParams(viewSize, (int) (bottomMargin / scale)));
		setGravity(Gravity.CENTER);
		setBackgroundResource(ResourceUtil.getDrawableId(context, "quavedor_radius_rect_btn_white"));

		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(-2, -2);
		for (int i = 0; i < FloatingConfig.getURLLIST().size(); i++) {
			Map jsonData = FloatingConfig.getJsonData((String) FloatingConfig.getURLLIST().get(i));
			addMenuItem(jsonData, context, p2);
		}

		LayoutScaler.relayoutViewWithScale(this, scale);

	}

	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
		postInvalidate();
	}

	public MenuListView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
	}

	public MenuListView(Context context, AttributeSet paramAttributeSet, int paramInt) {
		super(context, paramAttributeSet, paramInt);

	}

	public MenuListView(Activity context, int bottomMargin, final float minScreenSizeOutside, final float minScreenSizeInner, WindowManager manager, final WindowManager.LayoutParams params, MenuSide side,
			FloatingViewController sdkMainView) {
		super(context);
		setupMenu(context, bottomMargin, minScreenSizeOutside, minScreenSizeInner, side, params);
		
	}

	private void addMenuItem(Map data, Context context, LinearLayout.LayoutParams p2) {
		int id = Integer.valueOf(data.get("id").toString());
		final String url = data.get("url").toString();
		final Context ctx = context;
		switch (id) {
		case 0:
			userCenterIcon = new ImageView(context);
			userCenterIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putString("status", "usercenter");
					bundle.putString("url", url);
					Utils.startActivityForResult((Activity) ctx, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			userCenterIcon.setImageResource(ResourceUtil.getDrawableId(context, "quavedor_float_usercenter"));
			userCenterIcon.setLayoutParams(p2);
			this.addView(userCenterIcon);
			break;

		case 1:
			giftIcon = new ImageView(context);
			giftIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putString("status", "gift");
					bundle.putString("url", url);
					Utils.startActivityForResult((Activity) ctx, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			giftIcon.setImageResource(ResourceUtil.getDrawableId(context, "quavedor_float_gift"));
			giftIcon.setLayoutParams(p2);
			this.addView(giftIcon);
			break;

		case 2:
			gameIcon = new ImageView(context);
			gameIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putString("status", "game");
					bundle.putString("url", url);
					Utils.startActivityForResult((Activity) ctx, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			gameIcon.setImageResource(ResourceUtil.getDrawableId(context, "quavedor_float_game"));
			gameIcon.setLayoutParams(p2);
			this.addView(gameIcon);
			break;

		case 3:
			serviceIcon = new ImageView(context);
			
			serviceIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putString("status", "service");
					bundle.putString("url", url);
					Utils.startActivityForResult((Activity) ctx, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			serviceIcon.setImageResource(ResourceUtil.getDrawableId(context, "quavedor_float_service"));
			serviceIcon.setLayoutParams(p2);
			this.addView(serviceIcon);
			break;

		case 4:
			bbsIcon = new ImageView(context);			
			bbsIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putString("status", "bbs");
					bundle.putString("url", url);
					Utils.startActivityForResult((Activity) ctx, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			bbsIcon.setImageResource(ResourceUtil.getDrawableId(context, "quavedor_float_bbs"));
			bbsIcon.setLayoutParams(p2);
			this.addView(bbsIcon);
			break;
		}
	}

}
