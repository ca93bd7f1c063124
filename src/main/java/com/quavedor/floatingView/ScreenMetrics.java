package com.quavedor.floatingView;

import android.app.Activity;

import com.dorrevik.util.ApkUtils;

/**
 * 屏幕尺寸及相对设计尺寸(1280x720)的缩放比例
 */
public class ScreenMetrics {
	private static final float DESIGN_WIDTH = 1280f;
	private static final float DESIGN_HEIGHT = 720f;

	public int screenWidth;
	public int screenHeight;
	public float widthRatio;
	public float heightRatio;

	public ScreenMetrics(Activity activity) {
		screenWidth = ApkUtils.getScreenWidth(activity);
		screenHeight = ApkUtils.getScreenHeight(activity);
		widthRatio = Math.max(screenWidth, screenHeight) / DESIGN_WIDTH;
		heightRatio = Math.min(screenWidth, screenHeight) / DESIGN_HEIGHT;
	}
}
