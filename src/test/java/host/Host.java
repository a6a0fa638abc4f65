/*
 * Drives the app under Robolectric the way a device would. start brings up the GameServer and the
 * launcher activity; run parses one text command and either performs a host action (tap, back,
 * grant, deny, result, open, push, screen, wait) or calls a project method by reflection; settle
 * then runs the main looper until nothing changes. Activities live on a stack of Screens, and step
 * launches newly started ones, pops finished ones with their results and feeds billing pages to
 * their bridge. Everything observed goes into the out buffer through print and report, and take
 * hands the buffer back and empties it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.BillingStoreService;
import com.google.firebase.messaging.RemoteMessage;
import com.dranoto.sdk.fcm.PangSdkMessagingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;

/**
 * Does the host's part, as Android would, for the start script and the tests: starts the stand-in
 * server, launches the app's activities in turn, hands results back, answers permission requests
 * and outside screens, and runs the game's calls given as text commands. Each command returns
 * what happened: log lines, activities, dialogs, results and notifications.
 */
public class Host {
    /**
     * findClass searches these packages in order for the class named in a command, so a simple
     * name found in an earlier package wins.
     */
    private static final String[] PACKAGES = {"kr.co.meltazo.escape", "org.cocos2dx.cpp",
            "com.dranoto.sdk", "com.dranoto.sdk.billing", "com.dranoto.sdk.login",
            "com.dranoto.sdk.util", "com.dranoto.sdk.fcm", "com.igaworks.v2.core.util"};
    /** The code of the app and its outside services, whose threads the host waits for. */
    private static final String[] APP_CODE = {"kr.co.meltazo.", "org.cocos2dx.", "com.dranoto.", "com.igaworks.", "standin."};
    /** The framework's own chatter, which the app did not write. */
    private static final List<String> QUIET_TAGS = java.util.Arrays.asList("LifecycleMonitor", "SystemFonts", "OverlayConfig",
            "WindowOnBackDispatcher");
    /**
     * Matches IamPort.onResult(true or false, "...") in a page's text. Group 2 is the quoted
     * string, escaped quotes included, which is later unescaped as JSON.
     */
    private static final Pattern BRIDGE_CALL =
            Pattern.compile("IamPort\\.onResult\\((true|false),\\s*(\"(?:[^\"\\\\]|\\\\.)*\")\\)");

