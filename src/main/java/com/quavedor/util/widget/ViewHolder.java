package com.quavedor.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 弹窗本身：加载布局后交给ConvertCallback查找并设置其中的控件
 */
public class ViewHolder extends Dialog {

    public interface ConvertCallback {
        void onConvert(Context context, ViewHolder holder);
    }

    public ViewHolder(Context context) {
        super(context);
    }

    public ViewHolder(Context context, int themeResId) {
        super(context, themeResId);
    }

    public Dialog setDialogView(Context context, int layoutResId, ConvertCallback callback) {
        // The layout must be set before the callback, which looks up views in it.
        setContentView(layoutResId);
        callback.onConvert(context, this);
        return this;
    }

    public void showDialogView(Context context, int layoutResId, ConvertCallback callback) {
        setDialogView(context, layoutResId, callback);
        // Shown only after the callback has set up the views.
        show();
    }

    public void dismissDialogView() {
        dismiss();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A wrong T throws ClassCastException at the caller; an id not in the layout gives null.
        return (T) findViewById(viewId);
    }

    public void setInVisible(int viewId) {
        // Throws NullPointerException if the id is not in the layout.
        getView(viewId).setVisibility(View.INVISIBLE);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
