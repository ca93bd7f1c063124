/*
 * Posts a payment-notification map to the URL held under its "url" key, retries failed posts on
 * this Handler's own queue, and reports the final outcome through the SDK pay callback. Each
 * message's obj is the map, and it also carries the retry count under "resend_times". After each
 * post, a 200 response or an exhausted retry count goes to notifyFinished. Any other response puts
 * the same map back on the queue with the count raised by one.
 */
package com.dornebex.pay;

import android.os.Handler;
import android.os.Message;

import com.quavedor.third.base.BaseSDK;
import com.quavedor.third.sdk.ThirdSDK;
import com.quavedor.util.HttpClient;
import com.quavedor.util.SHLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentNotify extends Handler {
    /**
     * Highest retry count. A non-200 reply at count 5 is reported as a failure, so one post plus
     * five retries means six posts in all.
     */
    private static final int MAX_RESEND_TIMES = 5;
    /**
     * Seconds per retry step. The delay grows linearly with the count.
     */
    private static final int DELAY = 30;
    /**
     * Fetched once when the handler is built. If it is null, notifyFinished reports nothing.
     */
    private BaseSDK thirdSDK = ThirdSDK.getInstance();

    @Override
    public void handleMessage(Message msg) {
        final HashMap<String, String> payInfo = (HashMap<String, String>) msg.obj;
        final String notifyUrl = payInfo.get("url");
        int times = 0;
        // The first message has no counter, so it starts at 0. Integer.valueOf throws
        // NumberFormatException on a non-numeric value.
        if (payInfo.containsKey("resend_times")) {
            times = Integer.valueOf(payInfo.get("resend_times"));
            // Removed before the map is handed to the post, and put back only when a retry is
            // queued.
            payInfo.remove("resend_times");
        }
        final int resendTimes = times;
        HttpClient.doPostAsync(1, notifyUrl, payInfo, new HttpClient.ResponseCallback() {
            @Override
            public void respond(String response,int responseCode,String message) {
                SHLog.i(response+"-this is--"+notifyUrl);
                // Trace with count 0, 1, 2, 3, 4: the retries wait 0, 30, 60, 90 and 120 seconds,
                // because the delay uses the count before it is raised.
                if (responseCode == 200 || resendTimes >= MAX_RESEND_TIMES) {
                    notifyFinished(response,responseCode,message);
                } else {
                    payInfo.put("resend_times", "" + (resendTimes + 1));
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = payInfo;
                    sendMessageDelayed(msg, resendTimes * DELAY * 1000);
                }
            }
        });
    }

    /**
     * A non-200 code gives "http error". Otherwise the body must be JSON whose "result" reads as
     * "0" to count as success; any other result passes along the body's "msg".
     */
    private void notifyFinished(String response,int responseCode,String msg) {
        SHLog.i(response);
        if (thirdSDK == null){
            return;
        }
        if (responseCode != 200) {
            thirdSDK.getSdkCallback().onPayFinishCallback(false, "http error");
            return;
        }

        try {
            JSONObject jobj = new JSONObject(response);
            // optString with a "" default never returns null, so a missing "result" counts as
            // failure.
            String ret = jobj.optString("result","");
            if (ret!=null && ret.equals("0")){
                thirdSDK.getSdkCallback().onPayFinishCallback(true, "Pay success");
            }else{
                thirdSDK.getSdkCallback().onPayFinishCallback(false, jobj.optString("msg",""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            thirdSDK.getSdkCallback().onPayFinishCallback(false, e.getMessage());
        }
    }
}
