/*
 * Shows a full-screen, non-cancelable splash that cycles through root asset images whose names
 * contain sh_loading_page and end in .jpg. onCreate collects the matching names through
 * getPicsAmount, decodes them into bitmaps and starts a Timer whose task posts a message every
 * 3000 ms; the Handler swaps the shown bitmap and advances a wrapping index. With one image the
 * task stops after the first show, and with none the dialog dismisses itself. The back key goes
 * through the SDK exit flow, touches are passed to the owning activity, and dissDiaLog fades the
 * image out before dismissing.
 */
package com.sdk.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.quavedor.sdk.SDKEntry;
import com.quavedor.sdk.callback.ExitCallback;
import com.quavedor.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameSplashDialog extends Dialog {

	private Context context;

	public ImageView iv_bg;
	private Timer timer = new Timer();

	private List<String> pics;
	private List<Bitmap> bits;
	private int bitAmount;

	private AssetManager manager = null;

	private String[] images = null;
	private int current = 0;
	/**
	 * Runs on the Timer's background thread, so it only posts a message and the view change
	 * happens in the handler.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);

		}
	};
	/**
	 * Built with no Looper argument, so messages are handled on the thread that constructs the
	 * dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// With one image, current is still 0, so that image is shown once and the task is
				// canceled.
				if (bits.size() == 1) {
					iv_bg.setImageBitmap(bits.get(current));
					iv_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
					timerTask.cancel();

				} else {
					iv_bg.setImageBitmap(bits.get(current));
					iv_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Wraps the index: with 3 images the order is 0, 1, 2, 0 and so on.
					current = (current + 1) % bits.size();
				}
			}
			super.handleMessage(msg);
		}
	};

	public GameSplashDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acts on key release only; the down event falls through, and setCancelable(false)
				// keeps it from closing the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					SDKEntry.getSdkInstance().exitGame(
							(Activity) context,
							new ExitCallback() {
								@Override
								public void onExit(boolean needExit) {
									// The process is killed only when the SDK reports needExit;
									// otherwise the splash stays.
									if (needExit) {
										dismiss();
										System.exit(0);
									}
								}
							});
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both branches request the no-title feature before setContentView below, which Android
		// requires.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 支持全屏刘海屏
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
			// 设置沉浸式
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		}else{
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		setContentView(ResourceUtil.getLayoutId(context, "sh_show_flash_activity"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		iv_bg = findViewById(ResourceUtil.getId(context, "iv_show_bg"));

		pics = new ArrayList<String>();
		bits = new ArrayList<Bitmap>();
		// getPicsAmount adds into pics, so it must run after pics is created; the loop below uses
		// pics.size(), not the returned count.
		bitAmount = getPicsAmount(context);
		for (int i = 0; i < pics.size(); i++) {
			try (InputStream in = context.getAssets().open(pics.get(i))) {
				bits.add(BitmapFactory.decodeStream(in));
			} catch (IOException e) {
				// An unreadable file is skipped, leaving fewer bitmaps than names.
				e.printStackTrace();
			}
		}
		if (bits.size() > 0) {
			// First tick fires immediately (delay 0), then every 3000 ms.
			timer.schedule(timerTask, 0, 3000);

		} else {
			onSplashStop();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		timerTask.cancel();
		// A canceled Timer or TimerTask cannot be scheduled again.
		timer.cancel();
	}

	private void onSplashStop() {
		this.dismiss();
	}

	public int getPicsAmount(Context ac) {
		int amount = 0;
		try {
			manager = ac.getAssets();
			// list("") names only the top level of the assets folder, so images in subfolders are
			// never matched.
			images = manager.list("");
			for (int i = 0; i < images.length; i++) {
				if (images[i].endsWith(".jpg")&&images[i].contains("sh_loading_page")) {
					pics.add(images[i]);
					amount++;
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return amount;
	}

	public void dissDiaLog() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		// fillAfter keeps the image transparent after the 3000 ms fade until dismiss runs.
		alphaAnimation.setFillAfter(true);

		alphaAnimation.setDuration(3000);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
		iv_bg.startAnimation(alphaAnimation);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(context instanceof Activity){
			// When hosted by an activity, every touch goes to that activity instead of the
			// dialog's own views.
			return ((Activity) context).dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
}
