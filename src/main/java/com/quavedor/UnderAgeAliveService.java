package com.quavedor;

import android.app.Activity;

/**
 * Description:
 * 未成年结束计时上报（防沉迷弹框出现时本次游戏计时结束）
 */
public class UnderAgeAliveService {

    public void finishUnderAgeAlive(Activity activity, String userId) {
        // Reports the end of this session's minor play time to "user_health/finish"; the second
        // argument is null.
        new UnderAgeAliveScheduler(activity).requestUnderAgeHealth("user_health/finish", null, userId);
    }
}
