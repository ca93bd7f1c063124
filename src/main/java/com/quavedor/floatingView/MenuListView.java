/*
 * Horizontal strip of menu icons built from FloatingConfig: for each URLLIST entry it reads that
 * entry's data map and adds the icon its id selects. Each icon's click opens UserCenterActivity
 * with a status string and the entry's url. Only the constructor that takes the controller builds
 * any content; the other constructors leave the layout empty. Once the items are added, the whole
 * strip is scaled by the factor passed in.
 */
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

	/**
	 * The strip's height is the icon height divided by scale, and LayoutScaler multiplies it back,
	 * so it ends near the icon height: an icon 120 high at scale 1.5 gives 80, which scales back
	 * to 120.
	 */
	private void setupMenu(final Activity context, final int ballHeight, float scale, final float screenWidth, MenuSide side,
			final WindowManager.LayoutParams params) {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (ballHeight / scale)));
		setGravity(Gravity.CENTER);
		setBackgroundResource(ResourceUtil.getDrawableId(context, "quavedor_radius_rect_btn_white"));

		// One WRAP_CONTENT params object is shared by every item; LayoutScaler leaves its negative
		// sizes and zero margins as they are, so scaling each child does not compound on it.
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < FloatingConfig.getURLLIST().size(); i++) {
			// Items are added in URLLIST order, one lookup per entry.
			Map jsonData = FloatingConfig.getJsonData(FloatingConfig.getURLLIST().get(i));
			addMenuItem(jsonData, context, itemParams);
		}

		// Scaling runs after every item is added, so it reaches the items too.
		LayoutScaler.relayoutViewWithScale(this, scale);

	}

	/**
	 * postInvalidate asks for a redraw, from any thread, right after the animation is set.
	 */
	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
		postInvalidate();
	}

	public MenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	/**
	 * Builds the whole menu through setupMenu, which adds one icon per URLLIST entry and then
	 * scales the strip by scale.
	 */
	public MenuListView(Activity context, int ballHeight, final float scale, final float screenWidth, WindowManager manager, final WindowManager.LayoutParams params, MenuSide side,
			FloatingViewController controller) {
		super(context);
		setupMenu(context, ballHeight, scale, screenWidth, side, params);
		
	}

	/**
	 * Both keys are read with toString, so a missing "id" or "url" throws NullPointerException,
	 * and a non-numeric id throws NumberFormatException. Ids 0 to 4 each add one icon and any
	 * other id adds nothing. A repeated id replaces the matching field, but both icons stay in the
	 * strip.
	 */
	private void addMenuItem(Map data, Context context, LinearLayout.LayoutParams itemParams) {
		int id = Integer.valueOf(data.get("id").toString());
		final String url = data.get("url").toString();
		switch (id) {
		case 0:
			userCenterIcon = new ImageView(context);
			userCenterIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putString("status", "usercenter");
					bundle.putString("url", url);
					// The cast holds because setupMenu receives an Activity. Every item passes the
					// same 0 and 101, so the bundle's status and url are what tell the items
					// apart.
					Utils.startActivityForResult((Activity) context, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			userCenterIcon.setImageResource(ResourceUtil.getDrawableId(context, "quavedor_float_usercenter"));
			userCenterIcon.setLayoutParams(itemParams);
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
					Utils.startActivityForResult((Activity) context, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			giftIcon.setImageResource(ResourceUtil.getDrawableId(context, "quavedor_float_gift"));
			giftIcon.setLayoutParams(itemParams);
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
					Utils.startActivityForResult((Activity) context, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			gameIcon.setImageResource(ResourceUtil.getDrawableId(context, "quavedor_float_game"));
			gameIcon.setLayoutParams(itemParams);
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
					Utils.startActivityForResult((Activity) context, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			serviceIcon.setImageResource(ResourceUtil.getDrawableId(context, "quavedor_float_service"));
			serviceIcon.setLayoutParams(itemParams);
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
					Utils.startActivityForResult((Activity) context, UserCenterActivity.class, bundle, 0, 101);
				}
			});
			bbsIcon.setImageResource(ResourceUtil.getDrawableId(context, "quavedor_float_bbs"));
			bbsIcon.setLayoutParams(itemParams);
			this.addView(bbsIcon);
			break;
		}
	}

}
