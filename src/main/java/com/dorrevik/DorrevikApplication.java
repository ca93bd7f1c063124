package com.dorrevik;

import android.app.Application;
import android.content.Context;

import com.qihoo360.replugin.RePlugin;

/**
 * 渠道SDK的Application，游戏的Application需继承此类：为插件框架(RePlugin)提供宿主环境
 */
public class DorrevikApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is attached before RePlugin uses the application.
        RePlugin.App.attachBaseContext(this);
    }
}
