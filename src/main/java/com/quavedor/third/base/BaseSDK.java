/*
 * Base class for vendor SDK adapters: it keeps the activity and callback handed to SDKInit and
 * gives default behaviour that subclasses override. Most hooks, including the lifecycle forwards,
 * are empty, and both extra-info getters return an empty string. SDKLogout and getSdkCallback read
 * the callback stored by SDKInit, so SDKInit must run first. The defaults for exit and the
 * anti-addiction prompt build and show their own dialogs.
 */
package com.quavedor.third.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.quavedor.ExitGameDialog;
import com.quavedor.RealNameDialog;

import java.util.HashMap;

/**
 * 各厂商都实现此类，供系统外部调用
 */
public class BaseSDK {
    /**
     * Set only by SDKInit and read through getActivity; null until then.
     */
    private Activity mActivity;
    /**
     * Callback given to SDKInit; SDKLogout and subclasses reach it through getSdkCallback, while
     * other methods use the callback passed to them.
     */
    private SdkCallback callback;
	/**
	 * 该类功能实现初始化、登录、注销、退出
	 * 应用生命周期内不变变量置于本类内
	 */
    protected BaseSDK() {
    }

    /**
     * Stores both references and ignores obj; subclasses call it through super before they use
     * getSdkCallback.
     */
    public void SDKInit(final Activity activity, final SdkCallback callback,
                 Object obj) {
        mActivity = activity;
        this.callback = callback;
    }

    public void SDKLogin(Activity activity, SdkCallback callback,
                 String extraData) {
    }
    public String getSDKextraInfo(Activity activity){
    	return "";
    }
    public void SDKPay(Activity activity, HashMap<String, Object> payParams, SdkCallback callback) {
    }

    public void SDKUserCenter(Activity activity, SdkCallback callback, String extraData) {
    }
    
    public void SDKOpenShop(Activity activity,HashMap<String, Object> payParams) {
    }
    
    /**
     * Reports a successful logout through the stored callback, so SDKInit must have run first.
     */
    public void SDKLogout() {
        getSdkCallback().onLogOutCallback(true, "game logout");
    }
    public void setSDKLogoutListener(Activity activity, SdkCallback callback,
            String extraData) {
    }
    public String getSDKExtraInfo() {
    	return "";
    }

    public void SDKUploadInfo(Activity activity, SdkCallback callback,
                                      String extraData) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onCreate(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void dispatchTouchEvent(MotionEvent ev) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity,int requestCode,String[] permissions,int[] grantResults){
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void showCustomerService(Activity activity) {
    }
    /**
     * Only the positive button reports exit, through the callback passed here rather than the
     * stored one; the negative button just dismisses the dialog.
     */
    public void SDKExit(Activity activity, SdkCallback callback,String extraData) {
		ExitGameDialog.Builder builder = new ExitGameDialog.Builder(activity);
                builder.setPositiveButton(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onExitGameCallback(true, "");
                    }
                });
                builder.setnegativeButton(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.Create().show();
    }

    
    public final Activity getActivity() {
        return mActivity;
    }

    public final SdkCallback getSdkCallback() {
        return callback;
    }
	/**
	 * 防沉迷界面
	 * @param msg 消息内容
	 * @param btFlag true 时调用 setRealDialogView
	 */
	public void showIndulgeDialog(Activity activity,String msg,boolean btFlag,RealNameDialog.DialogClickListener listener){
		// The message, the optional view from setRealDialogView and the click listener are all
		// applied before show is called.
		RealNameDialog realNameDialog = new RealNameDialog(activity);
		realNameDialog.setMessage(msg);
		if(btFlag){
			realNameDialog.setRealDialogView(activity);
		}
		realNameDialog.setOnMyDialogClickListener(listener);
		realNameDialog.show();
	}
}
