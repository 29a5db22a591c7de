package com.tv.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.tv.plugin.stub.PlayerPluginServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.ContentServer;

/**
 * The start: runs the app in Robolectric, its host here. It creates the Application from the manifest and
 * starts the launcher activity, or the activity that an intent URI given as the first argument resolves to,
 * then takes the other arguments as remote-control steps (DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT,
 * DPAD_CENTER, BACK, MENU, text:... typed into the focused field, wait:MS to let the clock run). After each
 * step it runs the main looper and background work, starts what the app asked to start, and prints the top
 * activity with its view tree (and a showing dialog, and a toast shown since the last step). The app's hosts point at the replacement content server on a loopback port.
 * Run with: mvn -q test-compile exec:exec -Dlaunch="..."
 */
public final class LaunchApp {
    static final String ARGS = "launchapp.args";

    private LaunchApp() {}

    public static void main(String[] args) {
        System.setProperty(ARGS, String.join("\u0001", args));
        Result result = new JUnitCore().run(Launch.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host's media: the fake media player knows the server's videos and their lengths. */
    public static void addServerMedia(ContentServer server) {
        for (Map.Entry<String, Integer> e : PlayerPluginServer.mediaDurations(server).entrySet()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(e.getKey()), new ShadowMediaPlayer.MediaInfo(e.getValue(), 200));
        }
    }

    /** The device's part: storage with free space, and Wi-Fi that has scanned (no networks in range). */
    public static void deviceHost(Application app) {
        ShadowStatFs.registerStats(new File("/"), 1000000, 500000, 500000);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
    }

    /** What the window does with a direction key that no view handled: focus moves to the next view. */
    public static void moveFocus(Window window, int code) {
        int direction;
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return;
        }
        View focused = window.getDecorView().findFocus();
        View next = focused == null ? null : focused.focusSearch(direction);
        if (next != null) next.requestFocus(direction);
    }

    /** Runs inside Robolectric's sandbox; not picked up by surefire (nested class). */
    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private Application app;
        private int toastsShown;

        @Test
        public void launch() throws Exception {
            String joined = System.getProperty(ARGS, "");
            List<String> args = new ArrayList<>();
            for (String a : joined.split("\u0001")) if (!a.isEmpty()) args.add(a);
            app = RuntimeEnvironment.getApplication();
            ContentServer server = new ContentServer();
            server.start(0);
            server.pointApp(app);
            addServerMedia(server);
            deviceHost(app);
            // the network's part: names the code fixes (the feedback host) reach the server; loopback stays direct
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            System.out.println("content server: http://127.0.0.1:" + server.getPort());
            String appName = app.getApplicationInfo().className;
            if (appName != null && !app.getClass().getName().equals(appName)) {
                throw new IllegalStateException("the Application " + appName + " of the manifest is missing from the build");
            }
            Intent start;
            if (!args.isEmpty() && args.get(0).contains(":") && !isStep(args.get(0))) {
                String uri = args.remove(0);
                start = uri.startsWith("intent:") ? Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            } else {
                start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            }
            start.setPackage(app.getPackageName());
            System.out.println("application: " + app.getClass().getName() + ", start: " + start.toUri(0));
            startActivity(start);
            settle();
            print("start");
            for (String step : args) {
                step(step);
                settle();
                print(step);
            }
        }

        private static boolean isStep(String s) {
            return s.startsWith("text:") || s.startsWith("wait:");
        }

