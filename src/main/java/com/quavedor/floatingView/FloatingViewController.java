/*
 * Draggable floating icon added to an Activity's WindowManager, with a pop-out MenuListView shown
 * beside it. getSdkInstance hands out one shared controller, init adds the icon once, and
 * removeAllWindow takes it away. The static windowManager is non-null while the icon is added, and
 * both init and getSdkInstance read it to decide what to do. Dragging moves the icon; a release
 * away from the press point snaps it to the left or right edge and saves the spot in the
 * Activity's preferences, while a tap toggles the menu on the side with more room. Three seconds
 * after each interaction, hideRunnable closes the menu, swaps in the half icon for the current
 * edge and saves the position.
 */
package com.quavedor.floatingView;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavedor.FloatingConfig;
import com.quavedor.util.ResourceUtil;

public class FloatingViewController {
	private Activity activity;
	/**
	 * volatile is what makes the double-checked locking in getSdkInstance publish a fully built
	 * controller to other threads.
	 */
	private static volatile FloatingViewController instance;
	private ImageView floatView;
	private SharedPreferences prefs;
	private float posX;
	private float posY;
	private float touchOffsetX;
	private float touchOffsetY;
	private WindowManager.LayoutParams floatParams;
	/**
	 * Static; it is set in init (and read again when a menu opens) and cleared in removeAllWindow.
	 * null means the icon is not on screen.
	 */
	private static WindowManager windowManager;
	private int statusBarHeight;
	private WindowManager.LayoutParams menuParams;
	private MenuListView menuView = null;
	private LinearLayout menuContainer;
	private int screenWidth = 0;
	Handler handler = new Handler();
	private float downRawX;
	private float downRawY;
	private int floatX;
	private int rightIconRes;
	private int leftIconRes;
	private int normalIconRes;
	/**
	 * The smaller of ScreenMetrics' heightRatio and widthRatio. It is computed on the first init
	 * only and passed to MenuListView as its scale.
	 */
	private static float minScreenSize;
	private int[] location = { 0, 0 };

	public FloatingViewController(Activity context) {
		this.activity = context;
	}

	/**
	 * Only the first call creates the controller. Later calls switch to the given Activity only
	 * while windowManager is null, so an icon that is showing stays with the Activity whose window
	 * holds it.
	 */
	public static FloatingViewController getSdkInstance(Activity activity) {
		if (instance == null) {
			synchronized (FloatingViewController.class) {
				if (instance == null) {
					instance = new FloatingViewController(activity);
				}
			}
		}
		// 悬浮窗已移除时，下次init加到当前的Activity上
		if (windowManager == null) {
			instance.activity = activity;
		}
		return instance;
	}

