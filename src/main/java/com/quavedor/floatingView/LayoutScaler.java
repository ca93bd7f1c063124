/*
 * Scales the fixed sizes in a view tree by one factor: padding, positive layout width and height,
 * and margins of each view, then its children, depth first. A positive value that would scale
 * below 0.5 becomes 1 so that small gaps do not vanish; every other value is rounded half up. The
 * LayoutParams object is changed in place.
 */
package com.quavedor.floatingView;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class LayoutScaler {


    public LayoutScaler() {
    }


    /**
     * Example at scale 0.4: padding 1 gives 0.4, which is above 0 and below 0.5, so it becomes 1;
     * padding 3 gives 1.2 and rounds to 1; padding 0 stays 0.
     */
    private static void scaleView(View v, float scale) {
        v.setPadding
                (
                (v.getPaddingLeft() * scale > 0.f && v.getPaddingLeft() * scale < 0.5) ?
                        1 :roundToInt(v.getPaddingLeft() * scale),
                (v.getPaddingTop() * scale > 0.f && v.getPaddingTop() * scale < 0.5) ?
                        1 :roundToInt(v.getPaddingTop() * scale),
                (v.getPaddingRight() * scale > 0.f && v.getPaddingRight() * scale < 0.5) ?
                        1 :roundToInt(v.getPaddingRight() * scale),
                (v.getPaddingBottom() * scale > 0.f && v.getPaddingBottom() * scale < 0.5) ?
                        1 :roundToInt(v.getPaddingBottom() * scale)
                );

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) return;

        // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are negative
        // constants, pass through unchanged.
        if (lp.width > 0) {
            lp.width = roundToInt(lp.width * scale);
        }

        if (lp.height > 0) {
            lp.height = roundToInt(lp.height * scale);
        }

        // Margins follow the same minimum-of-1 rule as padding; negative margins are only rounded
        // and are never forced to 1.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lp;
            if(marginLp.leftMargin*scale>0.f && marginLp.leftMargin*scale<0.5)
                marginLp.leftMargin=1;
            else
                marginLp.leftMargin = roundToInt(marginLp.leftMargin * scale);

            if(marginLp.rightMargin*scale>0.f && marginLp.rightMargin*scale<0.5)
                marginLp.rightMargin=1;
            else
                marginLp.rightMargin = roundToInt(marginLp.rightMargin * scale);

            if(marginLp.topMargin*scale>0.f && marginLp.topMargin*scale<0.5)
                marginLp.topMargin=1;
            else
                marginLp.topMargin = roundToInt(marginLp.topMargin * scale);

            if(marginLp.bottomMargin*scale>0.f && marginLp.bottomMargin*scale<0.5)
                marginLp.bottomMargin=1;
            else
                marginLp.bottomMargin = roundToInt(marginLp.bottomMargin * scale);
        }
    }

    /**
     * If the children field cannot be read, only this view is scaled. Null entries in the array
     * are skipped by the null check at the top of the recursive call.
     */
    public static void relayoutViewWithScale(View view, float scale) {
        if (view == null) return;
        scaleView(view, scale);
        if (view instanceof ViewGroup) {
            View[] children = null;
            try {
                // child array is read via reflection from ViewGroup's private field
                Field f = ViewGroup.class.getDeclaredField("mChildren");
                f.setAccessible(true);
                children = (View[]) f.get(view);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (children == null) return;
            for (View child :
                    children) {
                relayoutViewWithScale(child, scale);
            }
        }
    }

    /**
     * Uses the exact float value with HALF_UP, so 2.5 becomes 3 and -2.5 becomes -3, where
     * Math.round would give -2.
     */
    private static int roundToInt(float value) {
        return new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

}
