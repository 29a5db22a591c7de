package com.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tv.tools.LaunchApp;
import com.youku.tv.Youku;
import com.youku.tv.player.broadcast.PlayerManager;
import com.youku.tv.plugin.application.PluginContext;
import com.youku.tv.plugin.common.singleton.SingletonManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ContentServer;

/**
 * The host's part for the screen tests, as LaunchApp does it: the replacement content server on a
 * loopback port with the app pointed at it, activities started from the intents the app sends
 * (implicit ones resolved through the manifest), keys, and bounded waits for background work.
 */
public final class TvHost {
    final Application app = RuntimeEnvironment.getApplication();
    public final ContentServer server = new ContentServer();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public TvHost() throws Exception {
        server.start(0);
        server.pointApp(app);
        LaunchApp.deviceHost(app);
    }

    public static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** The activity the intent resolves to in the app's manifest. */
    ComponentName resolve(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            intent.setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) throw new AssertionError("no activity in the manifest for " + intent);
            cn = new ComponentName(app.getPackageName(), found.get(0).activityInfo.name);
        }
        return cn;
    }

    /** Starts the activity the intent resolves to, up to resumed. */
    public Activity start(Intent intent) throws Exception {
        ComponentName cn = resolve(intent);
        Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c =
                Robolectric.buildActivity(cls, new Intent(intent).setComponent(cn)).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /** Waits for the activity (or the app) to start another activity; returns its intent. */
    public Intent nextIntent(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(from.getClass().getSimpleName() + " starts an activity", () -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            if (next[0] == null) next[0] = shadowOf(app).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** BACK to the activity from those started over it: it stops while they show, then comes to the front. */
    void resume(Activity a) {
        idle();
        for (ActivityController<? extends Activity> c : started) {
            if (c.get() == a) c.pause().stop().restart().resume();
        }
        idle();
    }

    /** Waits for the activity to start another one and starts it. */
    public Activity follow(Activity from) throws Exception {
        return start(nextIntent(from));
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the server and Volley answer on real threads. */
    public void waitFor(String what, BooleanSupplier condition) {
        until(what, condition, 8000, 20);
    }

    /** As waitFor, with the app's clock running 100 ms a round: for polling, renewals and retries. */
    public void runClock(String what, BooleanSupplier condition) {
        until(what, condition, 8000, 100);
    }

    /**
     * Runs the main looper until the condition holds, for up to ms of real time: each round the clock
     * moves stepMs, or, with 0, stands and only what is due runs.
     */
    public static void until(String what, BooleanSupplier condition, long ms, long stepMs) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            if (stepMs > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting: " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    TextView waitForText(Activity a, String text) {
        TextView[] found = new TextView[1];
        try {
            waitFor("\"" + text + "\" on " + a.getClass().getSimpleName(),
                    () -> (found[0] = findText(a.getWindow().getDecorView(), text)) != null);
        } catch (AssertionError e) {
            StringBuilder tree = new StringBuilder(e.getMessage()).append(", shown:");
            texts(a.getWindow().getDecorView(), tree);
            throw new AssertionError(tree.toString());
        }
        return found[0];
    }

    private static void texts(View v, StringBuilder into) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) into.append(" [").append(((TextView) v).getText()).append(']');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), into);
        }
    }

    /** A remote key: to the activity, then, as the window does, a focus move if no view took it. */
    void key(Activity a, int code) {
        boolean handled = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        if (!handled) LaunchApp.moveFocus(a.getWindow(), code);
        idle();
    }

    /** The first shown TextView with the given text. */
    static TextView findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The card title shown in the focused card, or null. */
    static String focusedTitle(Activity a) {
        View f = a.getWindow().getDecorView().findFocus();
        TextView t = f == null ? null : (TextView) f.findViewById(R.id.card_title);
        return t == null ? null : String.valueOf(t.getText());
    }

    /**
     * The player as Youku starts it, on this host: the plug-in and player singletons are process-wide, so
     * they start again on each test's Application, now that it points at the server.
     */
    public void startPlayer() throws Exception {
        for (Class<?> c : new Class<?>[] {PluginContext.class, SingletonManager.class, PlayerManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        ((Youku) app).initModules();
        PluginContext.getInstance().initialize();
        LaunchApp.addServerMedia(server);
    }

    public void close() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyFinished) {
            }
        }
        server.stop();
    }
}