	public void init() {
		// Returning early makes repeated init calls do nothing while the icon is showing.
		if (windowManager != null) {
			return;
		}

		rightIconRes = ResourceUtil.getDrawableId(activity, "quavedor_user_float_half_right_view");
		leftIconRes = ResourceUtil.getDrawableId(activity, "quavedor_user_float_half_left_view");
		normalIconRes = ResourceUtil.getDrawableId(activity, "quavedor_user_float_view");

		windowManager = activity.getWindowManager();

		floatParams = new WindowManager.LayoutParams();
		floatParams.format = PixelFormat.RGBA_8888;
		// FLAG_NOT_FOCUSABLE keeps key input going to the Activity underneath the icon.
		floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		floatParams.gravity = Gravity.LEFT | Gravity.TOP;

		floatView = new ImageView(activity);
		screenWidth = (new ScreenMetrics(activity)).screenWidth;

		// 获取设备的最小尺寸
		if (minScreenSize == 0) {
			if (new ScreenMetrics(activity).heightRatio < new ScreenMetrics(activity).widthRatio) {
				minScreenSize = new ScreenMetrics(activity).heightRatio;
			} else {
				minScreenSize = new ScreenMetrics(activity).widthRatio;
			}
		}

		// 获取点击图标的位置
		floatView.setImageResource(normalIconRes);
		// The view is not attached yet and floatParams.x is still 0 here; the click listener reads
		// both again before using them.
		floatView.getLocationOnScreen(location);
		floatX = floatParams.x;

		// 设置floatView 的触摸监听
		floatView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int action = motionEvent.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// A press cancels the pending auto-hide and shows the full icon again. The
					// touch point inside the icon is kept so the icon moves under the finger
					// rather than by its corner. Raw y is shifted by the status bar height, the
					// same shift applied on every MOVE, so the press and move points can be
					// compared directly.
					handler.removeCallbacks(hideRunnable);
					floatView.setImageResource(normalIconRes);
					touchOffsetX = motionEvent.getX();
					touchOffsetY = motionEvent.getY();

					downRawX = motionEvent.getRawX();
					downRawY = motionEvent.getRawY() - getStatusBarHeight();
					posX = motionEvent.getRawX();
					posY = motionEvent.getRawY() - getStatusBarHeight();

					Log.e("test", posX + "down" + posY);
					break;
				case MotionEvent.ACTION_MOVE:
					posX = motionEvent.getRawX();
					posY = motionEvent.getRawY() - getStatusBarHeight();

					// Any movement away from the press point closes an open menu;
					// updatePosition(false) follows the finger without writing preferences.
					if (posX != downRawX || posY != downRawY) {
						hideMenu();
					}

					updatePosition(false);
					break;
				case MotionEvent.ACTION_UP:
					// Auto-hide is rescheduled on every release. A release at the press point
					// returns false, so the view's own handling turns it into a click; otherwise
					// true consumes the event, so a drag is never also a tap.
					handler.postDelayed(hideRunnable, 3000);
					if (posX == downRawX && posY == downRawY) {
						return false;
					}
					// Snaps to the nearer edge: with screenWidth 1080 the midpoint is 540, so a
					// release at x 700 goes to 1080 and one at 500 goes to 0. updatePosition then
					// subtracts touchOffsetX from that edge.
					if (posX > screenWidth / 2) {
						posX = screenWidth;
					} else {
						posX = 0;
					}

					// Example: with icon height 120 and status bar 60, a release above raw y 180
					// sets posY to 120, keeping the icon off the top of the screen.
					int top = floatView.getHeight() + getStatusBarHeight();

					if (motionEvent.getRawY() < top) {
						posY = floatView.getHeight();
					}
					updatePosition(true);
					return true;
				}
				return false;
			}
		});

		// 设置floatView 的点击监听
		floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.removeCallbacks(hideRunnable);
				floatView.setImageResource(normalIconRes);
				floatView.getLocationOnScreen(location);
				Log.d("test", "location-x:" + location[0] + "--Y:" + location[1]);
				floatX = floatParams.x;

				// floatX is the window x, so an icon on the right half opens the menu to its left,
				// and one on the left half opens it to the right.
				if (floatX > screenWidth / 2) {
					showMenuLeft();
				} else {
					showMenuRight();
				}
			}
		});

		// 设置floatView的布局参数
		floatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		floatParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// getPreferences(0) is the Activity's private preference file, so the saved position
		// belongs to that Activity class. On first run the defaults are the right edge, halfway
		// down the screen.
		prefs = activity.getPreferences(0);
		posX = prefs.getFloat("x", new ScreenMetrics(activity).screenWidth);
		posY = prefs.getFloat("y", (new ScreenMetrics(activity)).screenHeight / 2);
		// There is no real press offset before the first touch, so 60 serves hideRunnable until an
		// ACTION_DOWN records the real one.
		touchOffsetX = 60;
		touchOffsetY = 60;
		floatParams.x = (int) posX;
		floatParams.y = (int) posY;
		windowManager.addView(floatView, floatParams);
		// Schedules the first three-second auto-hide.
		handler.postDelayed(hideRunnable, 3000);
	}

	/**
	 * The menu is closed first, because hideMenu needs windowManager. The icon is removed and
	 * windowManager is cleared so that the next getSdkInstance can attach to a new Activity and
	 * init can add the icon again.
	 */
	public void removeAllWindow() {
		if (floatView != null && windowManager != null) {
			hideMenu();
			windowManager.removeView(floatView);
			windowManager = null;
		}
	}

	/**
	 * Looks up the internal status_bar_height dimension id by reflection and caches its pixel
	 * size. If one of the caught reflection errors occurs, the value stays 0 and the lookup is
	 * tried again on the next call.
	 */
	private int getStatusBarHeight() {
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				int x = c.getField("status_bar_height").getInt(obj);
				statusBarHeight = activity.getResources().getDimensionPixelSize(x);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}

		return statusBarHeight;
	}

	/**
	 * Example with screenWidth 1080: posX 0 shows rightIconRes, saves x 0 and places the window at
	 * 0 - touchOffsetX; posX 1080 shows leftIconRes, saves 1080 and places the window at 1080.
	 * When windowManager is null the layout update is skipped, but preferences are still written.
	 */
	Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hideMenu();
			SharedPreferences.Editor editor = prefs.edit();
			if (posX < screenWidth / 2) {
				floatView.setImageResource(rightIconRes);
			} else {
				floatView.setImageResource(leftIconRes);
			}
			if (posX > screenWidth / 2) {
				editor.putFloat("x", screenWidth);
				floatParams.x = (int) posX;
			} else {
				editor.putFloat("x", 0);
				floatParams.x = (int) (posX - touchOffsetX);
			}
			if (windowManager != null) {
				windowManager.updateViewLayout(floatView, floatParams);
			}
			editor.putFloat("y", posY);
			editor.commit();
		}
	};

	/**
	 * Works as a toggle: with no menu open it builds one just right of the icon at the icon's y,
	 * and otherwise it closes the open one. The menu is wrapped in a LinearLayout container, and
	 * that container is what hideMenu removes. Rescheduling the auto-hide means an open menu
	 * closes after three seconds.
	 */
	protected void showMenuRight() {
		if (menuParams == null && menuView == null) {
			windowManager = activity.getWindowManager();
			menuParams = new WindowManager.LayoutParams();
			menuParams.format = PixelFormat.RGBA_8888;
			menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			menuParams.gravity = Gravity.LEFT | Gravity.TOP;

			menuParams.x = floatView.getWidth();
			menuParams.y = floatParams.y;
			menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			menuView = new MenuListView(activity, floatView.getHeight(), minScreenSize, screenWidth, windowManager, menuParams, MenuListView.MenuSide.RIGHT, this);

			menuContainer = new LinearLayout(activity);
			menuContainer.addView(menuView);
			windowManager.addView(menuContainer, menuParams);
		} else {
			hideMenu();
		}
		handler.postDelayed(hideRunnable, 3000);
	}

	/**
	 * Does nothing when no menu is open. Clearing menuParams and menuView is what tells the show
	 * methods to open a menu next time instead of closing one.
	 */
	protected void hideMenu() {
		if (windowManager != null && menuView != null && menuParams != null) {
			windowManager.removeView(menuContainer);
			menuParams = null;
			menuView = null;
		}
	}

	protected void showMenuLeft() {
		if (menuParams == null && menuView == null) {
			windowManager = activity.getWindowManager();
			menuParams = new WindowManager.LayoutParams();
			menuParams.format = PixelFormat.RGBA_8888;
			menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

			menuParams.gravity = Gravity.LEFT | Gravity.TOP;
			// The menu width is estimated from the item count: the URLLIST size plus one, times
			// 0.86 icon widths, with one more icon width left free at the right. Example:
			// screenWidth 1080, icon 100 wide, 4 items gives 1080 - 100*5*0.86 - 100 = 550.
			menuParams.x = (int) (screenWidth - (floatView.getWidth() * (FloatingConfig.getURLLIST().size() + 1) * 0.86) - floatView.getWidth());

			menuParams.y = floatParams.y;
			menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			menuView = new MenuListView(activity, floatView.getHeight(), minScreenSize, screenWidth, windowManager, menuParams, MenuListView.MenuSide.LEFT, this);


			menuContainer = new LinearLayout(activity);
			menuContainer.addView(menuView);
			windowManager.addView(menuContainer, menuParams);
		} else {
			hideMenu();
		}
		handler.postDelayed(hideRunnable, 3000);
	}

	/**
	 * The window is placed at the finger point minus the press offset inside the icon: a finger at
	 * 500,800 with offset 40,30 puts it at 460,770. When saving, x is cast to int before being
	 * stored as a float, so the stored x loses its fraction. This is only reached from touch
	 * events, while windowManager is set.
	 */
	private void updatePosition(boolean save) {
		floatParams.x = (int) (posX - touchOffsetX);
		floatParams.y = (int) (posY - touchOffsetY);
		windowManager.updateViewLayout(floatView, floatParams);
		if (save) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("x", (int) posX);
			editor.putFloat("y", posY);
			editor.commit();
		}
	}
}
