package com.quavedor.usercenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.quavedor.DialogManager;
import com.quavedor.login.LoginManager;

/**
 * Methods are called from page JavaScript. The context must be an Activity, as several methods
 * cast it.
 */
public class H5JsBridge {

    private Context context;

    public H5JsBridge(Context context){
        this.context = context;
    }

    @JavascriptInterface
    public void closeFloatH5Activity(){
        ((Activity)context).finish();
        // Context is cleared once the page finishes, so no bridge method may run after this.
        context = null;
    }

    /**
     * 复制文本内容到系统剪切板
     */
    @JavascriptInterface
    public void copyTextToClipboard(String text){
        // Null or empty text leaves the clipboard unchanged.
        if(TextUtils.isEmpty(text)){
            return;
        }
        ClipboardManager manager =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", text);
        manager.setPrimaryClip(clipData);
    }

    /**
     * return the view name to the calling activity and close this page
     */
    @JavascriptInterface
    public void switchSHAnyView(String dialogName){
        // With no jump value this always returns the name to the caller and closes the page.
        switchSHAnyView(dialogName, null);
    }

    /**
     * return the login view name to the calling activity and close this page
     */
    @JavascriptInterface
    public void switchSHLoginView(){
        Intent intent = new Intent();
        // The caller receives RESULT_SWITCH_VIEW with "anyView" naming the login view.
        intent.putExtra("anyView", "qs921.quavedor.login.LoginView");
        ((Activity)context).setResult(LoginManager.RESULT_SWITCH_VIEW, intent);
        ((Activity)context).finish();
        this.context = null;
    }

    /**
     * with jump set, open the named dialog; otherwise return the view name
     * to the calling activity and close this page
     */
    @JavascriptInterface
    public void switchSHAnyView(String viewName, String jump){
        // With jump set, the page stays open. An empty view name then does nothing.
        if(!TextUtils.isEmpty(jump)){
            if(!TextUtils.isEmpty(viewName)){
                DialogManager.getInstance().startDialogViewWithViewName(context, viewName);
            }
            return;
        }
        Intent intent = new Intent();
        // Without jump, the name is returned even when null or empty.
        intent.putExtra("anyView", viewName);
        ((Activity)context).setResult(LoginManager.RESULT_SWITCH_VIEW, intent);
        ((Activity)context).finish();
        this.context = null;

    }

}
