// Stand-in for AgentWeb's WebViewClient (com.just.agentweb, not served as a jar): like AgentWeb's, it is an
// android.webkit.WebViewClient, whose callbacks the H5 shell's X5WebViewClient overrides.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
