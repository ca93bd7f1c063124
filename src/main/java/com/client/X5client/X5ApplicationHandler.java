package com.client.X5client;

import android.app.Application;

/**
 * Takes the Application but stores nothing, so construction has no effect.
 */
public class X5ApplicationHandler {

    public X5ApplicationHandler(Application application) {
    }
}