    /** One activity on the stack, with the one that started it for a result, if any. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity requester;
        /**
         * -1 when the activity was not started for a result; step hands back a result only when
         * the code is 0 or above.
         */
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity requester, int requestCode) {
            this.controller = controller;
            this.requester = requester;
            this.requestCode = requestCode;
        }
    }

    /**
     * Public, so tests can reach the server directly.
     */
    public final GameServer server = new GameServer();
    /**
     * Ordered bottom to top; the last element is the activity in front, which top() reads.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Objects made for instance-method calls, one per class, reused by later commands.
     */
    private final Map<Class<?>, Object> instances = new HashMap<>();
    /**
     * Denial count per permission, which decides whether a rationale may still be shown.
     */
    private final Map<String, Integer> denials = new HashMap<>();
    private final StringBuilder out = new StringBuilder();
    /**
     * Requester and intent of an outside screen that awaits an answer. pendingRequester is cleared
     * when the answer is given, while pendingRequest stays.
     */
    private Activity pendingRequester;
    private Intent pendingRequest;
    /**
     * Counts of log lines and server requests already printed, so report prints each one once.
     */
    private int logIndex;
    private int requestIndex;
    /**
     * The dialog printed last, so the same dialog is not printed again on every report.
     */
    private Dialog lastDialog;
    /**
     * Notifications already printed, compared by identity rather than by equals.
     */
    private final Set<Notification> notified = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * URL of the billing page run last, so each page load calls the bridge once.
     */
    private String lastPage;
    /** Whether a loaded billing page runs at once; a test that pays first turns it off. */
    public boolean runPages = true;

    /** Starts the server and the app's launcher activity, and returns what that printed. */
    public String start() throws Exception {
        // The server is started first, so its base URL is known and reachable before the app makes
        // its first request.
        server.start();
        print("stand-in server at " + server.baseUrl());
        // As on a device, external storage is there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = application();
        // Network permissions are granted up front, as install-time permissions are on Android.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        // Android binds the Play Store's billing service; Robolectric needs its binder named.
        shadowOf(app).setComponentNameAndServiceForBindService(BillingStoreService.componentName(), BillingStoreService.binder());
        // WRITE_EXTERNAL_STORAGE gets a permission entry and a group, so the package manager can
        // describe it when the app asks for it.
        addPlatformPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "STORAGE", "storage_internal");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // -1 means there is no requester, so the launcher's finish hands no result back.
        launch(launch, null, -1);
        // settle runs the looper until the launch has quieted, so the returned text covers all
        // startup output.
        settle();
        return take();
    }

    private String take() {
        // Returns the buffer and clears it, so each command's text holds only what happened since
        // the last take.
        String printed = out.toString();
        out.setLength(0);
        return printed;
    }

    /** What the current command printed so far, with the log lines not yet shown. */
    public String pending() {
        // report first adds the log lines, requests, dialogs and notifications that have not been
        // printed yet.
        report();
        return take();
    }

    /** The platform's permission and its group, which Android's package manager knows. */
    private static void addPlatformPermission(String name, String group, String description) throws Exception {
        PermissionGroupInfo groupInfo = new PermissionGroupInfo();
        groupInfo.name = "android.permission-group." + group;
        // The description is the integer of a framework string resource looked up by field name in
        // com.android.internal.R$string; a missing name throws, and start fails.
        groupInfo.descriptionRes = Class.forName("com.android.internal.R$string").getField(description).getInt(null);
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.group = groupInfo.name;
        shadowOf(application().getPackageManager()).addPermissionGroupInfo(groupInfo);
        shadowOf(application().getPackageManager()).addPermissionInfo(info);
    }

    public void stop() {
        // Stops only the server; the activities stay as they were.
        server.stop();
    }

    public static Application application() {
        return (Application) org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** Runs one command line and returns what it printed. */
    public String run(String line) throws Exception {
        // A blank line splits into one empty word and prints nothing; otherwise the first word
        // picks the command.
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) {
            return "";
        }
        try {
            dispatch(words);
        } catch (Exception e) {
            // A mistyped command, or the app's own failure in the call, is printed; the next line is read.
            print("error: " + (e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e));
        }
        // Settles even after an error, because the failing call may already have started work.
        settle();
        return take();
    }

    /** The player leaves the game for the home screen, or comes back to it. */
    public void background(boolean away) throws Exception {
        // Pauses or resumes only the top screen, as leaving for the home screen would; the
        // activity is paused but not stopped.
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1).controller;
        if (away) {
            controller.pause();
        } else {
            controller.resume();
        }
        settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private void dispatch(String[] words) throws Exception {
        switch (words[0]) {
            case "tap":
                // Looked up in the showing dialog first, then in the top activity.
                View view = findView(words[1]);
                if (view == null) {
                    print("no view " + words[1]);
                } else {
                    view.performClick();
                }
                return;
            case "back":
                // A showing dialog takes the back press before the activity, as on a device.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                return;
            case "grant":
            case "deny":
                answerPermissions(words[0].equals("grant"));
                return;
            case "result":
                // Syntax is result CODE key=value...: the numeric code goes to the waiting outside
                // screen with the pairs as string extras, and no pairs gives null data.
                answerOutsideScreen(Integer.parseInt(words[1]), resultData(extras(words, 2)));
                return;
            case "open":
                openNewestNotification();
                return;
            case "push":
                // A fresh messaging service is created for each push, and the key=value pairs
                // build the RemoteMessage.
                PangSdkMessagingService service = Robolectric.buildService(PangSdkMessagingService.class).create().get();
                service.onMessageReceived(new RemoteMessage(extras(words, 1)));
                return;
            case "screen":
                screen(words[1]);
                return;
            case "wait":
                // Advances the main looper's clock by the given number of seconds, running delayed
                // posts that fall due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
                return;
            default:
                call(words);
        }
    }

    private static Map<String, String> extras(String[] words, int from) {
        Map<String, String> map = new HashMap<>();
        for (int i = from; i < words.length; i++) {
            // Each word splits at its first '=', so a=b=c gives key a and value b=c. A word
            // without '=' makes indexOf return -1, and substring then throws, which run prints as
            // an error.
            int eq = words[i].indexOf('=');
            map.put(words[i].substring(0, eq), words[i].substring(eq + 1));
        }
        return map;
    }

    /** {@code Class.method args}: the game's call into the project. */
    private void call(String[] words) throws Exception {
        // words[0] is Class.method; the part before the last dot is looked up in PACKAGES, for
        // example PangSdkHelper.applyLanguage.
        int dot = words[0].lastIndexOf('.');
        Class<?> type = findClass(words[0].substring(0, dot));
        String name = words[0].substring(dot + 1);
        int argCount = words.length - 1;
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            int given = 0;
            // The host fills Activity and interface parameters itself, so only the other
            // parameters count against the words given; for example, (Activity, String, listener
            // interface) takes one word.
            for (Class<?> param : params) {
                if (!Activity.class.isAssignableFrom(param) && !param.isInterface()) given++;
            }
            // The first public method with this name and count wins; overloads with the same count
            // are not told apart.
            if (!method.getName().equals(name) || given != argCount) continue;
            Object[] args = new Object[params.length];
            for (int i = 0, w = 1; i < params.length; i++) {
                // An Activity parameter gets the top activity, an interface gets a logging proxy,
                // and any other type gets the next word, parsed by type.
                args[i] = Activity.class.isAssignableFrom(params[i]) ? top()
                        : params[i].isInterface() ? listener(params[i]) : parse(params[i], words[w++]);
            }
            // Static methods run without a target; instance methods run on the object that
            // instance() keeps for the class.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : instance(type);
            Object result = method.invoke(target, args);
            // Only non-void results are printed; a void call shows only its effects.
            if (method.getReturnType() != void.class) {
                print("returned " + result);
            }
            return;
        }
        print("no method " + words[0] + " with " + argCount + " arguments");
    }

    private Object instance(Class<?> type) throws Exception {
        Object instance = instances.get(type);
        if (instance == null) {
            try {
                // A static getInstance is tried first, so singletons are shared with the app's own
                // callers.
                instance = type.getMethod("getInstance").invoke(null);
            } catch (NoSuchMethodException e) {
                if (View.class.isAssignableFrom(type)) {
                    // A control for a game's layout: made on the screen in front and added to it.
                    instance = type.getConstructor(Context.class).newInstance(top());
                    top().addContentView((View) instance, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    // Any other class needs a no-argument constructor; a private one is allowed
                    // through setAccessible.
                    java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    instance = constructor.newInstance();
                }
            }
            // Cached however it was made, so later calls reach the same object.
            instances.put(type, instance);
        }
        return instance;
    }

    /** A listener the game would pass: it prints each call and answers false, 0 or null. */
    private Object listener(Class<?> type) {
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            print("callback " + type.getSimpleName() + "." + method.getName() + (args == null ? "()" : java.util.Arrays.toString(args)));
            Class<?> result = method.getReturnType();
            // boolean and int returns get false and 0, since null cannot be unboxed into them;
            // every other return type gets null.
            return result == boolean.class ? Boolean.FALSE : result == int.class ? Integer.valueOf(0) : null;
        });
    }

    private static Object parse(Class<?> type, String word) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == double.class) return Double.parseDouble(word);
        if (type == float.class) return Float.parseFloat(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        // Any other type, String included, receives the word unchanged.
        return word;
    }

    private static Class<?> findClass(String simpleName) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + "." + simpleName);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(simpleName);
    }

    private View findView(String idName) {
        int id = idOf(idName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is used only when it holds the id, so views behind it can still be
        // tapped.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return top() == null ? null : top().findViewById(id);
    }

    private static int idOf(String idName) {
        for (Class<?> ids : new Class<?>[]{com.dranoto.sdk.R.id.class, android.R.id.class}) {
            try {
                // The name is tried in the SDK's R.id first, then in android.R.id; an unknown name
                // gives NO_ID, which matches no view.
                return ids.getField(idName).getInt(null);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return View.NO_ID;
    }

    /** Answers the system's permission screen: Android hands the result back as the screen's. */
    private void answerPermissions(boolean grant) {
        // Only an outstanding request whose action is the permission request qualifies; any other
        // outside screen stays waiting.
        if (pendingRequest == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(pendingRequest.getAction())) {
            print("no permission request");
            return;
        }
        String[] permissions = pendingRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so granted entries need no
        // write.
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = permissions[i];
            if (grant) {
                shadowOf(application()).grantPermissions(permission);
            } else {
                // As Android: after the first denial the app may explain; after the second it may not.
                int count = denials.merge(permission, 1, Integer::sum);
                shadowOf(application().getPackageManager()).setShouldShowRequestPermissionRationale(permission, count == 1);
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The answer goes back as an activity result with RESULT_OK, the names and the results,
        // the way the platform reports a permission request.
        answerOutsideScreen(Activity.RESULT_OK, data);
    }

    private static Intent resultData(Map<String, String> extras) {
        // No pairs gives null data, as from a screen that returns no intent.
        if (extras.isEmpty()) {
            return null;
        }
        Intent data = new Intent();
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            data.putExtra(extra.getKey(), extra.getValue());
        }
        return data;
    }

    /** Hands the outside screen's result to the activity that waits for it, through Android's dispatch. */
    private void answerOutsideScreen(int resultCode, Intent data) {
        if (pendingRequester == null) {
            print("no outside screen waits for a result");
            return;
        }
        Activity requester = pendingRequester;
        pendingRequester = null;
        // receiveResult finds the request by its intent, so pendingRequest must be the intent the
        // activity started.
        shadowOf(requester).receiveResult(pendingRequest, resultCode, data);
    }

    /** Starts an activity of the app, or records an outside screen. */
    private void launch(Intent intent, Activity requester, int requestCode) throws Exception {
        // Only an intent with an explicit component naming an Activity class is started here;
        // anything else is treated as an outside screen.
        Class<? extends Activity> type = activityClass(intent);
        if (type == null) {
            print("outside screen: " + intent.toUri(0) + (requestCode >= 0 ? " (waits for result " + requestCode + ")" : ""));
            // Only a screen that waits for a result is remembered, and it replaces any earlier
            // one.
            if (requestCode >= 0) {
                pendingRequester = requester;
                pendingRequest = intent;
            }
            return;
        }
        print("started " + type.getSimpleName());
        if (top() != null) {
            // The screen below is paused, not stopped, before the new one is built.
            stack.get(stack.size() - 1).controller.pause();
        }
        // setup() runs create, start, postCreate, resume and visible, so the new activity is in
        // front when this returns.
        stack.add(new Screen(Robolectric.buildActivity(type, intent).setup(), requester, requestCode));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            // A component whose class is not on the classpath, or is not an Activity, counts as an
            // outside screen.
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            return Activity.class.isAssignableFrom(type) ? (Class<? extends Activity>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Runs the main looper until the app is quiet: background requests are waited for, started
     * activities launched, finished ones closed with their result handed back.
     */
    public void settle() throws Exception {
        // Ends after 300 ms without progress, or after 60 s in all. Each round idles the looper,
        // and a step or a busy background thread resets the quiet timer.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 60000;
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (step() || backgroundWork()) {
                quietSince = System.currentTimeMillis();
            } else {
                // A short sleep lets worker threads make progress without spinning the loop.
                Thread.sleep(10);
            }
        }
        // A final report catches the output of the last idle.
        report();
    }

    /** Whether a thread other than this one runs the app's code or its outside services (requests, downloads, uploads). */
    private static boolean backgroundWork() {
        // Any other thread with a frame from APP_CODE on its stack counts as busy, including a
        // thread that is only blocked waiting inside that code.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                for (String code : APP_CODE) {
                    if (frame.getClassName().startsWith(code)) return true;
                }
            }
        }
        return false;
    }

    private boolean step() throws Exception {
        // Android's record of started activities is one list, read here through the top one.
        ShadowActivity.IntentForResult started = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
        if (started != null) {
            shadowOf(application()).getNextStartedActivity();
            // The top activity is the requester; launch returns at once for outside screens.
            launch(started.intent, top(), started.requestCode);
            return true;
        }
        // Scans from the top down and handles one finished activity per step, so settle loops back
        // after each.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            // Moved through pause, stop and destroy in order, as Android closes a finished
            // activity.
            screen.controller.pause().stop().destroy();
            print("finished " + activity.getClass().getSimpleName());
            // A result goes back only to a screen that was started for a result, through the
            // requester's onActivityResult.
            if (screen.requester != null && screen.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(activity);
                print("result " + shadow.getResultCode() + " to " + screen.requester.getClass().getSimpleName());
                shadowOf(screen.requester).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            // Only when the finished activity was in front does the one now on top resume.
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.resume();
            }
            return true;
        }
        // When nothing was launched or finished, a billing-page run or any new report output still
        // counts as progress.
        return runBillingPage() || report();
    }

    /**
     * There is no JavaScript engine here: for the billing page the WebView loaded, the host
     * fetches it and makes its one call into the page's IamPort bridge.
     */
    private boolean runBillingPage() throws Exception {
        Activity activity = top();
        // Only a top activity whose content view has a WebView as its first child is considered.
        if (activity == null || !(activity.findViewById(android.R.id.content) instanceof ViewGroup)) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.getChildCount() == 0 || !(content.getChildAt(0) instanceof WebView)) {
            return false;
        }
        WebView webView = (WebView) content.getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        Object bridge = shadowOf(webView).getJavascriptInterface("IamPort");
        // Skips when pages are turned off, nothing has loaded, the URL has already run, no IamPort
        // bridge is registered, or the URL is not http(s), such as about:blank.
        if (!runPages || url == null || url.equals(lastPage) || bridge == null || !url.startsWith("http")) {
            return false;
        }
        // Recorded before the fetch, so a failing fetch is not retried for the same URL.
        lastPage = url;
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher call = BRIDGE_CALL.matcher(page);
        if (call.find()) {
            boolean success = Boolean.parseBoolean(call.group(1));
            // Wrapping the quoted match in brackets lets JSONArray unescape it; for example, the
            // matched text "x\"y" becomes x"y.
            String data = new JSONArray("[" + call.group(2) + "]").getString(0);
            print("page " + url + " calls IamPort.onResult(" + success + ", " + data + ")");
            // The bridge's onResult(boolean, String) is called by reflection, the way the page's
            // script would call it.
            bridge.getClass().getMethod("onResult", boolean.class, String.class).invoke(bridge, success, data);
        }
        // A fetched page counts as progress even when it holds no bridge call.
        return true;
    }

    /** Prints new requests, log lines, a newly shown dialog and notifications; true if anything was new. */
    private boolean report() {
        boolean news = false;
        List<GameServer.Recorded> requests = server.requests();
        for (; requestIndex < requests.size(); requestIndex++) {
            // Line breaks and the spaces around them become single spaces, and a request over 400
            // characters is cut, with an ellipsis added.
            String request = requests.get(requestIndex).toString().replaceAll("\\s*\\n\\s*", " ");
            print("server: " + (request.length() > 400 ? request.substring(0, 400) + "..." : request));
            news = true;
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem item = logs.get(logIndex);
            // Lines below DEBUG and lines with framework tags are hidden, but any new log entry
            // still counts as news.
            if (item.type >= Log.DEBUG && !QUIET_TAGS.contains(item.tag)) {
                print("log " + item.tag + ": " + item.msg);
            }
            news = true;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that differs from the one printed last is reported.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            print("dialog: " + texts(dialog.getWindow().getDecorView()));
            news = true;
        }
        List<StatusBarNotification> posted = new ArrayList<>();
        for (StatusBarNotification active : shadowOf(notificationManager()).getActiveNotifications()) {
            // Set.add returns false for a notification already printed, so each one is printed
            // once.
            if (notified.add(active.getNotification())) posted.add(active);
        }
        // New notifications are printed in posting order, oldest first.
        posted.sort(java.util.Comparator.comparingLong(StatusBarNotification::getPostTime));
        for (StatusBarNotification active : posted) {
            Notification notification = active.getNotification();
            print("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " channel " + notification.getChannelId()
                    + (notification.contentIntent == null ? "" : " opens " + shadowOf(notification.contentIntent).getSavedIntent().toUri(0)));
            news = true;
        }
        return news;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) application().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The player taps the newest notification: Android sends its tap intent and, if so flagged, removes it. */
    private void openNewestNotification() throws Exception {
        StatusBarNotification newest = null;
        for (StatusBarNotification active : shadowOf(notificationManager()).getActiveNotifications()) {
            // With >=, a later entry that has the same post time wins the tie.
            if (newest == null || active.getPostTime() >= newest.getPostTime()) newest = active;
        }
        if (newest == null || newest.getNotification().contentIntent == null) {
            print("no notification to open");
            return;
        }
        // send() fires the PendingIntent; step picks up the activity it starts during the settle
        // that follows.
        newest.getNotification().contentIntent.send();
        // Auto-cancel notifications are removed by hand after the tap.
        if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            notificationManager().cancel(newest.getTag(), newest.getId());
        }
    }

    /** The ids and texts of the visible views, in order. */
    public static String texts(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only positive ids whose top byte is 0x7f are looked up by entry name; a view with any
        // other id is left unnamed.
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        // A TextView with text prints [name: text] or [text], and any other named view prints
        // [name]; for example, a view save with text OK gives [save: OK].
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(name == null ? "" : name + ": ").append(((TextView) view).getText()).append(']');
        } else if (name != null) {
            text.append(" [").append(name).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Prints the texts of the screen and its dialog and saves both, the dialog on top, as a PNG. */
    private void screen(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        print("screen " + top().getClass().getSimpleName() + ":" + texts(decor));
        // At least 1×1, since createBitmap refuses zero sizes, which a view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            print("dialog:" + texts(dialogView));
            // The dialog is measured to fit within the bitmap, then drawn centred over the screen.
            int width = View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.AT_MOST);
            int height = View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST);
            dialogView.measure(width, height);
            dialogView.layout(0, 0, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
            // For example, a 300×200 dialog on a 1080×1920 bitmap is drawn at (390, 860).
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream png = new FileOutputStream(new File(file))) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        print("saved " + file);
    }

    private void print(String line) {
        // Only appends to the buffer; nothing reaches the console until take hands the text to the
        // caller.
        out.append(line).append('\n');
    }
}
