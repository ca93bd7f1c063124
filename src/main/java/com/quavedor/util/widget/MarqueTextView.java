package com.quavedor.util.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文本：单行循环滚动，无需获得焦点
 */
public class MarqueTextView extends TextView {
    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * Marquee only scrolls on a focused view; always reporting focus keeps it moving.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
