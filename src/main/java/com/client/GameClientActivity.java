package com.client;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.client.X5client.X5WebView;
import com.client.sdk.GameClientSDK;
import com.client.util.Utils;
import com.quavedor.sdk.callback.InitCallback;
import com.quavedor.util.SHLog;

/**
 * H5游戏的启动页：X5WebView 载入 quavedor_param.cnf 的 GAME_URL，页面经 window.dynamicSDK 调用SDK
 */
public class GameClientActivity extends Activity {
    /**
     * Assigned in onCreate; every lifecycle callback below uses it, so it must not be read before
     * onCreate runs.
     */
    private GameClientSDK gameClientSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is the whole content view, so the game page fills the activity.
        X5WebView webView = new X5WebView(this);
        setContentView(webView);
        gameClientSDK = GameClientSDK.getInstance();
        // Init results are only logged here; nothing waits for them.
        gameClientSDK.a1(this, new InitCallback() {
            @Override
            public void onInitSuccess(int code, String msg) {
                SHLog.i("H5 init success " + msg);
            }

            @Override
            public void onInitFailed(int code, String msg) {
                SHLog.e("H5 init failed " + msg);
            }

            @Override
            public void onInitError(String msg) {
                SHLog.e("H5 init error " + msg);
            }
        });
        // Loaded right after the SDK call, without waiting for the init result, so the page can
        // start before init finishes.
        webView.loadUrl(Utils.getParamCnfValuebyKey(this, "quavedor_param.cnf", "GAME_URL"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        gameClientSDK.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameClientSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameClientSDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        gameClientSDK.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        gameClientSDK.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, the reverse of the other callbacks, so it still
        // sees a live activity.
        gameClientSDK.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        gameClientSDK.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        gameClientSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        gameClientSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        gameClientSDK.onConfigurationChanged(newConfig);
    }
}
