// Stand-in for the Android host: runs the demo game (com.sdk.main.MainActivity) in Robolectric against the backend
// stand-in, playing the steps given in the system property "steps" (README, "Start"). It does the host's part only:
// it creates, starts and resumes the activity, taps and types as a user would, starts the activities the app asks
// for, and prints every toast and every dialog or activity that opens, with its texts.
// With the system property "activity" it starts that activity instead, e.g. the H5 shell com.client.GameClientActivity;
// as the web engine it plays the page's calls of the bridge (step "js:a5={...}") and prints each URL the page loads.
package demohost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.client.sdk.GameClientSDK;
import com.quavedor.util.ResourceUtil;
import com.sdk.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sdkbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DemoHost {
    /** The demo game's buttons by the names the steps use. */
    private static final Map<String, String> BUTTONS = new HashMap<>();

    static {
        BUTTONS.put("login", "down_btn");
        BUTTONS.put("upload", "reg_btn");
        BUTTONS.put("pay", "et_id_input");
        BUTTONS.put("logout", "down_btn1");
        BUTTONS.put("usercenter", "reg_code_edit");
        BUTTONS.put("video", "right_side");
    }

    private final List<Activity> activities = new ArrayList<>();
    private final Set<Dialog> seenDialogs = new LinkedHashSet<>();
    private int seenToasts;
    private String seenPage;
    /** Every line printed so far. */
    public final List<String> log = new ArrayList<>();

    /** Thrown instead of ending the JVM when the game calls System.exit. */
    public static class ExitCalled extends SecurityException {
    }

    /** From now on the game's System.exit throws {@link ExitCalled} instead of ending the JVM. */
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
    }

    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    @Test
    public void run() throws Exception {
        Backend backend = null;
        try {
            backend = new Backend(Integer.getInteger("port", 8921));
            backend.start();
        } catch (BindException e) {
            print("[host] a backend already listens on that port; using it");
        }
        trapExit();
        try {
            launch(Class.forName(System.getProperty("activity", MainActivity.class.getName())).asSubclass(Activity.class));
            for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
                if (!step.isEmpty()) {
                    play(step);
                }
            }
        } catch (ExitCalled e) {
            print("[host] the game exits (System.exit)");
        } finally {
            releaseExit();
            if (backend != null) {
                backend.stop();
            }
        }
    }

    /** Creates, starts and resumes the demo game as Android would. */
    public MainActivity launch() throws InterruptedException {
        return (MainActivity) launch(MainActivity.class);
    }

    public Activity launch(Class<? extends Activity> start) throws InterruptedException {
        print("[host] start " + start.getName());
        activities.add(Robolectric.buildActivity(start).setup().get());
        settle(null);
        return activities.get(0);
    }

    /** Plays one step, then lets the app run until a line containing {@code until} is printed (or a while). */
    public void play(String step, String until) throws InterruptedException {
        print("[host] step: " + step);
        press(step);
        settle(until);
    }

    public void play(String step) throws InterruptedException {
        play(step, null);
    }

    private void print(String line) {
        log.add(line);
        System.out.println(line);
    }

    private void press(String step) {
        Activity top = activities.get(activities.size() - 1);
        if (step.equals("back")) {
            Dialog dialog = topDialog();
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (dialog != null) {
                    dialog.dispatchKeyEvent(key);
                } else {
                    top.dispatchKeyEvent(key);
                }
            }
            return;
        }
        if (step.startsWith("js:")) {
            callBridge(step.substring(3));
            return;
        }
        // a game button's name taps the game's button, unless the window on top has a view of that name
        boolean game = BUTTONS.containsKey(step) && topWindow().findViewById(ResourceUtil.getId(top, step)) == null;
        String name = game ? BUTTONS.get(step) : step.split("=", 2)[0];
        View root = game ? activities.get(0).getWindow().getDecorView() : topWindow();
        int id = ResourceUtil.getId(top, name);
        //系统对话框的按钮（button1 …）在 android 包中
        View view = root.findViewById(id != 0 ? id : top.getResources().getIdentifier(name, "id", "android"));
        if (view == null) {
            print("[host] no view '" + name + "' in the window on top");
        } else if (step.contains("=")) {
            ((EditText) view).setText(step.substring(name.length() + 1));
        } else {
            view.performClick();
        }
    }

    /** Calls the H5 bridge (window.dynamicSDK) as the page's JavaScript would: "a2", or "a5={...}" with one argument. */
    private void callBridge(String call) {
        String[] parts = call.split("=", 2);
        try {
            if (parts.length == 1) {
                GameClientSDK.class.getMethod(parts[0]).invoke(GameClientSDK.getIntance());
            } else {
                GameClientSDK.class.getMethod(parts[0], String.class).invoke(GameClientSDK.getIntance(), parts[1]);
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            print("[host] no bridge call '" + call + "'");
        }
    }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View topWindow() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activities.get(activities.size() - 1).getWindow().getDecorView();
    }

    /** Lets the app's main looper, timers and network run, printing what it shows, until {@code until} or a while. */
    public void settle(String until) throws InterruptedException {
        long end = System.currentTimeMillis() + (until != null ? 10000 : Long.getLong("stepMillis", 2500));
        int from = log.size();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            report();
            for (int i = from; until != null && i < log.size(); i++) {
                if (log.get(i).contains(until)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    private void report() {
        if (ShadowToast.shownToastCount() > seenToasts) {
            seenToasts = ShadowToast.shownToastCount();
            print("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (seenDialogs.add(dialog)) {
                print("[dialog] " + dialog.getClass().getName() + ": " + texts(dialog.getWindow().getDecorView()));
            }
        }
        WebView page = findWebView(activities.get(activities.size() - 1).getWindow().getDecorView());
        if (page != null && shadowOf(page).getLastLoadedUrl() != null && !shadowOf(page).getLastLoadedUrl().equals(seenPage)) {
            seenPage = shadowOf(page).getLastLoadedUrl();
            print("[page] " + seenPage);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            start(intent);
        }
        for (Activity activity : new ArrayList<>(activities)) {
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                start(intent);
            }
        }
        if (activities.size() > 1 && activities.get(activities.size() - 1).isFinishing()) {
            Activity done = activities.remove(activities.size() - 1);
            print("[activity] " + done.getClass().getName() + " finishes");
            shadowOf(activities.get(activities.size() - 1)).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
    }

    private void start(Intent intent) {
        String target = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        print("[activity] start " + (target != null ? target : intent.toString()));
        if (target == null || !target.startsWith("com.")) {
            return;
        }
        try {
            Activity activity = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).setup().get();
            activities.add(activity);
            print("[activity] " + target + ": " + texts(activity.getWindow().getDecorView()));
        } catch (ClassNotFoundException e) {
            print("[host] no such activity " + target);
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            sb.append(" [page ").append(((WebView) view).getUrl()).append(']');
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                String id = "";
                try {
                    id = view.getResources().getResourceEntryName(view.getId()) + "=";
                } catch (RuntimeException e) {
                    //没有资源名的控件只打印文字
                }
                sb.append(" [").append(id).append(shown).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
