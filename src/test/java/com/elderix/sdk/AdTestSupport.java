package com.elderix.sdk;

import android.content.Context;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;

import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.image.App;
import com.elderix.sdk.model.AdData;
import com.tv.TvHost;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

/**
 * The ad tests' shared part: the replacement server with the app pointed at it, and a fresh ad SDK
 * for each test (its singletons outlive a Robolectric test, with the files and threads of the
 * test before).
 */
public final class AdTestSupport {
    public final ContentServer server = new ContentServer();

    public AdTestSupport start() throws Exception {
        reset();
        server.start(0);
        server.pointApp(RuntimeEnvironment.getApplication());
        return this;
    }

    public void stop() throws Exception {
        reset();
        server.stop();
    }

    /** Idles the main looper until the condition holds, for up to 10 s of real time. */
    public static void await(String what, BooleanSupplier condition) {
        TvHost.until(what, condition, 10_000, 0);
    }

    /** Waits until the SDK, started by an app screen, has the ad and all its creatives. */
    public static void awaitReady(final Context context, final int adId) {
        await("ad " + adId + " ready", () -> {
            AdData ad = AdManager.getInstance(context).getSettings().getAdById(adId);
            return ad != null && ad.getState() == AdData.State.READY;
        });
    }

    /** The first view of the type under root, depth first; null when there is none. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void reset() throws Exception {
        AdManager manager = (AdManager) field(AdManager.class, "instance").get(null);
        if (manager != null) {
            manager.destroy();
            Object controller = field(AdManager.class, "controller").get(manager);
            ((HandlerThread) field(controller.getClass(), "handlerThread").get(controller)).quit();
            ((ExecutorService) field(controller.getClass(), "executor").get(controller)).shutdownNow();
        }
        Object images = field(App.class, "instance").get(null);
        if (images != null) {
            ((ExecutorService) field(App.class, "executor").get(images)).shutdownNow();
        }
        for (String name : new String[]{"com.elderix.sdk.cache.AdManager", "com.elderix.sdk.device.AppInfo",
                "com.elderix.sdk.image.App",
                "com.elderix.sdk.layout.BitmapCache", "com.elderix.sdk.layout.ScreenLayout",
                "com.elderix.sdk.layout.ScreenLayout2", "com.elderix.sdk.layout.DisplayScaler",
                "com.hpplay.premium.DisplayScale"}) {
            field(Class.forName(name), "instance").set(null, null);
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
