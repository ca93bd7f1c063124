package com.quavedor.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.quavedor.util.SDKSettings;

/**
 * 主题色按钮：背景为SDKSettings.firstColor的圆角矩形
 */
public class QuavedorColorButton extends Button {
    public QuavedorColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The color is read once here; a later change to firstColor does not repaint existing
        // buttons.
        setBackground(ButtonDrawables.generateButtonShape(DensityUtil.dip2px(context, 2.0F), SDKSettings.firstColor));
    }
}
