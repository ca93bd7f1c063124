package com.quavedor.util.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 按钮背景：指定圆角与颜色的圆角矩形
 */
public class ButtonDrawables {
    /**
     * radius is in pixels. A color Color.parseColor cannot read throws IllegalArgumentException.
     */
    public static Drawable generateButtonShape(int radius, String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(Color.parseColor(color));
        return drawable;
    }
}
