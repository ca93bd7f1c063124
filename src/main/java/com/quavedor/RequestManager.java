/*
 * Sends HttpRequest descriptions through Apache HttpClient on a shared pool of five worker threads
 * and hands each outcome back on the main thread. commitRequestTask runs doPost when the method
 * equals HttpRequest.POST and doGet for any other method. Each of these builds a new client with a
 * five-second timeout, sends only the form parameter map, and shuts the client down. Both then
 * call sendResultCallback, and the single instance is created the first time getInstance is
 * called.
 */
package com.quavedor;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quavedor.util.SHLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RequestManager {
    /**
     * Used as both the connection timeout and the socket read timeout, in milliseconds.
     */
    private static int timeoutDelayMillis = 5000;
    public static final int POST = 1, GET = 2;

    /**
     * The response string is the body text only for status 200 and is empty otherwise. msg holds
     * the ci_session cookie pair from a POST or an exception message, which may be null.
     */
    public interface RequestCallback {
        void onResponse(int resultCode, String response, String msg);

        void onFailure(int resultCode, String response, String msg);
    }

    private static RequestManager requestManager;
    private ExecutorService mPool;
    private Handler mHandler;
    private final int RESULT_SUCCESS = 200;
    private int sRequestCount = 0;

    private RequestManager() {
        if (mPool == null) {
            mPool = Executors.newFixedThreadPool(5);
        }
        // Bound to the main looper, so callbacks posted through it run on the UI thread no matter
        // which pool thread finished the request.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static RequestManager getInstance() {
        if (requestManager == null) {
            requestManager = new RequestManager();
        }
        return requestManager;
    }

    public void commitRequestTask(final HttpRequest request, final RequestCallback shHttpResponse) {
        sRequestCount++;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                if (HttpRequest.POST.equals(request.getMethod())) {
                    // The full address joins the base URL and the API path directly, with no
                    // separator added between them.
                    doPost(request.getBaseUrl() + request.getAPIPath(), request.getRequestFormParamMap(), shHttpResponse);
                } else {
                    doGet(request.getBaseUrl() + request.getAPIPath(), request.getRequestFormParamMap(), shHttpResponse);
                }
            }
        });
    }

    private void doPost(String urlStr, Map<String, String> postParams, final RequestCallback shHttpResponse) {
        List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
        SHLog.i("doPost-Request URL: " + urlStr);
        String shUrl = urlStr;
        shUrl += "?";
        if (postParams != null) {
            for (String key : postParams.keySet()) {
                paramPairs.add(new BasicNameValuePair(key, postParams.get(key)));
                shUrl += key + "=" + postParams.get(key) + "&";
            }
            shUrl = shUrl.substring(0, shUrl.length() - 1);
            SHLog.i("doPost-ServerRequest = " + shUrl);
        }
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        HttpPost httpPost = new HttpPost(urlStr);
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutDelayMillis);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutDelayMillis);
        String userAgent = System.getProperty("http.agent");
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

        httpPost.addHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");
        // Execute the request
        HttpResponse response;
        int code = 0;
        String result = "";
        String message = "";
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(paramPairs, HTTP.UTF_8));
            response = client.execute(httpPost);
            code = response.getStatusLine().getStatusCode();
            // Only the first Set-Cookie header is examined. The text from ci_session up to the
            // next semicolon becomes the message, so ci_session=abc; path=/ gives ci_session=abc.
            // If no semicolon follows, the message stays empty.
            Header[] headers = response.getHeaders("Set-Cookie");
            if (headers.length > 0) {
                String mm = headers[0].getValue();
                int startIndex = mm.indexOf("ci_session");
                int endIndex = mm.indexOf(";", startIndex);
                // The startIndex check is needed because indexOf with a start of -1 searches from
                // the beginning, and it could find a semicolon even when ci_session is absent.
                if (startIndex >= 0 && endIndex > 0 && startIndex < endIndex) {
                    message = mm.substring(startIndex, endIndex);
                }
            }
            if (code == RESULT_SUCCESS) {
                result = getResponseString(response);
            }
        } catch (Exception e) {
            // If execute throws, code stays 0 and the caller gets onFailure. If reading the body
            // throws after a 200, code stays 200, and onResponse receives an empty result along
            // with the exception message.
            message = e.getMessage();
        } finally {
            // Each request owns its client, so shutting down the connection manager here releases
            // that request's connections on every path.
            client.getConnectionManager().shutdown();
        }

        sendResultCallback(code, result, message, shHttpResponse);
    }

    private void doGet(String urlStr, Map<String, String> postParams, final RequestCallback shHttpResponse) {
        Uri.Builder builder = Uri.parse(urlStr).buildUpon();
        SHLog.i("doGet-Request URL: " + urlStr);
        String shUrl = urlStr;
        shUrl += "?";
        if (postParams != null) {
            for (String key : postParams.keySet()) {
                // appendQueryParameter encodes each key and value, whereas the log string uses
                // them as they are.
                builder.appendQueryParameter(key, postParams.get(key));
                shUrl += key + "=" + postParams.get(key) + "&";
            }
            shUrl = shUrl.substring(0, shUrl.length() - 1);
            SHLog.i("doPost-ServerRequest = " + shUrl);
        }
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        // Any literal space left in the built URI text becomes %20 before HttpGet parses it.
        HttpGet httpGet = new HttpGet(builder.toString().replace(" ", "%20"));
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutDelayMillis);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutDelayMillis);

        httpGet.addHeader(HTTP.CONTENT_TYPE, "Application/Json");
        // Execute the request
        HttpResponse response;
        int code = 0;
        String result = "";
        String message = "";
        try {
            response = client.execute(httpGet);
            code = response.getStatusLine().getStatusCode();
            if (code == RESULT_SUCCESS) {
                result = getResponseString(response);
            }
        } catch (Exception e) {
            message = e.getMessage();
        } finally {
            client.getConnectionManager().shutdown();
        }

        sendResultCallback(code, result, message, shHttpResponse);
    }

    private static String getResponseString(HttpResponse response) throws IOException {
        String rtnStr = EntityUtils.toString(response.getEntity(), "utf-8");
        String newRtnStr = rtnStr.replace("\\u0026nbsp;", " ");
        newRtnStr = newRtnStr.replace("\\u003cbr\\u003e", "\n");
        newRtnStr = newRtnStr.replace("\\u0026quot;", "\\\"");
        newRtnStr = newRtnStr.replace("\\u0026amp;", "\\u0026");
        return newRtnStr;
    }

    public void sendResultCallback(final int resultCode, final String result, final String message, final RequestCallback shHttpResponse) {
        SHLog.i("sendResultCallback===" + "resultCode== " + resultCode + "==result==" + result + "==message==" + message + "==shHttpResponse==" + shHttpResponse);
        // A null callback drops the result after it has been logged.
        if (null != shHttpResponse) {
            // Only exactly 200 counts as success. Other 2xx codes, error codes, and the 0 left by
            // a failed execute all go to onFailure.
            if (RESULT_SUCCESS == resultCode) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        shHttpResponse.onResponse(resultCode, result, message);
                    }
                });
            } else {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        shHttpResponse.onFailure(resultCode, result, message);
                    }
                });
            }
        }
    }
}
