/*
 * Posts payment result data from a queued message to its url and retries failed posts with growing
 * delays before reporting the outcome to the SDK callback.
 */
package com.quavedor;

import android.os.Handler;
import android.os.Message;

import com.quavedor.sdk.SDKEntry;
import com.quavedor.util.HttpClient;
import com.quavedor.util.SHLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultHandler extends Handler {
	public void handleMessage(Message msg) {
		// msg.obj must be a HashMap of String values holding "url"; the whole map, url included,
		// is posted.
		final HashMap data = (HashMap) msg.obj;
		final String url = (String) data.get("url");
		final int resendCount;
		if (data.containsKey("resend_times")) {
			resendCount = Integer.valueOf((String) data.get("resend_times")).intValue();
			// Removed so the retry counter is not sent to the server.
			data.remove("resend_times");
		} else {
			resendCount = 0;
		}
		HttpClient.doPostAsync(1, url, data, new HttpClient.ResponseCallback() {
			public void respond(String result, int statusCode, String err) {
				SHLog.i(result + "-this is--" + url);
				// Allows up to five retries, delayed by 0, 30, 60, 90 and 120 seconds, so at most
				// six posts are made before the failure is reported.
				if ((statusCode != 200) && (resendCount < 5)) {
					data.put("resend_times", "" + (resendCount + 1));
					Message message = new Message();
					message.what = 1;
					message.obj = data;
					PayResultHandler.this.sendMessageDelayed(message, resendCount * 30 * 1000);
				} else {
					PayResultHandler.this.handleResult(result, statusCode, err);
				}
			}
		});
	}

	private void handleResult(String result, int statusCode, String err) {
		SHLog.i(result);
		if (statusCode != 200) {
			SDKEntry.getSdkInstance().getCallBack().onPayFinishCallback(false, "http error");
		} else {
			try {
				JSONObject json = new JSONObject(result);
				// Only a "result" field equal to "0" counts as success; otherwise the server's
				// "msg" is reported.
				String resultCode = json.optString("result", "");
				if ((resultCode != null) && (resultCode.equals("0"))) {
					SDKEntry.getSdkInstance().getCallBack().onPayFinishCallback(true, "Pay success");
				} else {
					String msg = json.optString("msg", "");
					SDKEntry.getSdkInstance().getCallBack().onPayFinishCallback(false, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				SDKEntry.getSdkInstance().getCallBack().onPayFinishCallback(false, e.getMessage());
			}
		}
	}
}
