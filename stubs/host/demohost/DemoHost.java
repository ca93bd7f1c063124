// Stand-in for the Android host: runs the demo game (com.sdk.main.MainActivity) in Robolectric against the backend
// stand-in, playing the steps given in the system property "steps" (README, "Start"). It does the host's part only:
// it creates, starts and resumes the activity, taps and types as a user would, starts the activities the app asks
// for, and prints every toast and every dialog or activity that opens, with its texts. It also shows the windows the
// app adds itself (the floating ball and its menu) and, as the WebView's browser, the pages the app opens: their
// buttons call the page bridge the app gave the WebView, or post the page's form.
// With the system property "activity" it starts that activity instead, e.g. the H5 shell com.client.GameClientActivity;
// as the web engine it plays the page's calls of the bridge (step "js:a5={...}") and prints each URL the page loads.
package demohost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.sdk.GameClientSDK;
import com.quavedor.util.ResourceUtil;
import com.sdk.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    private final Set<View> seenWindows = new LinkedHashSet<>();
    /** what the user typed into the fields of the page on top, by field name */
    private final Map<String, String> pageFields = new HashMap<>();
    private String copied;
    private int seenToasts;
    private String seenPage;
    /** Every line printed so far. */
    public final List<String> log = new ArrayList<>();

    /** Thrown instead of ending the JVM when the game calls System.exit. */
    public static class ExitCalled extends SecurityException {
    }

    /** From now on the game's System.exit throws {@link ExitCalled} instead of ending the JVM. */
    public static void trapExit() {
        // On Android System.exit ends the process. Here it throws ExitCalled, a RuntimeException,
        // so a game that catches RuntimeException or Exception swallows it and play goes on.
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
        AndroidKeyStoreStandIn.install();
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
        if (step.equals("ball")) {
            List<View> windows = floatingWindows();
            if (windows.isEmpty()) {
                print("[host] no floating ball");
            } else {
                windows.get(0).performClick();
            }
            return;
        }
        // a game button's name taps the game's button, unless the window on top has a view of that name
        boolean game = BUTTONS.containsKey(step) && topWindow().findViewById(ResourceUtil.getId(top, step)) == null;
        String name = game ? BUTTONS.get(step) : step.split("=", 2)[0];
        View root = game ? activities.get(0).getWindow().getDecorView() : topWindow();
        int id = ResourceUtil.getId(top, name);
        //系统对话框的按钮（button1 …）在 android 包中
        View view = root.findViewById(id != 0 ? id : top.getResources().getIdentifier(name, "id", "android"));
        for (View window : floatingWindows()) {
            view = view != null ? view : findImage(window, name);
        }
        if (view == null && pageStep(root, step, name)) {
            return;
        }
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
                // Android runs bridge calls on a thread of its own, and only for methods marked
                // @JavascriptInterface. Here any public method runs, on the calling thread.
                GameClientSDK.class.getMethod(parts[0]).invoke(GameClientSDK.getInstance());
            } else {
                GameClientSDK.class.getMethod(parts[0], String.class).invoke(GameClientSDK.getInstance(), parts[1]);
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
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        while (seenToasts < toasts.size()) { //几个 toast 可能在同一轮里出现
            print("[toast] " + ReflectionHelpers.getField(Shadow.extract(toasts.get(seenToasts++)), "text"));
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
        for (View window : floatingWindows()) {
            if (seenWindows.add(window)) {
                print("[window] " + texts(window));
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip != null && !clip.getItemAt(0).coerceToText(app).toString().equals(copied)) {
            copied = clip.getItemAt(0).coerceToText(app).toString();
            print("[clipboard] " + copied);
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            start(intent);
        }
        for (Activity activity : new ArrayList<>(activities)) {
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                start(intent);
            }
        }
        for (Activity done : new ArrayList<>(activities)) { //结束的 activity 离开栈，如启动器启动游戏后
            // The first activity never leaves the list, even when it is finishing, unlike Android,
            // which closes it too.
            if (activities.size() > 1 && done.isFinishing()) {
                boolean top = done == activities.get(activities.size() - 1);
                activities.remove(done);
                finished(done);
                if (top) {
                    // Android hands a result only to the activity that asked for it with
                    // startActivityForResult. Here the activity now on top gets it.
                    shadowOf(activities.get(activities.size() - 1)).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
            }
        }
    }

    private void start(Intent intent) {
        String target = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        print("[activity] start " + (target != null ? target : intent.toString()));
        // Implicit intents and classes outside com. are only printed. Android would start whatever
        // activity the intent resolves to.
        if (target == null || !target.startsWith("com.")) {
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // The first activity is never cleared, so clearing to it adds a second instance on
            // top. Android would finish that activity and create it again.
            for (int i = activities.size() - 1; i > 0; i--) {
                if (activities.get(i).getClass().getName().equals(target)) {
                    while (activities.size() > i) {
                        Activity cleared = activities.remove(activities.size() - 1);
                        cleared.finish();
                        finished(cleared);
                    }
                    break;
                }
            }
        }
        try {
            Activity activity = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).setup().get();
            activities.add(activity);
            print("[activity] " + target + ": " + texts(activity.getWindow().getDecorView()));
        } catch (ClassNotFoundException e) {
            print("[host] no such activity " + target);
        }
    }

    /** Android closes the windows a finished activity leaves open. */
    private void finished(Activity done) {
        print("[activity] " + done.getClass().getName() + " finishes");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (owner == done && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /** The windows the app added itself through WindowManager (not an activity's or a dialog's). */
    private List<View> floatingWindows() {
        List<View> windows = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activities.get(0).getWindowManager())).getViews()) {
            if (!view.getClass().getName().contains("DecorView")) {
                windows.add(view);
            }
        }
        return windows;
    }

    private static String drawableName(ImageView image) {
        Drawable drawable = image.getDrawable();
        int id = drawable == null ? 0 : ((ShadowDrawable) Shadow.extract(drawable)).getCreatedFromResId();
        return id == 0 ? "image" : image.getResources().getResourceEntryName(id);
    }

    private static View findImage(View view, String drawable) {
        if (view instanceof ImageView && view.isClickable() && drawableName((ImageView) view).equals(drawable)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findImage(((ViewGroup) view).getChildAt(i), drawable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView findWebView(View view) {
        for (int i = 0; view instanceof ViewGroup && !(view instanceof WebView) && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView && view.getVisibility() == View.VISIBLE ? (WebView) view : null;
    }

    /** GETs the page, or POSTs {@code form} to it; "" when it cannot be had. */
    private static String fetch(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (form != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    /** The page's text, then its buttons as [id=label] and its fields as [name=placeholder]. */
    private static String page(String html) {
        StringBuilder sb = new StringBuilder(": ").append(html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append(']');
        Matcher button = Pattern.compile("<button id=\"(\\w+)\"[^>]*>([^<]*)<").matcher(html);
        while (button.find()) {
            sb.append(" [").append(button.group(1)).append('=').append(button.group(2)).append(']');
        }
        Matcher field = Pattern.compile("<input name=\"(\\w+)\" placeholder=\"([^\"]*)\"").matcher(html);
        while (field.find()) {
            sb.append(" [").append(field.group(1)).append('=').append(field.group(2)).append(']');
        }
        return sb.toString();
    }

    /**
     * The browser's part for a page in the window: types into its field, or taps its button, which calls the page
     * bridge its onclick names or posts the page's form. False when the page has no such field or button.
     */
    private boolean pageStep(View root, String step, String name) {
        WebView web = findWebView(root);
        // The page is fetched again from its URL at each step, not read from what the WebView
        // shows.
        String html = web == null || web.getUrl() == null ? "" : fetch(web.getUrl(), null);
        if (step.contains("=") && html.contains("name=\"" + name + "\"")) {
            pageFields.put(name, step.substring(name.length() + 1));
            return true;
        }
        Matcher button = Pattern.compile("<button id=\"" + name + "\"([^>]*)>").matcher(html);
        if (step.contains("=") || !button.find()) {
            return false;
        }
        Matcher call = Pattern.compile("onclick=\"(\\w+)\\.(\\w+)\\(([^)]*)\\)\"").matcher(button.group(1));
        Matcher action = Pattern.compile("<form action=\"([^\"]*)\"").matcher(html);
        try {
            if (call.find()) {
                Object bridge = shadowOf(web).getJavascriptInterface(call.group(1));
                String[] args = call.group(3).isEmpty() ? new String[0] : call.group(3).replace("'", "").split(",");
                // As in callBridge, every public method with that name and argument count runs,
                // inherited ones included, and each argument is passed as a String.
                for (Method method : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
                    if (method.getName().equals(call.group(2)) && method.getParameterCount() == args.length) {
                        method.invoke(bridge, (Object[]) args);
                    }
                }
                if (bridge == null) {
                    print("[page] " + call.group(1) + " is not defined");
                }
            } else if (action.find()) {
                StringBuilder form = new StringBuilder();
                Matcher input = Pattern.compile("<input[^>]*name=\"(\\w+)\"[^>]*>").matcher(html);
                while (input.find()) {
                    Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(input.group());
                    String typed = pageFields.getOrDefault(input.group(1), value.find() ? value.group(1) : "");
                    form.append(form.length() > 0 ? "&" : "").append(input.group(1)).append('=').append(URLEncoder.encode(typed, StandardCharsets.UTF_8));
                }
                // A browser would load the reply in the WebView. Here it is only printed, and the
                // WebView stays on its URL.
                print("[page" + page(fetch(new URL(new URL(web.getUrl()), action.group(1)).toString(), form.toString())));
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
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
            String url = ((WebView) view).getUrl();
            sb.append(" [page ").append(url).append(url == null ? "]" : page(fetch(url, null)));
        }
        if (view instanceof ImageView && view.isClickable()) {
            sb.append(" [").append(view.getId() == View.NO_ID ? drawableName((ImageView) view)
                    : view.getResources().getResourceEntryName(view.getId())).append(']');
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
