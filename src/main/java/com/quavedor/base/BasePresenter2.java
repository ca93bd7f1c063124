/*
 * Base presenter that sends HttpRequests through RequestManager to SDKSettings.API_URL and reports
 * results to onRequestResult, which subclasses override. The view is held weakly between
 * attachView and detachView, so any callback that finds getView() null skips its UI work. The
 * request methods add SDK form parameters, then differ in how progress is shown: on the view
 * (requestWithLoading), in this presenter's own dialog (requestWithDialog), or by leaving the
 * response to the caller's callback (requestWithCallback). checkGameConfig separately checks that
 * a game id is available.
 */
package com.quavedor.base;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.quavedor.HttpRequest;
import com.quavedor.RequestManager;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.SHLog;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePresenter2<V extends BaseView> {

	public BasePresenter2() {

	}

	/**
	 * Uses SDKSettings.gameId and falls back to the GAME_ID key of 921sdk.cnf only when that is
	 * empty; channelId is read the same way but only logged. Returns false and shows a toast when
	 * no game id is found either way.
	 */
	protected boolean checkGameConfig(Context context) {
		String gameId = SDKSettings.gameId;
		String channelId = SDKSettings.channelId;
		if (TextUtils.isEmpty(gameId)) {
			gameId = Utils.getParamCnfValuebyKey(context, "921sdk.cnf", "GAME_ID");
			channelId = Utils.GetApplicationMetaData(context, "quavedor_channel_id");
		}

		SHLog.i("pay---------game_code-" + gameId + "-channel_code-" + channelId + "-ifa-" + SDKSettings.imei
				+ "-sys_ver-" + SDKSettings.version);

		boolean isGameConfig = true;
		if (TextUtils.isEmpty(gameId)) {
			isGameConfig = false;
			ToastUtil2.show(
					context,
					context.getString(ResourceUtil.getStringId(context, "quavedor_unconfig_params_tip")));
		}
		return isGameConfig;
	}

	/**
	 * Weak, so the presenter does not keep a closed screen alive; it is null before attachView and
	 * after detachView.
	 */
	private Reference<V> viewRef;

	private Dialog progressDialog;

	public void attachView(V view) {
		viewRef = new WeakReference<V>(view);
		SHLog.i(this.getClass().toString());
	}

	public void detachView() {
		if (null != this.viewRef) {
			this.viewRef.clear();
			this.viewRef = null;
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public V getView() {
		if (null != viewRef)
			return viewRef.get();
		return null;
	}

	/**
	 * Result hook: code is the server's ret value, or -101 when the call failed or the body could
	 * not be parsed. In the -101 case the last two arguments carry the raw body and the error text
	 * instead of msg and extra. Empty here.
	 */
	protected void onRequestResult(String requestID, int code, String response, String extraMsg) {

	}

	/**
	 * 直接提交请求，带回调函数
	 */
	private void commitRequestWithCallback(final HttpRequest request, final Context context, final String tag,
			final RequestManager.RequestCallback rc) {
		// The base url is always overwritten with API_URL. A dialog is shown only for a non-empty
		// tag with a context, and the response is left to rc.
		request.setBaseUrl(SDKSettings.API_URL);
		if (!TextUtils.isEmpty(tag) && context != null) {
			showProgressDialog(context, tag);
		}
		RequestManager.getInstance().commitRequestTask(request, rc);
	}

	/**
	 * 直接提交请求，加载dialog
	 */
	private void commitRequestWithDialog(final HttpRequest request, final Context context, final String tag) {
		request.setBaseUrl(SDKSettings.API_URL);
		if (!TextUtils.isEmpty(tag) && context != null) {
			showProgressDialog(context, tag);
		}
		RequestManager.getInstance().commitRequestTask(request, new RequestManager.RequestCallback() {
			@Override
			public void onResponse(int code, String response, String errorMsg) {
				SHLog.i("ServerOnResponse === code === " + code + " === response === " + response + " === message === "
						+ errorMsg);
				// Dismisses under the same condition that showed the dialog.
				if (!TextUtils.isEmpty(tag) && context != null) {
					dismissProgressDialog();
				}
				// Only HTTP 200 reaches onRequestResult here; any other code just shows the
				// timeout toast. For {"ret":0,"msg":"ok"} the hook gets ret 0, msg "ok" and extra
				// "". A missing ret throws JSONException and becomes -101 with the raw body. Any
				// other exception, including one thrown by onRequestResult, is only logged.
				if (code == 200) {
					try {
						JSONObject responseJson = new JSONObject(response);
						SHLog.i("responseJson === " + responseJson);
						int ret = responseJson.getInt("ret");
						String msg = responseJson.optString("msg", "");
						Log.i("SHLog", request.getRequestID() + "-1111111111111111111111111111-" + ret + "--" + msg +"--"+errorMsg);
						String extra = responseJson.optString("extra", "");
						onRequestResult(request.getRequestID(), ret, msg, extra);
					} catch (JSONException e) {
						SHLog.e(e.getLocalizedMessage());
						onRequestResult(request.getRequestID(), -101, response, e.getLocalizedMessage());
					} catch (Exception e) {
						SHLog.e(e.getLocalizedMessage());
					}
				} else {
					if (context != null) {
						Toast.makeText(
								context,
								context.getString(ResourceUtil.getStringId(context, "quavedor_request_time_out_tip")),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int code, String errorResponse, String errorMsg) {
				SHLog.i("ServerOnResponse onFailure === code === " + code + " === errorResponse === " + errorResponse
						+ " === message === " + errorMsg);
				// Reports -101 to the hook before the dialog is dismissed and the toast shown.
				onRequestResult(request.getRequestID(), -101, errorResponse, errorMsg);
				if (!TextUtils.isEmpty(tag) && context != null) {
					dismissProgressDialog();
				}
				if (context != null) {
					Toast.makeText(context,
							context.getString(ResourceUtil.getStringId(context, "quavedor_request_time_out_tip")),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 直接提交请求，小菊花
	 */
	private void commitRequestWithView(final HttpRequest request, final String tag) {
		request.setBaseUrl(SDKSettings.API_URL);
		// Uses the attached view's progress dialog, so nothing is shown when the view is gone or
		// tag is empty.
		if (!TextUtils.isEmpty(tag) && getView() != null) {
			getView().showProgressDialog(tag);
		}
		RequestManager.getInstance().commitRequestTask(request, new RequestManager.RequestCallback() {
			@Override
			public void onResponse(int code, String response, String errorMsg) {
				SHLog.i("ServerOnResponse === code === " + code + " === response === " + response + " === message === "
						+ errorMsg);
				if (getView() != null && !TextUtils.isEmpty(tag)) {
					getView().dismissProgressDialog();
				}
				if (code == 200) {
					try {
						JSONObject responseJson = new JSONObject(response);
						SHLog.i("responseJson === " + responseJson);
						int ret = responseJson.getInt("ret");
						// Unlike the dialog path, msg is required here: a body without it becomes
						// -101, just like a missing ret.
						String msg = responseJson.getString("msg");
						String extra = responseJson.optString("extra", "");
						onRequestResult(request.getRequestID(), ret, msg, extra);
					} catch (JSONException e) {
						SHLog.e(e.getLocalizedMessage());
						onRequestResult(request.getRequestID(), -101, response, e.getLocalizedMessage());
					} catch (Exception e) {
						SHLog.e(e.getLocalizedMessage());
					}
				} else {
					if (getView() != null) {
						getView().showToast(getView().getViewContext().getString(
								ResourceUtil.getStringId(getView().getViewContext(), "quavedor_request_time_out_tip")));
					}
				}
			}

			@Override
			public void onFailure(int code, String errorResponse, String errorMsg) {
				SHLog.i("ServerOnResponse onFailure === code === " + code + " === errorResponse === " + errorResponse
						+ " === message === " + errorMsg);
				onRequestResult(request.getRequestID(), -101, errorResponse, errorMsg);
				if (getView() != null && !TextUtils.isEmpty(tag)) {
					getView().dismissProgressDialog();
				}
				if (getView() != null) {
					getView().showToast(getView().getViewContext().getString(
							ResourceUtil.getStringId(getView().getViewContext(), "quavedor_request_time_out_tip")));
				}
			}
		});
	}

	protected void request(HttpRequest request) {
		// An empty message means no progress is shown.
		requestWithLoading(request, "");
	}

	/**
	 * @param request
	 * @param msg
	 */
	protected void requestWithLoading(HttpRequest request, String msg) {
		if (null != request) {// msg为空时不展现dialog
			// Each form parameter is added only when its SDKSettings value is non-empty; a null
			// request is dropped without any callback.
			if (!TextUtils.isEmpty(SDKSettings.package_code)) {
				request.addRequestFormParam("package_code", SDKSettings.package_code);
			}
			if (!TextUtils.isEmpty(SDKSettings.SDK_VERSION)) {
				request.addRequestFormParam("sdk_ver", SDKSettings.SDK_VERSION);
			}
			if (!TextUtils.isEmpty(SDKSettings.model)) {
				request.addRequestFormParam("model", SDKSettings.model);
			}
			commitRequestWithView(request, msg);
		}
	}

	/**
	 * 请求数据得到相应前带实心圆圈展示
	 */
	protected void requestWithDialog(HttpRequest request, Context context, String msg) {
		if (null != request) {// msg为空时不展现dialog
			if (!TextUtils.isEmpty(SDKSettings.package_code)) {
				request.addRequestFormParam("package_code", SDKSettings.package_code);
			}
			if (!TextUtils.isEmpty(SDKSettings.SDK_VERSION)) {
				request.addRequestFormParam("sdk_ver", SDKSettings.SDK_VERSION);
			}
			if (!TextUtils.isEmpty(SDKSettings.model)) {
				request.addRequestFormParam("model", SDKSettings.model);
			}
			// Only this path also sends gameversion.
			if (!TextUtils.isEmpty(SDKSettings.versionCode)) {
				request.addRequestFormParam("gameversion", SDKSettings.versionCode);
			}
			commitRequestWithDialog(request, context, msg);
		}
	}

	/**
	 * 请求数据，自行处理错误显示和返回数据
	 */
	protected void requestWithCallback(HttpRequest request, Context context, String msg,
			RequestManager.RequestCallback rc) {
		// Both request and rc must be non-null, or nothing is sent.
		if (null != request && null != rc) {
			if (!TextUtils.isEmpty(SDKSettings.package_code)) {
				request.addRequestFormParam("package_code", SDKSettings.package_code);
			}
			if (!TextUtils.isEmpty(SDKSettings.SDK_VERSION)) {
				request.addRequestFormParam("sdk_ver", SDKSettings.SDK_VERSION);
			}
			if (!TextUtils.isEmpty(SDKSettings.model)) {
				request.addRequestFormParam("model", SDKSettings.model);
			}
			commitRequestWithCallback(request, context, msg, rc);
		}
	}

	public void showProgressDialog(Context context, String msg) {
		// The dialog is built once with the first context given and reused afterwards, whatever
		// context later calls pass; unlike the views' versions, it does not check whether an
		// activity is finishing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (progressDialog == null) {
			progressDialog = new Dialog(context, ResourceUtil.getStyleId(context,
					"quavedor_progress_dialog"));
			progressDialog.setContentView(ResourceUtil.getLayoutId(context,
					"quavedor_dialog_progress"));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		TextView id_tv_loadingmsg = (TextView) progressDialog.findViewById(ResourceUtil.getId(
				context, "id_tv_loadingmsg"));
		id_tv_loadingmsg.setText(msg);
		progressDialog.show();
	}
}
