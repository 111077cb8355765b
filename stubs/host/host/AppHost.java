// The host behind stubs/run-app: runs the app under Robolectric as a phone would. Robolectric creates the
// Application from the manifest; this starts the manifest's launcher activity, does the steps read from the
// file named by -Drun.steps.file (one a line) and after the start and each step prints the resumed activity,
// the texts on screen and in dialogs, toasts, new notifications and the intents sent to other apps, and
// writes a PNG of the screen into -Drun.out. It plays the phone's part only (activity stack, services,
// clock, location, permissions, push delivery, notification taps); the app's own classes do the rest.
// Not a test: the name keeps surefire's default includes from picking it up.

package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static final String FCM_ACTION = "com.google.firebase.MESSAGING_EVENT";
    private static final String FCM_SERVICE = "com.zalletra.app.fcm.MyFirebaseMessagingService";
    private static final long SETTLE_CAP_MS = 20000;
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String REQUEST_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** One activity of the back stack. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Intent intent;
        final int requestCode;
        boolean resumed = true;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<ComponentName, Integer> serviceStartIds = new HashMap<>();
    private final List<String> sent = new ArrayList<>();
    private final List<String> prompts = new ArrayList<>();
    private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Object> permissionRequestsAnswered = Collections.newSetFromMap(new IdentityHashMap<>());
    private final AtomicReference<Throwable> crash = new AtomicReference<>();
    private Application app;
    private ShadowApplication shadowApp;
    private File out;
    private int toastsSeen;
    private Canvas frame;
    private boolean background;

    @Test
    public void run() throws Exception {
        init();
        List<String> steps = new ArrayList<>();
        String stepsFile = System.getProperty("run.steps.file");
        if (stepsFile != null) {
            for (String line : Files.readAllLines(new File(stepsFile).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) steps.add(line.trim());
            }
        }
        System.out.println("host: package " + app.getPackageName() + ", graphics "
                + ConfigurationRegistry.get(GraphicsMode.Mode.class) + ", screen "
                + screen().widthPixels + "x" + screen().heightPixels);

        Intent launch = launchIntent();
        int i = 0;
        for (; i < steps.size() && steps.get(i).startsWith("extra:"); i++) putExtra(launch, steps.get(i).substring(6));
        int n = 0;
        runStep(n++, "start", () -> open(launch, -1));
        for (; i < steps.size(); i++) {
            String step = steps.get(i);
            runStep(n++, step, () -> doStep(step));
        }
    }

    private void init() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        out = new File(System.getProperty("run.out", "target/run-app"));
        out.mkdirs();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("uncaught in thread " + thread.getName() + ": " + e);
            crash.compareAndSet(null, e);
        });
        ShadowAlarmManager.setAutoSchedule(true);
        // a spinner tells its listener of a selection with the selected view, as a phone does (not with null)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // A phone has an accelerometer and a compass.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Its own apps: a browser, a dialer, a mail app, the Play Store and Google Maps (no ride apps) take their links.
        otherApp("com.android.chrome", view(null, "http", "https"));
        otherApp("com.android.dialer", view(null, "tel"));
        otherApp("com.google.android.gm", view(null, "mailto"));
        otherApp("com.android.vending", view(null, "market"));
        otherApp("com.google.android.apps.maps", view(null, "geo"), view("www.google.com", "https"), view("maps.google.com", "http", "https"));
        // Its media player plays any file (for ten seconds).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    private void otherApp(String pkg, IntentFilter... filters) {
        ComponentName name = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        for (IntentFilter filter : filters) shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    private static IntentFilter view(String host, String... schemes) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        if (host != null) filter.addDataAuthority(host, null);
        return filter;
    }

    // ---- the same phone for the project's tests (no report, no PNG) ----

    /** Starts the launcher activity with the extras (KEY=VALUE, as extra: takes them) and lets the app settle. */
    public AppHost launch(String... extras) throws Exception {
        init();
        Intent launch = launchIntent();
        for (String extra : extras) putExtra(launch, extra);
        open(launch, -1);
        settle();
        checkCrash();
        return this;
    }

    /** Does one step as run-app writes it (tap:TEXT, back, wait:S, grant:P ...) and lets the app settle. */
    public AppHost step(String step) throws Exception {
        doStep(step);
        settle();
        checkCrash();
        return this;
    }

    /** The activity on top, or null when none is open. */
    public Activity activity() {
        Entry entry = top();
        return entry == null ? null : entry.activity;
    }

    /** The lines run-app prints for each shown window (screen first, then dialogs and popups). */
    public List<String> shown() {
        List<String> lines = new ArrayList<>();
        List<View> windows = windows();
        for (int k = windows.size() - 1; k >= 0; k--) texts(windows.get(k), lines);
        return lines;
    }

    /** Intents sent to other apps since the last call. */
    public List<String> sentIntents() {
        List<String> copy = new ArrayList<>(sent);
        sent.clear();
        return copy;
    }

    private interface StepAction {
        void run() throws Exception;
    }

    private void runStep(int n, String step, StepAction action) {
        System.out.println();
        System.out.println("=== [" + n + "] " + step);
        Throwable failure = null;
        try {
            action.run();
            settle();
        } catch (InvocationTargetException e) {
            failure = e.getCause();
        } catch (Throwable e) {
            failure = e;
        }
        if (failure == null) failure = crash.get();
        if (failure instanceof StepError) {
            System.out.println("step failed: " + failure.getMessage());
        } else if (failure != null) {
            System.out.println("app crashed:");
            StringWriter trace = new StringWriter();
            failure.printStackTrace(new PrintWriter(trace));
            System.out.print(trace);
        }
        try {
            report(n, step);
        } catch (Throwable e) {
            System.out.println("(report failed: " + e + ")");
            if (failure == null) failure = e;
        }
        if (failure != null) {
            // Printed above; the run ends here as the app would (surefire gets only the one-line reason).
            AssertionError end = new AssertionError((failure instanceof StepError ? "step failed" : "app crashed")
                    + " at [" + n + "] " + step + ": " + (failure instanceof StepError ? failure.getMessage() : failure));
            end.setStackTrace(new StackTraceElement[0]);
            throw end;
        }
    }

    /** A step that can't be done as written (no such view, bad syntax): reported without a stack trace. */
    private static final class StepError extends RuntimeException {
        StepError(String message) {
            super(message);
        }
    }

    // ---- steps ----

    private void doStep(String step) throws Exception {
        int colon = step.indexOf(':');
        String kind = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (kind) {
            case "tap":
                tap(arg);
                break;
            case "type": {
                int eq = arg.indexOf('=');
                if (eq < 0) throw new StepError("type needs @id/NAME=TEXT or LABEL=TEXT");
                View view = arg.startsWith("@") ? find(arg.substring(0, eq)) : fieldAfter(arg.substring(0, eq));
                if (!(view instanceof TextView)) throw new StepError(arg.substring(0, eq) + " is not a text field");
                view.requestFocus();
                ((TextView) view).setText(arg.substring(eq + 1));
                if (view instanceof EditText) ((EditText) view).setSelection(((EditText) view).getText().length());
                break;
            }
            case "back":
                back();
                break;
            case "scroll":
                scroll(arg);
                break;
            case "touch":
                touch(arg);
                break;
            case "wait":
                waitFor((long) (Double.parseDouble(arg) * 1000));
                break;
            case "location":
                location(arg);
                break;
            case "grant":
                grant(arg);
                break;
            case "push":
                push(arg);
                break;
            case "notification":
                tapNotification();
                break;
            case "extra":
                throw new StepError("extra: steps go before all others (they fill the launch intent)");
            default:
                throw new StepError("unknown step " + step);
        }
    }

    private void putExtra(Intent intent, String arg) {
        int eq = arg.indexOf('=');
        if (eq < 0) throw new StepError("extra needs KEY=VALUE");
        String key = arg.substring(0, eq);
        String value = arg.substring(eq + 1);
        if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
        else if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
        else if (value.startsWith("long:")) intent.putExtra(key, Long.parseLong(value.substring(5)));
        else intent.putExtra(key, value);
    }

    private void tap(String target) {
        View view = target.startsWith("@") ? find(target)
                : target.startsWith("field:") ? fieldAfter(target.substring(6)) : findByText(target);
        // The touch lands on the view; the innermost clickable view under it, or the list holding it, takes it.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
        if (!(view instanceof ViewGroup) && !view.isClickable() && touch(view, MotionEvent.ACTION_DOWN)) {
            touch(view, MotionEvent.ACTION_UP); // the view's own touch listener took the touch (a triple tap counts taps)
            return;
        }
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            View over = parent instanceof ViewGroup ? clickableOver((ViewGroup) parent, v, x, y) : null;
            if (over != null) { // a clickable sibling drawn over it (a selector overlay, a list's header) is hit first
                v = over;
                parent = v.getParent();
            }
            if (v.isClickable() || v.isLongClickable()) {
                if (!v.isEnabled()) {
                    System.out.println("(tapped a disabled view)");
                    return;
                }
                // As on a phone, a touch first gives the focus to a view that takes it in touch mode.
                if (v.isFocusableInTouchMode() && !v.isFocused() && v.requestFocus()) return;
                if (v.isClickable()) {
                    // performClick runs the click listener without any MotionEvent, so an
                    // OnTouchListener or a parent's onInterceptTouchEvent never sees this tap. On
                    // a phone, the tap reaches them first.
                    v.performClick();
                    return;
                }
            }
            if (parent instanceof AdapterView && !(parent instanceof Spinner)) { // a spinner opens on a tap
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        System.out.println("(nothing clickable there)");
    }

    /** A finger's tap at X,Y (pixels of the PNG) on the topmost window, for what has no view of its own (map markers). */
    private void touch(String arg) {
        String[] xy = arg.split(",");
        if (xy.length != 2) throw new StepError("touch needs X,Y");
        View window = windows().get(0);
        int[] at = new int[2];
        window.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action,
                    Float.parseFloat(xy[0].trim()) - at[0], Float.parseFloat(xy[1].trim()) - at[1], 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Swipes up the first view that can scroll down (or @id/NAME) by three quarters of its height. */
    private void scroll(String target) {
        View view = target.isEmpty() ? null : find(target);
        for (Iterator<View> w = windows().iterator(); view == null && w.hasNext(); ) view = scrollable(w.next());
        if (view == null) throw new StepError("nothing on screen scrolls down");
        // A swipe is a touch: the window enters touch mode, as the phone's window manager tells it (a list
        // drops its selection, which its next layout would scroll back to).
        Object root = ReflectionHelpers.callInstanceMethod(view, "getViewRootImpl");
        if (root != null) ReflectionHelpers.callInstanceMethod(root, "touchModeChanged", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ShadowLooper.idleMainLooper();
        int by = view.getHeight() * 3 / 4;
        // The view moves the whole distance at once, with no touch events and no fling, unlike a
        // finger's swipe on a phone.
        if (view instanceof AbsListView) ((AbsListView) view).scrollListBy(by);
        else view.scrollBy(0, by);
    }

    private View scrollable(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.canScrollVertically(1)) return view;
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                View found = scrollable(((ViewGroup) view).getChildAt(k));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        boolean used = view.dispatchTouchEvent(event);
        event.recycle();
        return used;
    }

    private static View clickableOver(ViewGroup group, View child, int x, int y) {
        for (int k = group.getChildCount() - 1; k > group.indexOfChild(child); k--) {
            View hit = taker(group.getChildAt(k), x, y);
            if (hit != null) return hit;
        }
        return null;
    }

    /** The innermost view under (x, y) that takes a touch: a clickable one or a list row. */
    private static View taker(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || x >= at[0] + view.getWidth()
                || y < at[1] || y >= at[1] + view.getHeight()) return null;
        if (view instanceof ViewGroup) {
            for (int k = ((ViewGroup) view).getChildCount() - 1; k >= 0; k--) {
                View hit = taker(((ViewGroup) view).getChildAt(k), x, y);
                if (hit != null) return hit;
            }
        }
        return view.isClickable() || view.getParent() instanceof AdapterView ? view : null;
    }

    private void back() {
        List<View> windows = windows();
        if (windows.isEmpty()) throw new StepError("no window is shown");
        View top = windows.get(0);
        Map<View, Dialog> dialogs = dialogs();
        if (dialogs.containsKey(top)) {
            dialogs.get(top).onBackPressed();
            return;
        }
        PopupWindow popup = shadowApp.getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null
                && popup.getContentView().getRootView() == top) {
            popup.dismiss();
            return;
        }
        Entry entry = top();
        entry.activity.onBackPressed();
        if (shadowOf(entry.activity).isTaskMovedToBack() && !entry.activity.isFinishing()) {
            System.out.println("(the app went to the background)");
            pause(entry);
            stop(entry);
            background = true;
        }
    }

    private void waitFor(long millis) throws Exception {
        // Real time and the main looper's clock run together, so timers of either kind come due.
        long startReal = System.nanoTime();
        long startClock = SystemClock.uptimeMillis();
        while (true) {
            long elapsed = Math.min(millis, (System.nanoTime() - startReal) / 1000000);
            long lag = startClock + elapsed - SystemClock.uptimeMillis();
            if (lag > 0) ShadowLooper.idleMainLooper(lag, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawFrame();
            fireDueWallClockAlarms();
            follow();
            checkCrash();
            if (elapsed >= millis) break;
            Thread.sleep(10);
        }
    }

    /** Draws the windows as the phone's frames do: views that move in draw() (a pager's smooth scroll) need it. */
    private void drawFrame() {
        if (frame == null) frame = new Canvas(Bitmap.createBitmap(screen().widthPixels, screen().heightPixels, Bitmap.Config.ARGB_8888));
        for (View window : windows()) if (window.getWidth() > 0 && window.getHeight() > 0) window.draw(frame);
    }

    /** Robolectric's auto-schedule counts every trigger time on elapsedRealtime, so RTC alarms are fired here. */
    private void fireDueWallClockAlarms() {
        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            boolean rtc = a.type == android.app.AlarmManager.RTC || a.type == android.app.AlarmManager.RTC_WAKEUP;
            if (rtc && a.triggerAtTime <= System.currentTimeMillis()) alarms.fireAlarm(a);
        }
    }

    private void location(String arg) {
        String[] parts = arg.split(",");
        if (parts.length != 2) throw new StepError("location needs LAT,LNG");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setLocationEnabled(true);
        // Both providers get the same point at the same moment, with fixed accuracies of 5 and 30
        // metres, unlike a phone, where each provider reports its own fixes.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadow.setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setAccuracy(LocationManager.GPS_PROVIDER.equals(provider) ? 5 : 30);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadow.setLastKnownLocation(provider, location);
            shadow.simulateLocation(location);
        }
    }

    private void grant(String arg) {
        String permission = arg.contains(".") ? arg : "android.permission." + arg;
        shadowApp.grantPermissions(permission);
        // A prompt the resumed activity is showing for it is answered as the user would.
        Entry entry = top();
        if (entry == null) return;
        ShadowActivity.PermissionsRequest request = shadowOf(entry.activity).getLastRequestedPermission();
        if (request == null || permissionRequestsAnswered.contains(request)) return;
        String[] permissions = request.requestedPermissions;
        if (!java.util.Arrays.asList(permissions).contains(permission)) return;
        permissionRequestsAnswered.add(request);
        int[] results = new int[permissions.length];
        for (int k = 0; k < permissions.length; k++) results[k] = app.checkSelfPermission(permissions[k]);
        entry.activity.onRequestPermissionsResult(request.requestCode, permissions, results);
    }

    private void push(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        Map<String, String> data = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, String.valueOf(object.get(key)));
        }
        String serviceClass = FCM_SERVICE;
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(new Intent(FCM_ACTION).setPackage(app.getPackageName()), 0);
        if (!found.isEmpty()) serviceClass = found.get(0).serviceInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(serviceClass);
        ServiceController<? extends Service> controller = Robolectric.buildService(type, new Intent(FCM_ACTION)).create();
        Service service = controller.get();
        Class<?> remoteMessage = Class.forName("com.google.firebase.messaging.RemoteMessage");
        Object message = remoteMessage.getConstructor(Map.class).newInstance(data);
        Method onMessageReceived = type.getMethod("onMessageReceived", remoteMessage);
        // Messages arrive on a worker thread of the messaging service.
        Thread worker = new Thread(() -> {
            try {
                onMessageReceived.invoke(service, message);
            } catch (InvocationTargetException e) {
                crash.compareAndSet(null, e.getCause());
            } catch (Exception e) {
                crash.compareAndSet(null, e);
            }
        }, "push-message");
        worker.start();
        long deadline = System.currentTimeMillis() + SETTLE_CAP_MS;
        while (worker.isAlive() && System.currentTimeMillis() < deadline) {
            follow();
            worker.join(5);
        }
        controller.destroy();
    }

    private void tapNotification() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification newest = null;
        for (StatusBarNotification sbn : shadowOf(manager).getActiveNotifications()) {
            if (newest == null || sbn.getPostTime() >= newest.getPostTime()) newest = sbn;
        }
        if (newest == null) throw new StepError("no notification is shown");
        Notification notification = newest.getNotification();
        System.out.println("(tapping notification " + describe(notification) + ")");
        if (notification.contentIntent == null) throw new StepError("the notification has no content intent");
        notification.contentIntent.send();
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(newest.getTag(), newest.getId());
    }

    // ---- the phone's part: looper, activity stack, services ----

    /** Runs what is due on the main looper and follows started/finished activities and services until still. */
    private void follow() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowLooper.idleMainLooper();
            for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
                startService(intent);
                changed = true;
            }
            for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null; ) {
                ServiceController<? extends Service> controller = services.remove(intent.getComponent());
                if (controller != null) controller.destroy();
                changed = true;
            }
            for (Iterator<Map.Entry<ComponentName, ServiceController<? extends Service>>> it = services.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<ComponentName, ServiceController<? extends Service>> e = it.next();
                org.robolectric.shadows.ShadowService shadow = shadowOf(e.getValue().get());
                if (shadow.isStoppedBySelf() && (shadow.getStopSelfId() <= 0 || shadow.getStopSelfId() >= serviceStartIds.get(e.getKey()))) {
                    it.remove();
                    e.getValue().destroy();
                    changed = true;
                }
            }
            // Robolectric keeps the started intents newest last, the plain and for-result lists side by side.
            List<Intent> started = new ArrayList<>();
            List<Integer> codes = new ArrayList<>();
            for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
                ShadowActivity.IntentForResult forResult = shadowApp.getNextStartedActivityForResult();
                started.add(0, intent);
                codes.add(0, forResult != null && forResult.intent == intent ? forResult.requestCode : -1);
            }
            for (int k = 0; k < started.size(); k++) {
                open(started.get(k), codes.get(k));
                changed = true;
            }
            for (int k = stack.size() - 1; k >= 0; k--) {
                if (k < stack.size() && stack.get(k).activity.isFinishing()) {
                    close(k);
                    changed = true;
                }
            }
        }
    }

    private void open(Intent intent, int requestCode) throws Exception {
        if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // The system's permission prompt: answered by a grant: step.
            prompts.add(java.util.Arrays.toString(intent.getStringArrayExtra(REQUEST_PERMISSIONS_NAMES)));
            return;
        }
        ComponentName component = ownActivity(intent);
        if (component == null) {
            sent.add(describe(intent));
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        intent.setComponent(component);
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) finishQuietly(stack.remove(stack.size() - 1));
        } else {
            // A singleInstance activity takes neither branch here and is stacked as a new instance
            // each time, unlike Android, which keeps one instance of it alone in its own task.
            int launchMode = launchMode(component);
            boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
            boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
            int existing = -1;
            for (int k = stack.size() - 1; k >= 0 && existing < 0; k--) {
                if (stack.get(k).activity.getClass() == type) existing = k;
            }
            if (clearTop && existing >= 0) {
                while (stack.size() > existing + 1) finishQuietly(stack.remove(stack.size() - 1));
                if (!singleTop && launchMode == ActivityInfo.LAUNCH_MULTIPLE) finishQuietly(stack.remove(existing));
            }
            Entry top = top();
            if (top != null && top.activity.getClass() == type && (singleTop || clearTop)) {
                pause(top);
                top.controller.newIntent(intent);
                resume(top);
                background = false;
                return;
            }
        }
        Entry caller = top();
        if (caller != null) pause(caller);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (requestCode >= 0 && caller != null) shadowOf(controller.get()).setCallingActivity(caller.activity.getComponentName());
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
        controller.setup();
        stack.add(new Entry(controller, intent, requestCode));
        background = false;
        if (caller != null) stop(caller);
    }

    private void close(int index) {
        Entry entry = stack.remove(index);
        boolean wasTop = index == stack.size();
        pause(entry);
        if (wasTop && !stack.isEmpty() && !background) {
            Entry caller = top();
            if (caller.stopped) {
                caller.controller.restart();
                caller.stopped = false;
            }
            if (entry.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(entry.activity);
                shadowOf(caller.activity).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            resume(caller);
        }
        stop(entry);
        entry.controller.destroy();
        if (!stack.isEmpty()) shadowOf(stack.get(0).activity).setIsTaskRoot(true);
    }

    private void finishQuietly(Entry entry) {
        entry.activity.finish();
        pause(entry);
        stop(entry);
        entry.controller.destroy();
    }

    private void pause(Entry entry) {
        if (entry.resumed) entry.controller.pause();
        entry.resumed = false;
    }

    private void stop(Entry entry) {
        // State is saved just before onStop, as Android did below API level 28; from 28 on, a
        // phone calls onSaveInstanceState after onStop.
        if (!entry.stopped) entry.controller.saveInstanceState(new Bundle()).stop();
        entry.stopped = true;
    }

    private void resume(Entry entry) {
        if (entry.stopped) entry.controller.restart();
        entry.stopped = false;
        if (!entry.resumed) entry.controller.resume().topActivityResumed(true);
        entry.resumed = true;
    }

    private void startService(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info != null && app.getPackageName().equals(info.serviceInfo.packageName)) {
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
        }
        if (component == null || !isOwnClass(component.getClassName(), Service.class)) {
            sent.add("service " + describe(intent));
            return;
        }
        ServiceController<? extends Service> controller = services.get(component);
        if (controller == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
            controller = Robolectric.buildService(type, intent).create();
            services.put(component, controller);
        }
        int startId = serviceStartIds.getOrDefault(component, 0) + 1;
        serviceStartIds.put(component, startId);
        controller.withIntent(intent).startCommand(0, startId);
    }

    /** This app's activity for the intent, or null when it goes to another app. */
    private ComponentName ownActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null || !app.getPackageName().equals(info.activityInfo.packageName)) return null;
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return isOwnClass(component.getClassName(), Activity.class) ? component : null;
    }

    private boolean isOwnClass(String name, Class<?> kind) {
        try {
            return kind.isAssignableFrom(Class.forName(name));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private int launchMode(ComponentName component) {
        try {
            return app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private Intent launchIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new StepError("the manifest names no MAIN/LAUNCHER activity");
        ActivityInfo info = found.get(0).activityInfo;
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(info.packageName, info.targetActivity != null ? info.targetActivity : info.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Waits, without moving the clock, until the main looper and the app's own threads are still. */
    private void settle() throws Exception {
        long deadline = System.currentTimeMillis() + SETTLE_CAP_MS;
        int quiet = 0;
        while (quiet < 3) {
            follow();
            checkCrash();
            List<String> busy = busyThreads();
            if (busy.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
                if (System.currentTimeMillis() > deadline) {
                    System.out.println("(still busy after " + SETTLE_CAP_MS / 1000 + "s: " + busy + ")");
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    /** The app's threads (started from the app's class loader) that are running or sleeping. */
    private List<String> busyThreads() {
        List<String> busy = new ArrayList<>();
        ClassLoader loader = AppHost.class.getClassLoader();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == Thread.currentThread() || t.getContextClassLoader() != loader) continue;
            Thread.State state = t.getState();
            StackTraceElement[] trace = e.getValue();
            boolean sleeping = state == Thread.State.TIMED_WAITING && trace.length > 0
                    && trace[0].getClassName().equals("java.lang.Thread") && trace[0].getMethodName().startsWith("sleep");
            if (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED || sleeping) busy.add(t.getName());
        }
        return busy;
    }

    private void checkCrash() throws Exception {
        Throwable e = crash.get();
        if (e instanceof Error) throw (Error) e;
        if (e != null) throw e instanceof Exception ? (Exception) e : new RuntimeException(e);
    }

    // ---- what the screen shows ----

    /** Shown windows, topmost first: popups and dialogs, then the resumed activity's. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        Entry entry = top();
        if (entry == null || background) return windows;
        View decor = entry.activity.getWindow().getDecorView();
        Set<View> otherActivities = new HashSet<>();
        for (Entry e : stack) if (e != entry) otherActivities.add(e.activity.getWindow().peekDecorView());
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(AppHost.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> all = ReflectionHelpers.getField(global, "mViews");
        for (View view : all) {
            if (view == decor || otherActivities.contains(view) || view.getVisibility() != View.VISIBLE) continue;
            windows.add(0, view);
        }
        windows.add(decor);
        return windows;
    }

    private Map<View, Dialog> dialogs() {
        Map<View, Dialog> dialogs = new IdentityHashMap<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) dialogs.put(dialog.getWindow().getDecorView(), dialog);
        }
        return dialogs;
    }

    private void report(int n, String step) throws Exception {
        Entry entry = top();
        if (entry == null) {
            System.out.println("activity: none (the app has no activity open)");
        } else {
            StringBuilder names = new StringBuilder();
            for (Entry e : stack) names.append(names.length() > 0 ? " > " : "").append(e.activity.getClass().getSimpleName());
            System.out.println("activity: " + entry.activity.getClass().getName() + (background ? " (in the background)" : "")
                    + "   [stack: " + names + "]");
        }
        List<View> windows = windows();
        Map<View, Dialog> dialogs = dialogs();
        for (int k = windows.size() - 1; k >= 0; k--) {
            View window = windows.get(k);
            System.out.println(k == windows.size() - 1 ? "screen:" : dialogs.containsKey(window) ? "dialog:" : "window:");
            List<String> lines = new ArrayList<>();
            texts(window, lines);
            for (String line : lines) System.out.println("  " + line);
        }
        List<Toast> toasts = shadowApp.getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            System.out.println("toast: " + text);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : shadowOf(manager).getActiveNotifications()) {
            if (notificationsSeen.add(sbn.getNotification())) System.out.println("notification: " + describe(sbn.getNotification()));
        }
        for (String prompt : prompts) System.out.println("permission prompt: " + prompt);
        prompts.clear();
        for (String intent : sent) System.out.println("intent to another app: " + intent);
        sent.clear();
        File png = new File(out, String.format("%02d-%s.png", n, step.split(":", 2)[0].replaceAll("[^A-Za-z0-9_-]", "_")));
        drawScreen(windows, dialogs, png);
        System.out.println("png: " + png.getPath());
    }

    private void texts(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = null;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) text = t.toString();
            else if (view instanceof EditText && ((EditText) view).getHint() != null) text = "[hint: " + ((EditText) view).getHint() + "]";
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            text = "(web page " + shadowOf((WebView) view).getLastLoadedUrl() + ")";
        }
        CharSequence description = view.getContentDescription();
        if (description != null && description.length() > 0 && !description.toString().equals(text)) {
            text = (text == null ? "" : text + "  ") + "(description: " + description + ")";
        }
        String id = idName(view);
        if (text == null && view.isClickable() && id != null && !(view instanceof ViewGroup)) text = "(clickable)";
        if (text != null) {
            StringBuilder line = new StringBuilder(text.replace("\n", "\\n"));
            if (id != null) line.append("  @id/").append(id);
            if (view instanceof EditText) line.append("  (text field)");
            if (!view.getGlobalVisibleRect(new Rect())) line.append("  (off screen)");
            lines.add(line.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int k = 0; k < group.getChildCount(); k++) texts(group.getChildAt(k), lines);
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() <= 0) return null;
        try {
            String name = view.getResources().getResourceEntryName(view.getId());
            String pkg = view.getResources().getResourcePackageName(view.getId());
            return "android".equals(pkg) ? "android:" + name : name;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The first shown view whose id is @id/NAME (or @android:id/NAME), topmost window first. */
    private View find(String target) {
        String name = target.replaceFirst("^@(android:)?id/", "");
        if (target.startsWith("@android:")) name = "android:" + name;
        for (boolean onScreenOnly : new boolean[]{true, false}) {
            for (View window : windows()) {
                View found = find(window, name, null, onScreenOnly);
                if (found != null) return found;
            }
        }
        throw new StepError("no shown view " + target);
    }

    /** The first text field with the hint LABEL or after the shown view whose text is LABEL (or LABEL and more words). */
    private View fieldAfter(String label) {
        for (View window : windows()) {
            View[] found = new View[2];
            fieldAfter(window, label, found);
            if (found[1] != null) return found[1];
        }
        throw new StepError("no text field after a shown view with the text \"" + label + "\"");
    }

    private void fieldAfter(View view, String label, View[] found) {
        if (view.getVisibility() != View.VISIBLE || found[1] != null) return;
        if (view instanceof EditText && (found[0] != null || label.equals(String.valueOf(((EditText) view).getHint())))) {
            found[1] = view;
            return;
        }
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()).trim() : "";
        if (found[0] == null && (text.equals(label) || text.startsWith(label + " "))) found[0] = view;
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) fieldAfter(((ViewGroup) view).getChildAt(k), label, found);
        }
    }

    private View findByText(String text) {
        for (boolean onScreenOnly : new boolean[]{true, false}) {
            for (View window : windows()) {
                View found = find(window, null, text, onScreenOnly);
                if (found != null) return found;
            }
        }
        throw new StepError("no shown view with the text or description \"" + text + "\"");
    }

    private View find(View view, String idName, String text, boolean onScreenOnly) {
        if (view.getVisibility() != View.VISIBLE) return null;
        boolean match;
        if (idName != null) {
            match = idName.equals(idName(view));
        } else {
            CharSequence description = view.getContentDescription();
            match = (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())))
                    || (description != null && text.equals(description.toString()));
        }
        if (match && (!onScreenOnly || view.getGlobalVisibleRect(new Rect()))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int k = 0; k < group.getChildCount(); k++) {
                View found = find(group.getChildAt(k), idName, text, onScreenOnly);
                if (found != null) return found;
            }
        }
        return null;
    }

    private DisplayMetrics screen() {
        return app.getResources().getDisplayMetrics();
    }

    private void drawScreen(List<View> windows, Map<View, Dialog> dialogs, File png) throws Exception {
        DisplayMetrics metrics = screen();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (int k = windows.size() - 1; k >= 0; k--) {
            View window = windows.get(k);
            if (window.getWidth() <= 0 || window.getHeight() <= 0) continue;
            canvas.save();
            // Every dialog is drawn centred, whatever gravity or offset its window sets, unlike a
            // phone, where the window manager places it by its layout parameters.
            if (dialogs.containsKey(window)) {
                canvas.drawColor(0x99000000);
                canvas.translate((metrics.widthPixels - window.getWidth()) / 2f, (metrics.heightPixels - window.getHeight()) / 2f);
            } else if (k < windows.size() - 1) {
                int[] location = new int[2];
                window.getLocationOnScreen(location);
                canvas.translate(location[0], location[1]);
            }
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private static String describe(Notification notification) {
        Bundle extras = notification.extras;
        Object title = extras == null ? null : extras.get(Notification.EXTRA_TITLE);
        Object text = extras == null ? null : extras.get(Notification.EXTRA_TEXT);
        return title + " / " + text;
    }

    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder();
        if (intent.getAction() != null) s.append("action=").append(intent.getAction());
        if (intent.getData() != null) s.append(" data=").append(intent.getData());
        if (intent.getType() != null) s.append(" type=").append(intent.getType());
        if (intent.getPackage() != null) s.append(" package=").append(intent.getPackage());
        if (intent.getComponent() != null) s.append(" component=").append(intent.getComponent().flattenToShortString());
        if (intent.getCategories() != null) s.append(" categories=").append(intent.getCategories());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Intent) value = "[" + describe((Intent) value) + "]";
                else if (value instanceof Object[]) value = java.util.Arrays.deepToString((Object[]) value);
                s.append(" ").append(key).append("=").append(value);
            }
        }
        return s.toString().trim();
    }
}
