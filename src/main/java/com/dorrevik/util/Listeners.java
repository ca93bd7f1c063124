/*
 * Process-wide static slots for callbacks, shared by any code that sets or reads them; nothing
 * here assigns them, so each stays null until set elsewhere.
 */
package com.dorrevik.util;

import com.dorrevik.CallbackListener;
import com.dorrevik.InitListener;
import com.dorrevik.LoginInfo;
import com.dorrevik.LogoutListener;

public final class Listeners {
    public static CallbackListener<LoginInfo> loginListener;
    public static CallbackListener<String> payListener, exitListener, switchAccountListener;
    public static CallbackListener callbackListener;
    public static InitListener initListener;
    public static InitListener pendingInitListener;
    public static LogoutListener logoutListener;
}
