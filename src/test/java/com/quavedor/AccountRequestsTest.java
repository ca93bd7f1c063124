package com.quavedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.quavedor.login.QuickLoginPresenter;
import com.quavedor.login.QuickLoginView;
import com.quavedor.usercenter.BandPhonePresenter;
import com.quavedor.usercenter.BandPhoneView;
import com.quavedor.usercenter.ChangePwdPresenter;
import com.quavedor.usercenter.ModifyPwdView;
import com.quavedor.util.SDKSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import sdkbackend.Backend;

/** The account presenters, as the screens call them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
    private Backend backend;
    private Activity activity;
    private final RecordingView view = new RecordingView();

    @Before
    public void setUp() throws Exception {
        backend = new Backend(0);
        backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKSettings.initSetting(activity);
        SDKSettings.API_URL = "http://127.0.0.1:" + backend.getPort() + "/";
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loginReturnsUidAndTokenAndAWrongPasswordFails() throws Exception {
        QuickLoginPresenter presenter = new QuickLoginPresenter();
        presenter.attachView(view);
        presenter.userLogin(activity, "demo", "demo123");
        JSONObject user = new JSONObject(view.await("receiveUserLogin", 0));
        assertEquals("1001", user.getString("uid"));
        assertFalse(user.getString("tokenid").isEmpty());

        presenter.userLogin(activity, "demo", "wrong");
        view.await("receiveUserLogin", -1);
    }

    @Test
    public void registrationByPhoneEndToEnd() throws Exception {
        AccountPresenter presenter = new AccountPresenter();
        presenter.attachView(view);
        presenter.userGetRegistCode(activity, "123");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(view.results.get("receiveUserGetRegistCode"));

        presenter.userGetRegistCode(activity, "13800000001");
        view.await("receiveUserGetRegistCode", 0);
        presenter.userPhoneRegist(activity, "13800000001", backend.lastCode("13800000001"));
        String token = view.await("receiveUserPhoneRegist", 0);
        presenter.userPhoneFinishRegist(activity, "13800000001", "secret12", token);
        view.await("receiveUserPhoneSetPwd", 0);

        presenter.receiveUserLogin(activity, "13800000001", "secret12");
        view.await("receiveUserLogin", 0);
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        ChangePwdPresenter presenter = new ChangePwdPresenter();
        presenter.attachView(view);
        presenter.userModifyPwd(activity, "demo", "wrong", "newpass1", "newpass1");
        view.await("receiveUserModifyPwd", -9);
        presenter.userModifyPwd(activity, "demo", "demo123", "newpass1", "newpass1");
        view.await("receiveUserModifyPwd", 0);

        QuickLoginPresenter login = new QuickLoginPresenter();
        login.attachView(view);
        login.userLogin(activity, "demo", "demo123");
        view.await("receiveUserLogin", -1);
        login.userLogin(activity, "demo", "newpass1");
        view.await("receiveUserLogin", 0);
    }

    @Test
    public void bindingAPhoneNeedsThePrintedCode() {
        BandPhonePresenter presenter = new BandPhonePresenter();
        presenter.attachView(view);
        presenter.userBandPhoneGetCode(activity, "demo", "demo123", "13800000002");
        view.await("receiveUserBandPhoneGetCode", 0);
        presenter.userBandPhone(activity, "demo", "demo123", "13800000002", "000000".equals(backend.lastCode("13800000002")) ? "111111" : "000000");
        view.await("receiveUserBandPhone", -1);
        presenter.userBandPhone(activity, "demo", "demo123", "13800000002", backend.lastCode("13800000002"));
        view.await("receiveUserBandPhone", 0);

        presenter.userBandPhoneGetCode(activity, "demo", "demo123", "13800000003");
        view.await("receiveUserBandPhoneGetCode", -8);
    }

    /** A screen's view: records the last (code, msg) each callback received. */
    static class RecordingView implements QuickLoginView, LoginView, ModifyPwdView, BandPhoneView {
        final Map<String, Object[]> results = new HashMap<>();

        /** Runs the main looper until {@code callback} has been called, checks its code and returns its msg. */
        String await(String callback, int code) {
            long end = System.currentTimeMillis() + 10000;
            while (!results.containsKey(callback) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            Object[] result = results.remove(callback);
            assertTrue(callback + " was not called", result != null);
            assertEquals(callback + ": " + result[1], code, result[0]);
            return (String) result[1];
        }

        private void record(String callback, int code, String msg) {
            results.put(callback, new Object[]{code, msg});
        }

        @Override public void receiveUserLogin(int code, String msg) { record("receiveUserLogin", code, msg); }
        @Override public void receiveUserGetRegistCode(int code, String msg) { record("receiveUserGetRegistCode", code, msg); }
        @Override public void receiveUserPhoneRegist(int code, String msg) { record("receiveUserPhoneRegist", code, msg); }
        @Override public void receiveUserPhoneSetPwd(int code, String msg) { record("receiveUserPhoneSetPwd", code, msg); }
        @Override public void receiveUserModifyPwd(int code, String msg) { record("receiveUserModifyPwd", code, msg); }
        @Override public void receiveUserBandPhoneGetCode(int code, String msg) { record("receiveUserBandPhoneGetCode", code, msg); }
        @Override public void receiveUserBandPhone(int code, String msg) { record("receiveUserBandPhone", code, msg); }
        @Override public Context getViewContext() { return null; }
        @Override public void showProgressDialog() { }
        @Override public void showProgressDialog(String msg) { }
        @Override public void dismissProgressDialog() { }
        @Override public void showToast(String toastMessage) { }
        @Override public void showToastRes(String reId) { }
    }
}
