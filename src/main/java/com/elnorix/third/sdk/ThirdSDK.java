/*
 * Adapts the Dorrevik SDK to the BaseSDK interface: each SDK* entry point turns a game request
 * into a Dorrevik dialog or call and reports back through the SdkCallback from the base class.
 * SDKInit must run first, because it stores the activity used by the login and payment dialogs and
 * fetches the static Dorrevik handle that the other methods use. Login results, logout events and
 * exit confirmations arrive later in listeners and are forwarded as login, logout and exit
 * callbacks. The role id from the last upload and the umid from the last login are kept in fields
 * so getSDKextraInfo can return them, and lifecycle events are passed on until onDestroy clears
 * the handle.
 */
package com.elnorix.third.sdk;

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

	private Activity act;
	/**
	 * Static, set in SDKInit and nulled in onDestroy; after that the null-guarded methods skip the
	 * SDK.
	 */
	private static Dorrevik dorrevik;
	private String umid;
	private static ThirdSDK instance = null;

	/**
	 * Reset to null at the start of every SDKUploadInfo call, even one whose JSON fails, and read
	 * only by getSDKextraInfo.
	 */
	String roleId;
	private int orientation;
	private String appKey;
	private int appId;

	private ThirdSDK() {
	}

	@Override
	public void SDKInit(Activity activity, SdkCallback sdkCallback, Object obj) {
		super.SDKInit(activity, sdkCallback, obj);
		act = activity;
		dorrevik = Dorrevik.getInstance();
		Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
		dorrevik.showDorrevikIconAfterLogined(true);
		dorrevik.setInitLocation(4);
		// 设置登录帐号变更监听
		dorrevik.setLogoutListener(mLogoutListener);
		// Success is reported unconditionally once the logout listener is in place.
		getSdkCallback().onInitCallback(true, "init success");
	}

	public void SDKLogin(Activity activity, SdkCallback sdkCallback, String extraData) {
		// Arguments are ignored; the dialog opens on the activity saved by SDKInit.
		dorrevikLogin();
	}

	public void SDKPay(Activity activity, HashMap<String, Object> map, SdkCallback sdkCallback) {
		this.map = map;
		doPay(map);
	}

	public void SDKExit(final Activity activity, SdkCallback sdkCallback, String extraData) {
		// Without an SDK handle no exit dialog is shown and no exit callback is sent.
		if (dorrevik == null) {
			return;
		}
		dorrevik.openExitDialog(activity, new CallbackListener<String>() {
			@Override
			public void callback(int statusCode, String data) {
				// Any status other than 2000 leaves the game running and sends no callback.
				if (2000 == statusCode) {
					// 游戏结束
					activity.finish();
					getSdkCallback().onExitGameCallback(true, "exit game");
				}

			}

		});

	}

	@Override
	public void SDKUploadInfo(Activity activity, SdkCallback sdkCallback, String extraData) {
		super.SDKUploadInfo(activity, sdkCallback, extraData);
		JSONObject json;
		// If parsing fails after type is read, the later fields stay null and are still submitted;
		// only a failure before type is read, including text that is not JSON, aborts.
		String type = null;
		roleId = null;
		String roleName = null;
		String roleLevel = null;
		String serverId = null;
		String serverName = null;
		String createTime = null;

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
			if (type == null) {
				return;
			}
		}
		long roleCTime = 1480747870001L;
		long roleLevelMTime = 1480747870001L;
		// Upload type maps to Dorrevik state: type 1 gives 2, type 2 gives 3, type 3 and any other
		// number give 1; so "type":"2" submits state 3.
		int state = 1;
		if (Integer.parseInt(type) == 1) {
			state = 2;
		} else if (Integer.parseInt(type) == 3) {
			state = 1;
		} else if (Integer.parseInt(type) == 2) {
			state = 3;
		}
		// Both times are the fixed constants above, not values from extraData.
		dorrevik.submitGameRoleData(serverId,// 服务器ID
				serverName,// 服务器名

				roleId,// 角色ID
				roleName,// 角色名
				roleCTime,// 加入服务器时间
				roleLevelMTime,// 升级时间
				roleLevel,// 角色等级
				state, new ResultListener() {
					@Override
					public void onResult(Object result) {
						String flag = (String) result;
						flag.equals("true");
					}
				});

	}

	@Override
	public void SDKUserCenter(Activity activity, SdkCallback sdkCallback, String extraData) {
		super.SDKUserCenter(activity, sdkCallback, extraData);
		dorrevik.openMemberCenterDialog(activity);

	}

	/**
	 * Lazily creates the single instance; the lock is taken only while instance is still null.
	 */
	public static ThirdSDK getInstance() {
		if (instance == null) {
			synchronized (ThirdSDK.class) {
				if (instance == null) {
					instance = new ThirdSDK();
				}
			}
		}
		return instance;
	}

	/**
	 * Holds the request map of the most recent SDKPay call.
	 */
	HashMap<String, Object> map;

	/**
	 * 支付方法
	 */
	private void doPay(HashMap<String, Object> map) {
		String uname = (String) map.get("uname");// 用户名
		String uid = (String) map.get("uid");// 用户id
		String role_id = (String) map.get("role_id");// 角色ID

		String role_name = (String) map.get("role_name");// 角色名称

		String roleLevel = (String) map.get("role_level");// 角色等级

		String server_id = (String) map.get("server_id");// 服务器ID
		String server_name = (String) map.get("server_name");// 服务器名

		String pay_money = (String) map.get("pay_money");// 充值金额
		String product_name = (String) map.get("product_name");// 商品名称
		String order_desc = (String) map.get("order_desc");// 商品描述
		String order_no = (String) map.get("order_num");// 订单号

		// pay_money is read in hundredths: "150.9" parses to 150.9, truncates to 150, and 150 /
		// 100 gives 1.5 for the dialog.
		int i_pay_money = Double.valueOf(pay_money).intValue();
		float f_pay_money = (Float.parseFloat(i_pay_money + "")) / 100;// 支付金额

		String ext = (String) map.get("3rdext");// 回调参数
		String cpSign = "";
		// An empty 3rdext leaves cpSign empty; non-empty text must be JSON, and a parse error
		// reports payment failure and returns before any dialog opens.
		if (!ext.equals("")) {
			try {
				JSONObject json = new JSONObject(ext);
				cpSign = json.optString("cpSign", "");
			} catch (JSONException e) {
				getSdkCallback().onPayFinishCallback(false, e.getMessage());
				return;
			}

		}
		// order_no is supplied both as the platform order number and as the extension parameter.
		dorrevik.openPaymentDialog(act, // 上下文
				f_pay_money,// ＊充值金额
				"1", // 充值方式
				product_name, // ＊商品名称
				order_desc, // ＊商品描述
				order_no,// ＊厂商平台订单号
				order_no, // 扩展参数
				server_id, // ＊服务器标识
				server_name, // 服务器名
				role_id, // ＊服务器角色
				role_name, // 服务器角色名
				cpSign, 	new CallbackListener<String>() { // 充值回调
					@Override
					public void callback(int statusCode, String data) {
						// Outcome codes 2000, 2001 and 2002 are only logged under SHLog; nothing
						// here calls the game's pay callback.
						if (statusCode == 2000) {
							Log.i("SHLog", "成功支付回调->订单号：" + data);
						} else if (statusCode == 2001) {
							Log.i("SHLog", "失败支付回调->error:" + data);
						} else if (statusCode == 2002) {
							Log.i("SHLog", "取消支付回调->" +data );
						}
					}
				});

	}

	@Override
	public void onResume(final Activity activity) {
		super.onResume(activity);
		if (dorrevik != null) {
			dorrevik.resume(activity);
		}
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		if (dorrevik != null) {
			dorrevik.pause();
		}
	}

	@Override
	public void onDestroy(final Activity activity) {
		super.onDestroy(activity);
		if (dorrevik != null) {
			dorrevik.destroy();
			// Clearing the static handle makes later null-checked calls skip the SDK until SDKInit
			// fetches it again.
			dorrevik = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (dorrevik != null) {
			dorrevik.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * 处理注销登录
	 */
	private LogoutListener mLogoutListener = new LogoutListener() {

		// The game is told of the logout first, then dorrevikLogout reopens the login dialog so
		// another account can sign in.
		@Override
		public void onLogoutSuccess() {
			// 账号注销成功后的游戏处理后续 若成功
			getSdkCallback().onLogOutCallback(true, "down logout");
			dorrevikLogout();
		}

		@Override
		public void onLogoutError(String msg) {
			// 账号注销失败后的游戏处理后续
		}
	};

	/**
	 * Dorrevik 注销
	 */
	private void dorrevikLogout() {
		if (dorrevik == null) {
			return;
		}
		dorrevikLogin();
	}

	/**
	 * Dorrevik 登录
	 */
	private void dorrevikLogin() {
		dorrevik.openLoginDialog(act, new CallbackListener<LoginInfo>() {

			@Override
			public void callback(int statusCode, LoginInfo data) {

				// Any other status, or a null LoginInfo, produces no login callback.
				if (statusCode == 2000 && data != null) {
					// 登录成功所要处理的游戏代码
					umid = data.getUmid();
					String username = data.getUserName();
					final String passport = data.getNickName();
					String token = data.getToken();
					String checkTokenUrl = data.getCheckTokenUrl();
					JSONObject json = new JSONObject();
					try {
						json.put("uid", umid);
						json.put("token", token);
						json.put("checkTokenUrl", checkTokenUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The game receives JSON with uid, token and checkTokenUrl; if a put fails,
					// the partly filled object is still sent.
					getSdkCallback().onLoginCallback(true, json.toString());
				}
			}
		});
	}

	/**
	 * 获取第三方合作商扩展信息
	 */
	public String getSDKextraInfo(Activity activity) {
		// Unset fields format as the text null: before any upload or login the result is
		// {"roleId":"null","umid":"null"}, and with roleId 11 and umid u1 it is
		// {"roleId":"11","umid":"u1"}.
		return String.format("{\"roleId\":\"%s\",\"umid\":\"%s\"}", roleId, umid);
	}
}
