package com.hpplay.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.elderix.sdk.AdTestSupport;
import com.torrobex.sdk.SplashAdActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BaseApplication's splash on the first foreground entry. Nothing in the app names BaseApplication,
 * so its tracking is joined here to the app's own activity lifecycle, as an app built on it would be.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    private final AdTestSupport ads = new AdTestSupport();
    private final Application application = RuntimeEnvironment.getApplication();
    private final BaseApplication app = new BaseApplication();
    private ActivityLifecycleTracker tracker;

    @Before
    public void setUp() throws Exception {
        ads.start();
        app.onCreate();
        tracker = new ActivityLifecycleTracker(app);
    }

    @After
    public void tearDown() throws Exception {
        application.unregisterActivityLifecycleCallbacks(tracker);
        ads.stop();
    }

    @Test
    public void firstForegroundEntryLoadsTheSplashAndShowsItsAd() throws Exception {
        // an earlier run of the SDK has the splash placement's ads and creatives
        AdTestSupport.awaitReady(Robolectric.buildActivity(BaseActivity.class).setup().get(), 101);
        application.registerActivityLifecycleCallbacks(tracker);

        Activity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AdTestSupport.await("splash screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(app.splashAd);

        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class, next).setup().get();
        ImageView image = AdTestSupport.find(splash.getWindow().getDecorView(), ImageView.class);
        AdTestSupport.await("ad image", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(640, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // shown: the SDK object is released
        assertNull(app.splashAd);
        assertFalse(app.deferSplash);
    }
}
