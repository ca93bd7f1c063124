package com.client.X5client;

import android.webkit.WebChromeClient;

/**
 * Adds nothing; behaviour is that of android.webkit.WebChromeClient.
 */
public class X5WebChromeClient extends WebChromeClient {
}
