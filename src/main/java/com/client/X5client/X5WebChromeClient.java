package com.client.X5client;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public class X5WebChromeClient extends WebChromeClient {

    /**
     * 游戏页面的 console 输出写入日志
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i("SHLog", "网页 " + consoleMessage.message() + " -- " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
        return true;
    }
}
