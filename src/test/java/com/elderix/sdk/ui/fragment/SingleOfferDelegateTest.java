package com.elderix.sdk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.elderix.sdk.AdTestSupport;
import com.elderix.sdk.device.ExtrasUtils;
import com.hpplay.premium.BaseActivity;
import com.torrobex.sdk.ActivityType;
import com.torrobex.sdk.SplashAd;
import com.torrobex.sdk.SplashAdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offer screen: a click on its ad takes the action the ad names; its loading form waits for the ads. */
@RunWith(RobolectricTestRunner.class)
public class SingleOfferDelegateTest {
    private final AdTestSupport ads = new AdTestSupport();

    @Before
    public void setUp() throws Exception {
        ads.start();
    }

    @After
    public void tearDown() throws Exception {
        ads.stop();
    }

    @Test
    public void clickOnTheSplashOpensTheLandingPageTheAdNames() throws Exception {
        Activity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AdTestSupport.awaitReady(home, 101);
        new SplashAd(home, "OPEN_SPLASH_FOREGROUND").load();
        AdTestSupport.await("splash screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();

        AdTestSupport.find(splash.getWindow().getDecorView(), ImageView.class).performClick();
        AdTestSupport.await("landing page", () ->
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://127.0.0.1:" + ads.server.getPort() + "/ad/landing/101", landing.getDataString());
    }

    @Test
    public void theLoadingScreenClosesOnceTheAdsAreReady() throws Exception {
        Activity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AdTestSupport.awaitReady(home, 101);
        // as AdManager.showAd opens it while the SDK is still getting the ads
        Intent intent = new Intent(home, SplashAdActivity.class)
                .putExtra("ACTIVITY_TYPE", ActivityType.SINGLE_OFFER.ordinal()).putExtra(ExtrasUtils.KEY_LOADING, true);
        SplashAdActivity loading = Robolectric.buildActivity(SplashAdActivity.class, intent).setup().get();
        AdTestSupport.await("the loading screen closes", loading::isFinishing);
    }
}
