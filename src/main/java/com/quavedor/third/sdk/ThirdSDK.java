/*
 * Adapter that routes BaseSDK calls to the Dorrevik SDK through one lazily created singleton.
 * SDKInit must run first: it stores the activity used by login and payment, puts the Dorrevik
 * instance in a static field, registers the logout listener and reports init success. Login
 * results reach the game as JSON with uid, token and checkTokenUrl, and the uid and last uploaded
 * roleId are kept for getSDKextraInfo. onDestroy clears the Dorrevik instance, after which the
 * null-checked methods do nothing.
 */
package com.quavedor.third.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.LoginInfo;
import com.dorrevik.LogoutListener;
import com.dorrevik.ResultListener;
import com.quavedor.third.base.BaseSDK;
import com.quavedor.third.base.SdkCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSDK extends BaseSDK {

    /**
     * Created on the first getInstance call; the second check inside the synchronized block stops
     * two threads from each building an instance.
     */
    private static ThirdSDK instance = null;
    /**
     * Static, set by SDKInit and cleared by onDestroy; methods without a null check need SDKInit
     * to have run.
     */
    private static Dorrevik dorrevik;
    private int orientation;
    /**
     * Login and payment dialogs open on this activity from SDKInit, not on the activity passed to
     * those calls.
     */
    private Activity act;
    private int appId;
    private String appKey;
    private String umid;
    private HashMap<String, Object> map;
    String roleId;

    private ThirdSDK() {
    }

    public static ThirdSDK getInstance() {
        if(instance == null) {
            synchronized(ThirdSDK.class) {
                if(instance == null)
                    instance = new ThirdSDK();
            }
        }
        return instance;
    }

    @Override
    public void SDKInit(final Activity activity, final SdkCallback callback, Object obj) {
        super.SDKInit(activity, callback, obj);
        act = activity;
        dorrevik = Dorrevik.getInstance();
        // Sets the default handler to the one already installed, so the handler stays the same.
        Thread.setDefaultUncaughtExceptionHandler (Thread.getDefaultUncaughtExceptionHandler());
        dorrevik.showDorrevikIconAfterLogined(true);
        dorrevik.setInitLocation(4);
        dorrevik.setLogoutListener(mLogoutListener);
        // Success is reported right after setup, without waiting on any result from the Dorrevik
        // SDK.
        getSdkCallback().onInitCallback(true, "init success");
    }

    @Override
    public void SDKLogin(Activity activity, SdkCallback callback, String extraData) {
        // Arguments are ignored; the result arrives later through the callback stored by SDKInit.
        dorrevikLogin();
    }

    @Override
    public void SDKPay(Activity activity, HashMap<String, Object> payParams, SdkCallback callback) {
        map = payParams;
        doPay(payParams);
    }

    @Override
    public void SDKExit(final Activity activity, SdkCallback callback, String extraData) {
        if (dorrevik == null) {
            return;
        }
        // Only status 2000 finishes the activity and reports exit; any other status reports
        // nothing.
        dorrevik.openExitDialog(activity, new CallbackListener<String>() {
            @Override
            public void callback(int status, String data) {
                if (2000 == status) {
                    activity.finish();
                    getSdkCallback().onExitGameCallback(true, "exit game");
                }
            }
        });
    }

    public void SDKUploadInfo(Activity activity, SdkCallback callback, String extraData) {
        super.SDKUploadInfo(activity, callback, extraData);
        String type = null;
        // Reset before parsing, so a failed parse leaves roleId null unless it was read before the
        // failing key.
        roleId = null;
        String roleName = null;
        String roleLevel = null;
        String serverId = null;
        String serverName = null;
        String createTime = null;
        JSONObject json;
		try {
			json = new JSONObject(extraData);
			type = json.getString("type");
			roleId = json.getString("roleId");
			roleName = json.getString("roleName");
			roleLevel = json.getString("roleLevel");
			serverId = json.getString("serverId");
			serverName = json.getString("serverName");
			createTime = json.getString("createTime");
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing key stops parsing at that field; the method returns only when type was not
			// read, otherwise it goes on with the fields read so far and the rest null.
			if (type == null) {
				return;
			}
		}
        // Both times sent to the SDK are fixed; the parsed createTime is not used.
        long roleCTime = 1480747870001l;
        long roleLevelMTime = 1480747870001l;
    // 把游戏上报的 type 映射为 Dorrevik 的事件类型
    int extType = 1;
    // Worked mapping: type 1 gives 2, 2 gives 3, 3 gives 1, any other number keeps 1; a
    // non-numeric type throws NumberFormatException.
    if(Integer.parseInt(type) == 1){
        extType = 2;
    }else if(Integer.parseInt(type) == 3){
        extType = 1;
    }else if(Integer.parseInt(type) == 2){
        extType = 3;
    }
    dorrevik.submitGameRoleData(serverId, serverName, roleId, roleName, roleCTime, roleLevelMTime, roleLevel,extType, new ResultListener() {
        @Override
        public void onResult(Object arg) {
            String result = (String)arg;
            if(result.equals("true")){

            }
        }
    });
    }

    public void SDKUserCenter(Activity activity, SdkCallback callback, String extraData) {
        super.SDKUserCenter(activity, callback, extraData);
        dorrevik.openMemberCenterDialog(activity);
    }

    /**
     * Every value is cast to String, so a non-String value throws ClassCastException, and a
     * missing pay_money or 3rdext throws NullPointerException.
     */
    private void doPay(HashMap<String, Object> payParams) {
        String uname = (String) payParams.get("uname");
        String uid = (String) payParams.get("uid");
        String role_id = (String) payParams.get("role_id");
        String role_name = (String) payParams.get("role_name");
        String roleLevel = (String) payParams.get("role_level");
        String server_id = (String) payParams.get("server_id");
        String server_name = (String) payParams.get("server_name");
        String pay_money = (String) payParams.get("pay_money");
        String product_name = (String) payParams.get("product_name");
        String order_desc = (String) payParams.get("order_desc");
        String order_no = (String) payParams.get("order_num");
        // Truncated before dividing: "1234.9" becomes 1234, then 12.34f is passed as the amount.
        int i_pay_money = Double.valueOf(pay_money).intValue();//转整型
        float f_pay_money = Float.parseFloat(""+i_pay_money)/100;//转浮点型除以100
        String ext = (String) payParams.get("3rdext");
        String cpSign = "";
        // An empty 3rdext leaves cpSign empty; malformed JSON reports pay failure through the
        // stored callback and opens no dialog.
        if(!ext.equals("")){
	        JSONObject extInfo;
			try {
				extInfo = new JSONObject(ext);
				cpSign = extInfo.optString("cpSign", "");//游戏约定的签名参数
			} catch (JSONException e) {
				getSdkCallback().onPayFinishCallback(false, e.getMessage());
				return;
			}
        }
        // order_no fills two arguments; the result is only logged by status, and
        // onPayFinishCallback is not called from here.
        dorrevik.openPaymentDialog(act,f_pay_money,"1",product_name,order_desc,order_no,order_no,server_id,server_name,role_id,role_name,cpSign,new CallbackListener<String>() {

            @Override
            public void callback(int status, String data) {
            	if(status == 2000) {
        			Log.i("SHLog","成功支付回调->订单号："+data);
            	}else if(status == 2001) {
        			Log.i("SHLog","失败支付回调->error:"+data);
            	}else if(status == 2002) {
        			Log.i("SHLog","取消支付回调->"+data);
            	}
            }
        });
    }

    public void onResume(Activity activity) {
        super.onResume(activity);
        if(dorrevik != null){
            dorrevik.resume(activity);
        }
    }

    public void onPause(Activity activity) {
        super.onPause(activity);
        if(dorrevik != null){
            dorrevik.pause();
        }
    }
    public void onDestroy(Activity activity){
        super.onDestroy(activity);
        // Nulling the static field makes the guarded methods skip the SDK until SDKInit runs
        // again.
        if(dorrevik != null) {
            dorrevik.destroy();
            dorrevik = null;
        }
    }
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(dorrevik != null) {
            dorrevik.onConfigurationChanged(newConfig);
        }
    }

    /**
     * After a logout the login dialog reopens at once, unless onDestroy has cleared dorrevik.
     */
    private void dorrevikLogout() {
        if (dorrevik == null) {
            return;
        }
        dorrevikLogin();
    }

    private void dorrevikLogin() {
        dorrevik.openLoginDialog(act, new CallbackListener<LoginInfo>(){
            @Override
            public void callback(int status, LoginInfo data) {
                // Any other status, or null data, reports nothing to the game.
                if(status == 2000 && data != null){
                    umid =data.getUmid();
                    String token = data.getToken();
                    String checkTokenUrl = data.getCheckTokenUrl();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("uid", umid);
                        json.put("token", token);
                        json.put("checkTokenUrl", checkTokenUrl);
                    }catch(JSONException e) {
                        e.printStackTrace();
                    }
                    getSdkCallback().onLoginCallback(true, json.toString());
                }
            }

        });
    }

    /**
     * On logout success the game is told first and the login dialog then reopens; errors are
     * ignored.
     */
    private LogoutListener mLogoutListener = new LogoutListener(){

        @Override
        public void onLogoutSuccess() {
            getSdkCallback().onLogOutCallback(true, "down logout");
            dorrevikLogout();
        }

        @Override
        public void onLogoutError(String msg){
        }
    };
    @Override
    public String getSDKextraInfo(Activity activity) {
        // Values are inserted as text: roleId "r1" and umid "u9" give {"roleId":"r1","umid":"u9"},
        // and a null value appears as null inside the quotes.
        String str = "{\"roleId\":\"%s\",\"umid\":\"%s\"}";
        str = String.format(str,roleId,umid);
        return str;
    }

}
