package com.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tv.database.CloudPlayHistory;
import com.tv.database.Favorite;
import com.tv.database.FavoriteList;
import com.tv.database.PlayHistory;
import com.tv.service.ConcernService;
import com.tv.service.PlayHistoryService;
import com.tv.service.login.LoginManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Local favourites and play history: com.tv.database through ConcernService and
 * PlayHistoryService, kept on the device and, once signed in, synced with the server's account.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    private TvHost host;

    @Before
    public void setUp() throws Exception {
        host = new TvHost();
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().logout();
        host.close();
    }

    private static Favorite show(String id) {
        Favorite f = new Favorite();
        f.showid = id;
        f.pk_odshow = id;
        return f;
    }

    @Test
    public void favouritesAndHistoryAreKeptLocallyAndSyncedOnceSignedIn() throws Exception {
        ConcernService concerns = new ConcernService(host.app);
        PlayHistoryService history = new PlayHistoryService(host.app);
        // signed out: kept on the device only
        concerns.addConcern(show("s3001"));
        assertTrue(concerns.isConcerned("s3001"));
        PlayHistory played = new PlayHistory("s2001_3", "s2001", "长安十二时 第3集", "", "电视剧");
        played.setPoint(600);
        history.saveHistory(played);
        assertEquals(600, history.getVideoHistory("s2001_3").getPoint());
        assertTrue(host.server.received("/user/favorites/add").isEmpty());

        LoginManager.getInstance().login("tester", "tv123456", null, null, false, null, null, null, null);
        host.waitFor("sign-in", () -> TvApplication.isLogined);
        // signed in: rows are the account's, and changes go up to the server
        assertFalse(concerns.isConcerned("s3001"));
        concerns.addConcern(show("s2002"));
        history.saveHistory(played);
        host.waitFor("uploads", () -> !host.server.received("/user/favorites/add").isEmpty()
                && !host.server.received("/user/history/add").isEmpty());
        Object[] loaded = new Object[2];
        concerns.loadConcerns(1, 50, new ConcernService.ConcernListener() {
            public void onLoaded(FavoriteList result, List<Favorite> list) {
                loaded[0] = result;
            }

            public void onError(String message) {
                loaded[0] = message;
            }
        });
        history.loadHistory(new PlayHistoryService.PlayHistoryCallback() {
            public void onFailure() {
                loaded[1] = "failed";
            }

            public void onSuccess(CloudPlayHistory cloud) {
                loaded[1] = cloud;
            }
        }, 1, 20);
        host.waitFor("the account's lists", () -> loaded[0] != null && loaded[1] != null);
        assertEquals(1, ((FavoriteList) loaded[0]).results.size());
        assertEquals("s2002", ((FavoriteList) loaded[0]).results.get(0).showid);
        assertEquals("s2001_3", ((CloudPlayHistory) loaded[1]).results[0].getVideoid());
        assertEquals(600, ((CloudPlayHistory) loaded[1]).results[0].getPoint());

        // the code stores the cloud page on a thread of its own after telling the listener
        host.waitFor("the cloud page stored", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(ConcernService.class.getName() + "$")));
        concerns.removeConcern(show("s2002"));
        assertFalse(concerns.isConcerned("s2002"));
        loaded[1] = null;
        history.clearHistory(new PlayHistoryService.PlayHistoryCallback() {
            public void onFailure() {
                loaded[1] = "failed";
            }

            public void onSuccess(CloudPlayHistory cloud) {
                loaded[1] = "flushed";
            }
        });
        assertNull(history.getVideoHistory("s2001_3"));
        host.waitFor("delete and flush", () -> loaded[1] != null
                && !host.server.received("/user/favorites/del").isEmpty());
        assertEquals("flushed", loaded[1]);
        assertTrue(host.server.received("/user/favorites/del").get(0).query.contains("showid=s2002"));
    }
}
