package com.tv.multiscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.tv.R;
import com.tv.TvApplication;
import com.tv.TvHost;
import com.tv.api.ServerUrls;
import com.tv.ui.widget.dialog.UpgradeDialog;
import com.tv.util.ApkFileUtils;
import com.tv.util.AppUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServer;

/** The home page's upgrade check (MainActivity.checkUpdate) against the server's release. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private ContentServer server;
    private Activity activity;
    private final List<Integer> results = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        server.start(0);
        server.pointApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateManager.reset();
        // each test has its own data dir: FileProvider's cached roots go with it
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void checkUpdate() {
        UpdateManager manager = UpdateManager.get(activity, false);
        manager.setListener(results::add);
        manager.checkUpdate(ServerUrls.getUpgradeUrl("auto"));
    }

    @Test
    public void newerReleaseIsDownloadedCheckedOfferedAndInstalled() {
        checkUpdate();

        TvHost.until("the upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog, 10000, 0);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("9.0.0\n" + server.data().release.desc, ((TextView) offer.findViewById(R.id.upgrade_message)).getText().toString());
        offer.findViewById(R.id.upgrade_positive_button).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.tv.xl.fileprovider", install.getData().getAuthority());
        File apk = new File(TvApplication.getPrefStringOrEmpty("key_current_upgraded_apk_file_name"));
        assertTrue(apk.getPath(), apk.isFile());
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
        assertTrue(results.isEmpty());
    }

    @Test
    public void sameVersionDownloadsNothingAndPurgesOldPackages() throws Exception {
        server.data().release.vercode = AppUtils.getVersionCode(activity);
        // the package of the last upgrade (as downloadApk records it) and one of the older layout
        File last = new File(ApkFileUtils.getApkCachePath(activity, "http://127.0.0.1/apk/com.tv-999.apk"));
        assertTrue(last.createNewFile());
        TvApplication.putPrefString("key_current_upgraded_apk_file_name", last.getPath());
        File old = new File(activity.getCacheDir(), "CIBN_APK_old.apk");
        assertTrue(old.createNewFile());
        checkUpdate();

        TvHost.until("the old packages purged", () -> !last.exists() && !old.exists(), 5000, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.received("/apk/com.tv-" + server.data().release.vercode + ".apk").isEmpty());
        assertTrue(results.isEmpty());
    }
}