        private Activity top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        }

        private void startActivity(Intent intent) throws Exception {
            ComponentName cn = intent.getComponent();
            if (cn == null) {
                List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
                if (found.isEmpty()) {
                    if (intent.getPackage() != null) throw new IllegalStateException("no activity in the manifest for " + intent);
                    // the device's part: another app (the package installer, ...) takes it
                    System.out.println("intent to another app: " + intent.toUri(0));
                    return;
                }
                cn = new ComponentName(app.getPackageName(), found.get(0).activityInfo.name);
            }
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("the activity " + cn.getClassName() + " is missing from the build");
            }
            Intent explicit = new Intent(intent).setComponent(cn);
            Activity prev = top();
            ActivityInfo info = app.getPackageManager().getActivityInfo(cn, 0);
            if (prev != null && prev.getClass() == cls && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)) {
                stack.get(stack.size() - 1).newIntent(explicit);
                System.out.println("new intent to " + cls.getName());
                return;
            }
            if (prev != null) stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(cls, explicit).setup());
            System.out.println("started " + cls.getName() + (prev == null ? "" : " from " + prev.getClass().getName()));
        }

        private void startService(Intent intent) {
            try {
                ComponentName cn = intent.getComponent();
                if (cn == null) {
                    ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
                    if (ri == null) return;
                    cn = new ComponentName(app.getPackageName(), ri.serviceInfo.name);
                }
                Class<? extends Service> cls = Class.forName(cn.getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                System.out.println("service started: " + cls.getName());
            } catch (ClassNotFoundException e) {
                System.out.println("service missing from the build: " + intent);
            }
        }

        /** The host's part: loopers, background threads, started components and finished activities. */
        private void settle() throws Exception {
            for (int round = 0; round < 40; round++) {
                shadowOf(Looper.getMainLooper()).idle();
                boolean changed = false;
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    startActivity(next);
                    changed = true;
                }
                for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                    while ((next = shadowOf(c.get()).getNextStartedActivity()) != null) {
                        startActivity(next);
                        changed = true;
                    }
                }
                while ((next = shadowOf(app).getNextStartedService()) != null) {
                    startService(next);
                    changed = true;
                }
                for (int i = stack.size() - 1; i >= 0; i--) {
                    ActivityController<? extends Activity> c = stack.get(i);
                    if (c.get().isFinishing()) {
                        boolean wasTop = i == stack.size() - 1;
                        stack.remove(i);
                        c.pause().stop().destroy();
                        System.out.println("finished " + c.get().getClass().getName());
                        if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                        changed = true;
                    }
                }
                if (!changed && round > 3) break;
                Thread.sleep(50);
            }
        }

        private void step(String step) throws Exception {
            Activity top = top();
            if (step.startsWith("wait:")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(5))));
                return;
            }
            if (top == null) throw new IllegalStateException("no activity is running for the step " + step);
            Dialog dialog = topDialog();
            boolean inDialog = dialog != null;
            if (step.startsWith("text:")) {
                View focus = (inDialog ? dialog.getWindow() : top.getWindow()).getDecorView().findFocus();
                if (!(focus instanceof TextView)) throw new IllegalStateException("no text field has the focus");
                ((TextView) focus).append(step.substring(5));
                return;
            }
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + step);
            if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown step " + step);
            if (inDialog) {
                boolean handled = dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                if (!handled) moveFocus(dialog.getWindow(), code);
            } else {
                boolean handled = top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                if (!handled) moveFocus(top.getWindow(), code);
            }
        }

        private void print(String step) {
            Activity top = top();
            System.out.println("== after " + step + ": " + (top == null ? "no activity" : top.getClass().getName()));
            if (top != null) dump(top.getWindow().getDecorView(), "  ");
            Dialog dialog = topDialog();
            if (dialog != null) {
                System.out.println("  dialog " + dialog.getClass().getName());
                dump(dialog.getWindow().getDecorView(), "    ");
            }
            Toast toast = ShadowToast.getLatestToast();
            if (ShadowToast.shownToastCount() > toastsShown && toast.getView() != null) {
                toastsShown = ShadowToast.shownToastCount();
                System.out.println("  toast");
                dump(toast.getView(), "    ");
            }
        }

        /** The last shown dialog that still shows: the window that has the keys. */
        private static Dialog topDialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing()) return shown.get(i);
            }
            return null;
        }

        private static void dump(View v, String indent) {
            StringBuilder sb = new StringBuilder(indent).append(v.getClass().getName());
            if (v.getId() != View.NO_ID) {
                try {
                    sb.append(" id=").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (RuntimeException ignored) {
                    sb.append(" id=0x").append(Integer.toHexString(v.getId()));
                }
            }
            if (v.getVisibility() == View.INVISIBLE) sb.append(" INVISIBLE");
            if (v.getVisibility() == View.GONE) sb.append(" GONE");
            if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
            if (v.isFocused()) sb.append(" FOCUSED");
            System.out.println(sb);
            if (v instanceof ViewGroup && v.getVisibility() != View.GONE) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
