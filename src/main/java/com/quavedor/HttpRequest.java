/*
 * Holds the description of one HTTP call (base URL plus API path, method, form parameters and file
 * parameters) so that a request sender can read it back through the getters. Both parameter maps
 * are created only when the first entry is added, so their getters return null until then.
 * showHttpRequestLog only writes the assembled request to SHLog and changes no state.
 */
package com.quavedor;

import com.quavedor.util.SDKSettings;
import com.quavedor.util.SHLog;
import com.quavedor.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest {
    private String requestID;
    private String baseUrl;
    private String apiPath;
    public String method = POST;
    public boolean async = true;//default true..

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public void setAPIPath(String apiPath) {
        this.apiPath = apiPath;
    }

    public String getAPIPath() {
        return this.apiPath;
    }

    public static final String GET = "GET", POST = "POST";

    /**
     * Any value other than exactly GET or POST is ignored, so the method keeps its previous value,
     * which is POST by default.
     */
    public void setMethod(String method) {
        if (method.equals(GET) || method.equals(POST)) {
            this.method = method;
        }
    }

    public String getMethod() {
        return this.method;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getRequestID() {
        return this.requestID;
    }

    public String charset;

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    //==============================form参数===============================
    private Map<String, String> requestFormParamMap;

    public void addRequestFormParam(String key, String value) {
        if (requestFormParamMap == null) {
            requestFormParamMap = new HashMap<String, String>();
        }
        // A null key skips the caller's pair but still refreshes the two fixed entries below. A
        // repeated key replaces the earlier value.
        if (key != null) {
            requestFormParamMap.put(key, value);
        }
        // The model and sdk_ver entries are rewritten on every add, so the map carries them once
        // any add has been made, even one with a null key.
        requestFormParamMap.put("model", Utils.toURLEncoded(SDKSettings.model));
        requestFormParamMap.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
    }

    public Object getRequestFormParam(String key) {
        if (key != null && requestFormParamMap != null) {
            return requestFormParamMap.get(key);
        }
        return null;
    }

    public Map<String, String> getRequestFormParamMap() {
        return this.requestFormParamMap;
    }

    //==============================form参数===============================

    //==============================上传文件参数===============================
    private Map<String, List<File>> requestFileTypeParamMap;

    public void addRequestFileTypeParam(String key, File value) {
        // Wraps the single file in a one-element list, so that both overloads store the same
        // shape.
        List<File> files = new ArrayList<File>();
        files.add(value);
        addRequestFileTypeParam(key, files);
    }

    public void addRequestFileTypeParam(String key, List<File> value) {
        if (requestFileTypeParamMap == null) {
            requestFileTypeParamMap = new HashMap<String, List<File>>();
        }
        if (key != null) {
            // Putting a list under an existing key replaces that key's whole list rather than
            // adding to it.
            requestFileTypeParamMap.put(key, value);
        }
    }

    public Object getRequestFileTypeParam(String key) {
        if (key != null && requestFileTypeParamMap != null) {
            return requestFileTypeParamMap.get(key);
        }
        return null;
    }

    public Map<String, List<File>> getRequestFileTypeParamMap() {
        return this.requestFileTypeParamMap;
    }

    //==============================上传文件参数===============================
    public void showHttpRequestLog() {
        String tag = "HttpRequest";
        String shUrl = getBaseUrl() + getAPIPath();
        shUrl += "?";
        SHLog.i(tag + "-URL: " + getBaseUrl() + getAPIPath());

        if (requestFormParamMap != null) {
            for (Map.Entry<String, String> entry : requestFormParamMap.entrySet()) {
                SHLog.i(tag + "- Params : " + entry.getKey() + " = " + entry.getValue());
                shUrl += entry.getKey() + "=" + entry.getValue() + "&";
            }
        }
        if (requestFileTypeParamMap != null) {
            Map<String, List<File>> fileParamMap = getRequestFileTypeParamMap();
            for (Map.Entry<String, List<File>> entry : fileParamMap.entrySet()) {
                SHLog.i(tag + "-OKHttpRequest Params : " + entry.getKey() + " = " + entry.getValue().get(0));
                // Only the first file of each list is shown, so an entry holding several files
                // appears as one file in the log.
                shUrl += entry.getKey() + "=" + entry.getValue().get(0) + "&";
            }
        }
        shUrl = shUrl.substring(0, shUrl.length() - 1);
        SHLog.i(tag + "ServerRequest = " + shUrl);
    }
}
