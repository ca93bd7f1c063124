/*
 * Base type for an ad integration. Each event hook (initialization, login, registration, payment,
 * level-up, exit, pause/resume, activation) is an empty method, so a subclass overrides only the
 * events it reports and the rest do nothing. AdvertiseFactory builds a configured subclass by
 * reflection, and AdvertiseManager forwards calls to it.
 */
package com.quavedor.NXBAdvertise;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.quavedor.bean.GameRoleBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Advertise {
    public Advertise() {
    }

    public void advertiseInit(Activity activity) {
    }

    public void advertiseInitInApplication(Application application) {
    }

    public void login(Activity activity) {
    }

    public void registration(Activity activity) {
    }

    public void exitGame(Activity activity, GameRoleBean info) {
    }

    public void callPayment(Activity activity, AdvertisePaymentInfo info) {
    }

    public void paymentFinish(Activity activity, AdvertisePaymentInfo info) {
    }

    public void setUpdateLevel(Activity activity, GameRoleBean info) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void active(Activity activity) {
    }

    /**
     * Returns "" when the asset cannot be opened or no line matches. Otherwise it returns the
     * value of the first line that contains name anywhere, so a short name can match a longer key
     * on an earlier line.
     */
    protected String getParamFromCnfByName(Context context, String name) {
        String str = "";
        InputStream is = null;
        try {
            is = context.getAssets().open("quavedor_rhAdParam.cnf");
        } catch (IOException e1) {
            e1.printStackTrace();
            return str;
        }
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        String line = "";

        try {
            while ((line = reader.readLine()) != null) {
                if (line.contains(name)) {
                    // Takes everything after the first '=', so "KEY=a=b" yields "a=b". A matching
                    // line with no '=' yields the whole line, because indexOf gives -1 and -1 + 1
                    // is 0.
                    str = line.substring(line.indexOf("=") + 1, line.length());
                    break;
                }
            }
            reader.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return str;
    }
}
