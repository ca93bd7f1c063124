// Stand-in for AgentWeb's AgentWebView (com.just.agentweb, not served as a jar): the H5 shell's X5WebView is one.
// Like AgentWeb's, it is a plain android.webkit.WebView; the shell uses only WebView's own methods.
package com.just.agentweb;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AgentWebView extends WebView {

    public AgentWebView(Context context) {
        super(context);
    }

    public AgentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
