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
import com.tv.service.login.LoginApi;
import com.tv.service.login.LoginError;
import com.tv.service.login.LoginManager;
import com.tv.vo.LoginResult;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * [browse] local favourites and play history: com.tv.database through ConcernService and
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

    private static Favorite show(String id, String title) {
        Favorite f = new Favorite();
        f.showid = id;
        f.pk_odshow = id;
        f.showname = title;
        f.title = title;
        return f;
    }

    @Test
    public void favouritesAndHistoryAreKeptLocallyAndSyncedOnceSignedIn() throws Exception {
        ConcernService concerns = new ConcernService(host.app);
        PlayHistoryService history = new PlayHistoryService(host.app);
        // signed out: on the device only
        concerns.addConcern(show("s3001", "小熊远航"));
        assertTrue(concerns.isConcerned("s3001"));
        PlayHistory played = new PlayHistory("s2001_3", "s2001", "长安十二时 第3集", "", "电视剧");
        played.setPoint(600);
        history.saveHistory(played);
        assertEquals(600, history.getVideoHistory("s2001_3").getPoint());
        assertTrue(host.server.received("/user/favorites/add").isEmpty());

        LoginManager.getInstance().login("tester", "tv123456", null, null, false, null, null, null,
                new LoginApi.LoginCallback() {
                    public void onSuccess() {}
                    public void onError(LoginError error) {}
                    public void onResult(LoginResult result) {}
                });
        host.waitFor("sign-in", () -> TvApplication.isLogined && TvApplication.cookie != null);
        // signed in: the device's rows of the signed-out user don't count, new ones go up to the account
        assertFalse(concerns.isConcerned("s3001"));
        concerns.addConcern(show("s2002", "都市晨光"));
        assertTrue(concerns.isConcerned("s2002"));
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
        assertEquals("s2002", ((FavoriteList) loaded[0]).results.get(0).showid);
        assertEquals(1, ((FavoriteList) loaded[0]).results.size());
        PlayHistory cloud = ((CloudPlayHistory) loaded[1]).results[0];
        assertEquals("s2001_3", cloud.getVideoid());
        assertEquals(600, cloud.getPoint());

        concerns.removeConcern(show("s2002", "都市晨光"));
        assertFalse(concerns.isConcerned("s2002"));
        host.waitFor("delete", () -> !host.server.received("/user/favorites/del").isEmpty());
        assertTrue(host.server.received("/user/favorites/del").get(0).query.contains("showid=s2002"));
        history.clearHistory(new PlayHistoryService.PlayHistoryCallback() {
            public void onFailure() {}

            public void onSuccess(CloudPlayHistory c) {}
        });
        assertNull(history.getVideoHistory("s2001_3"));
        host.waitFor("flush", () -> !host.server.received("/user/history/flush").isEmpty());
    }
}
