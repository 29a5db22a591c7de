/*
 * Stand-in part: the sign-in, user-data and pay paths of the replacement content server (see
 * ContentServer). Sign-in takes only the accounts the data set holds (and those made through the
 * register form); billing answers unpaid for every order until a test's own markPaid call.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import server.ContentData.Show;
import server.ContentData.ShowList;
import server.ContentData.User;
import server.ContentServer.Answer;
import server.ContentServer.Request;

import static server.Json.list;
import static server.Json.obj;

/**
 * Accounts, sessions (the "yktk" cookie), login and pay QR codes, captchas, favourites, play
 * history, follows, VIP time and purchases, all kept in memory for the life of the server.
 */
class AccountApi {

    static final String SESSION_COOKIE = "yktk";
    private static final long QR_SECONDS = 360;
    private static final int MAX_LOGIN_FAILURES = 3;

    /** A login or pay QR code and the order behind a pay code. */
    private static final class Qr {
        String code;
        boolean pay;
        String psid;
        int pstype;
        String guid;
        String uid;
        long created;
        String confirmedUid;
        String token;
        boolean paid;
    }

    private static final class Played {
        String vid;
        int point;
        long time;
    }

    private static final class UserState {
        final LinkedHashMap<String, Long> videos = new LinkedHashMap<String, Long>();
        final LinkedHashMap<String, Long> shows = new LinkedHashMap<String, Long>();
        final LinkedHashMap<String, Played> history = new LinkedHashMap<String, Played>();
        final Set<String> follows = new LinkedHashSet<String>();
        final Set<String> bought = new LinkedHashSet<String>();
        long vipUntil;
    }

    private final ContentServer server;
    private final ContentData data;
    private final ContentApi content;
    private final Random random = new Random();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> loginTokens = new HashMap<String, String>();
    private final Map<String, Integer> failures = new HashMap<String, Integer>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, String> passportCodes = new HashMap<String, String>();
    private final Map<String, Qr> qrs = new LinkedHashMap<String, Qr>();
    private final Map<String, UserState> states = new HashMap<String, UserState>();
    /** Device guid -> uid of the user last signed in on it or who paid an order from it. */
    private final Map<String, String> deviceUsers = new HashMap<String, String>();
    private PayResultSocket payResults;
    private int nextUid = 2001;
    /** The VIP cards of the data set: card password and the VIP package it opens; each activates once. */
    private final Map<String, String> vipCards = new HashMap<String, String>();

    {
        vipCards.put("880012345678", "vip_month");
        vipCards.put("880087654321", "vip_year");
    }

    AccountApi(ContentServer server, ContentData data, ContentApi content) {
        this.server = server;
        this.data = data;
        this.content = content;
    }

    synchronized void setPayResults(PayResultSocket payResults) {
        this.payResults = payResults;
    }

    void register() {
        server.route("/user/login", this::login);
        server.route("/user/cookie/update", this::cookieUpdate);
        server.route("/tv/v3/user/login/qrcode", this::loginQr);
        server.route("/tv/v3/verify/qrcode", this::verifyQr);
        server.route("/user/captcha/refresh", this::captchaRefresh);
        server.route("/user/captcha", this::vipCardCaptcha);
        server.route("/tv/v2/user/send_passport_code", this::sendPassportCode);
        server.route("/tv/v2/user/register", this::registerUser);
        server.route("/tv/user/info", this::userInfo);
        server.route("/tv/v3/user/info", this::userCenter);
        server.route("/tv/v3/user/subscribe", r -> Answer.ok(subscribePage(r)));
        server.route("/tv/v3/user/upload", r -> Answer.ok(uploadPage()));
        server.route("/tv/user/favorites", this::favorites);
        server.route("/user/favorites/add", r -> changeFavorites(r, true, false));
        server.route("/user/favorites/batchadd", r -> changeFavorites(r, true, true));
        server.route("/user/favorites/del", r -> changeFavorites(r, false, false));
        server.route("/user/history/add", this::addHistory);
        server.route("/user/videos/submit/history", this::submitHistory);
        server.route("/user/history/flush", this::flushHistory);
        server.route("/user/historys", this::historyList);
        server.route("/user/friends/add", r -> follow(r, true));
        server.route("/user/friends/del", r -> follow(r, false));
        server.route("/tv/pay/vip/price", this::vipPrice);
        server.route("/tv/pay/show/price/info", this::showPrice);
        server.route("/tv/pay/video/info", this::videoPayInfo);
        server.route("/tv/pay/qrcode", this::payQr);
        // no tickets are held in the data set: every ticket is refused
        server.route("/smarttv/ticket/consume_ticket", r -> Answer.ok(obj("status", "failed", "code", 2,
                "desc", userOf(r) == null ? "请先登录" : "没有可用的观影券")));
        server.route("/user/pay/vipcard_active", this::activateVipCard);
    }

    // ---- users and sessions ----

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private String newToken() {
        return Placeholder.md5(System.nanoTime() + ":" + random.nextLong());
    }

    private String digits(int count) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count; i++) {
            b.append((char) ('0' + random.nextInt(10)));
        }
        return b.toString();
    }

    /** The signed-in user of the request's session cookie, or null. */
    synchronized User userOf(Request r) {
        String token = r.cookie(SESSION_COOKIE);
        String uid = token == null ? null : sessions.get(token);
        return uid == null ? null : data.userById(uid);
    }

    private UserState state(User u) {
        UserState s = states.get(u.uid);
        if (s == null) {
            s = new UserState();
            states.put(u.uid, s);
        }
        return s;
    }

    private boolean isVip(User u) {
        return state(u).vipUntil > now();
    }

    private static boolean passwordMatches(User u, String md5) {
        if (u.passwordMd5 != null) {
            return u.passwordMd5.equalsIgnoreCase(md5);
        }
        return u.password != null && Placeholder.md5(u.password).equalsIgnoreCase(md5);
    }

    private Map<String, Object> userResults(Request r, User u) {
        return obj("username", u.name, "userid", u.uid, "avatar_url", ContentApi.img(r, "avatar", "user_" + u.uid),
                "is_vip", isVip(u));
    }

    private Answer signedIn(Request r, User u) {
        String token = newToken();
        sessions.put(token, u.uid);
        deviceUsers.put(r.param("guid", ""), u.uid);
        Map<String, Object> results = userResults(r, u);
        return Answer.ok(obj("status", "success", "code", 0, "desc", "", "results", results))
                .header("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
    }

    private String newCaptcha(int length) {
        String key = "cap" + newToken().substring(0, 16);
        captchas.put(key, digits(Math.max(1, Math.min(8, length))));
        return key;
    }

    private String captchaImage(String key, int width, int height) {
        return java.util.Base64.getEncoder().encodeToString(Placeholder.digits(captchas.get(key), width, height));
    }

    /** A new captcha of the given length, as the "results" of the login and register forms read it. */
    private Map<String, Object> newCaptchaResults(int length) {
        String key = newCaptcha(length);
        return obj("captchaKey", key, "captchaData", captchaImage(key, 117, 70));
    }

    /** True when the request carries no captcha key, or the right code for one (which is used up). */
    private Boolean captchaPasses(Request r, String keyName, String codeName) {
        String key = r.param(keyName);
        if (key == null || key.length() == 0) {
            return null;
        }
        String code = captchas.remove(key);
        return code != null && code.equalsIgnoreCase(r.param(codeName, "").trim());
    }

    /**
     * The captcha step of the login and register forms: 512 for a wrong code, 511 with a new
     * captcha when failureKey has failed too often and no code came, or null to go on.
     */
    private Answer captchaRefusal(Request r, String failureKey) {
        Boolean captcha = captchaPasses(r, "captchaKey", "captchaCode");
        if (captcha != null && !captcha) {
            return Answer.ok(obj("status", "failed", "code", 512, "desc", "验证码错误"));
        }
        Integer failed = failures.get(failureKey);
        if (captcha == null && failed != null && failed >= MAX_LOGIN_FAILURES) {
            return Answer.ok(obj("status", "failed", "code", 511, "desc", "请输入验证码", "results", newCaptchaResults(4)));
        }
        return null;
    }

    synchronized Answer login(Request r) {
        String third = r.param("third");
        if (third != null && third.length() > 0) {
            return loginWithToken(r, third);
        }
        String name = r.param("uname", "");
        Answer refusal = captchaRefusal(r, name);
        if (refusal != null) {
            return refusal;
        }
        User u = data.userByName(name);
        if (u == null || !passwordMatches(u, r.param("pwd", ""))) {
            failures.merge(name, 1, Integer::sum);
            return Answer.error(400, -101, "用户名或密码错误");
        }
        failures.remove(name);
        return signedIn(r, u);
    }

    private Answer loginWithToken(Request r, String token) {
        String uid = loginTokens.remove(token);
        User u = uid == null ? null : data.userById(uid);
        return u == null ? Answer.error(401, "登录凭证无效") : signedIn(r, u);
    }

    synchronized Answer cookieUpdate(Request r) {
        String token = r.param("token");
        if (token != null && token.length() > 0) {
            return loginWithToken(r, token);
        }
        String session = r.cookie(SESSION_COOKIE);
        String uid = session == null ? null : sessions.remove(session);
        User u = uid == null ? null : data.userById(uid);
        return u == null ? Answer.error(401, "cookie 已失效") : signedIn(r, u);
    }

    // ---- QR codes and captchas ----

    private Qr newQr(Request r, boolean pay) {
        Qr q = new Qr();
        q.code = (pay ? "pay" : "qr") + newToken().substring(0, 20);
        q.pay = pay;
        q.guid = r.param("guid", "");
        User u = userOf(r);
        q.uid = u == null ? null : u.uid;
        q.created = now();
        qrs.put(q.code, q);
        return q;
    }

    synchronized Answer loginQr(Request r) {
        Qr q = newQr(r, false);
        return Answer.ok(obj("status", "success", "code", 0, "qrcode", q.code,
                "qrcode_url", ContentApi.img(r, "qr", q.code), "qrcode_msg", "请使用手机客户端扫码登录"));
    }

    synchronized Answer verifyQr(Request r) {
        Qr q = qrs.get(r.param("qrcode", ""));
        if (q == null) {
            return Answer.json(404, obj("status", "failed", "code", 3, "desc", "二维码无效"));
        }
        if (now() - q.created > QR_SECONDS && q.confirmedUid == null) {
            return Answer.json(410, obj("status", "failed", "code", 2, "desc", "二维码已过期"));
        }
        if (q.confirmedUid == null) {
            return Answer.json(408, obj("status", "failed", "code", 5, "desc", "等待扫码确认"));
        }
        if (q.token == null) {
            q.token = newToken();
            loginTokens.put(q.token, q.confirmedUid);
        }
        return Answer.ok(obj("status", "success", "code", 0, "results", obj("token", q.token)));
    }

    synchronized boolean confirmQr(String code, String userName, String password) {
        Qr q = qrs.get(code);
        User u = data.userByName(userName);
        if (q == null || q.pay || now() - q.created > QR_SECONDS || u == null
                || !passwordMatches(u, Placeholder.md5(password == null ? "" : password))) {
            return false;
        }
        q.confirmedUid = u.uid;
        return true;
    }

    synchronized String captchaCode(String key) {
        return captchas.get(key);
    }

    synchronized String passportCode(String mobile) {
        return passportCodes.get(mobile);
    }

    synchronized Answer captchaRefresh(Request r) {
        return Answer.ok(obj("status", "success", "code", 0, "results", newCaptchaResults(r.intParam("count", 4))));
    }

    synchronized Answer vipCardCaptcha(Request r) {
        String key = newCaptcha(r.intParam("count", 4));
        int width = Math.max(20, Math.min(400, r.intParam("width", 117)));
        int height = Math.max(20, Math.min(200, r.intParam("height", 70)));
        return Answer.ok(obj("status", "success", "results",
                obj("sessionid", key, "img_base64", captchaImage(key, width, height))));
    }

    // ---- register ----

    synchronized Answer sendPassportCode(Request r) {
        String mobile = r.param("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return Answer.ok(obj("status", "failed", "code", -1, "desc", "手机号码格式不正确"));
        }
        passportCodes.put(mobile, digits(6));
        return Answer.ok(obj("status", "success", "code", 0, "desc", "验证码已发送"));
    }

    synchronized Answer registerUser(Request r) {
        String mobile = r.param("mobile", "");
        Answer refusal = captchaRefusal(r, "register:" + mobile);
        if (refusal != null) {
            return refusal;
        }
        String sent = passportCodes.get(mobile);
        if (sent == null || !sent.equals(r.param("code", ""))) {
            failures.merge("register:" + mobile, 1, Integer::sum);
            return Answer.ok(obj("status", "failed", "code", -2, "desc", "短信验证码错误"));
        }
        if (data.userByName(mobile) != null) {
            return Answer.ok(obj("status", "failed", "code", -3, "desc", "该手机号已注册"));
        }
        String pwd = r.param("pwd", "");
        if (pwd.length() != 32) {
            return Answer.ok(obj("status", "failed", "code", -4, "desc", "密码无效"));
        }
        User u = new User(String.valueOf(nextUid++), mobile, null, mobile);
        u.passwordMd5 = pwd.toLowerCase();
        data.users.add(u);
        passportCodes.remove(mobile);
        failures.remove("register:" + mobile);
        return Answer.ok(obj("status", "success", "code", 0, "desc", "注册成功"));
    }

    // ---- user info and user center ----

    private Map<String, Object> displayUserInfo(Request r, User u) {
        if (u == null) {
            return obj("uid", "", "name", "", "avatar", "", "is_vip", 0, "vip_grade", 0,
                    "rank_info", obj("rank", 0, "day_viewdura", 0, "need_viewdura", 0, "total_viewdura", 0));
        }
        UserState s = state(u);
        boolean vip = isVip(u);
        int watched = 0;
        for (Played p : s.history.values()) {
            watched += p.point;
        }
        return obj("uid", u.uid, "name", u.name, "avatar", ContentApi.img(r, "avatar", "user_" + u.uid),
                "vip_name", vip ? "钻石会员" : "普通用户", "vip_icon", vip ? ContentApi.img(r, "icon", "vip") : "",
                "vip_end_time", vip ? date(s.vipUntil) : "", "is_vip", vip ? 1 : 0, "vip_grade", vip ? 1 : 0,
                "vip_dura", vip ? (int) ((s.vipUntil - now()) / 86400L) : 0,
                "rank_info", obj("rank", 1 + watched / 36000, "day_viewdura", watched / 60,
                        "need_viewdura", 600 - (watched / 60) % 600, "total_viewdura", watched / 60));
    }

    synchronized Answer userInfo(Request r) {
        User u = userOf(r);
        boolean own = u != null;
        if (u == null) {
            u = data.userById(r.param("uid", ""));
        }
        if (u == null) {
            return Answer.error(401, "未登录");
        }
        UserState s = state(u);
        Map<String, Object> user = displayUserInfo(r, u);
        Map<String, Object> results = obj("uid", u.uid, "name", u.name, "avatar", user.get("avatar"),
                "mobile", u.mobile == null ? "" : u.mobile.replaceAll("(\\d{3})\\d{4}(\\d+)", "$1****$2"),
                "email", "", "vip_grade", user.get("vip_grade"), "vip_name", user.get("vip_name"),
                "vip_icon", user.get("vip_icon"), "vip_end_time", user.get("vip_end_time"),
                "is_vip", user.get("is_vip"), "vip_dura", user.get("vip_dura"), "following_count", s.follows.size());
        if (!"0".equals(r.param("has_rank"))) {
            Map<?, ?> rank = (Map<?, ?>) user.get("rank_info");
            results.put("rank_info", obj("rank", rank.get("rank"), "percent", 50, "need_viewdura",
                    rank.get("need_viewdura"), "day_viewdura", rank.get("day_viewdura")));
        }
        if (own) {
            List<Object> history = new ArrayList<Object>();
            for (Played p : newestFirst(s.history)) {
                history.add(playHistory(r, p));
            }
            List<Object> favorites = new ArrayList<Object>();
            for (String vid : newestKeys(s.videos)) {
                favorites.add(favorite(r, vid, false));
            }
            results.put("history_info", history);
            results.put("favorite_info", favorites);
            results.put("subscribe_info", subscribeInfo(r, s));
        }
        return Answer.ok(obj("status", "success", "results", results));
    }

    private List<Object> subscribeInfo(Request r, UserState s) {
        List<Object> list = new ArrayList<Object>();
        for (String id : s.follows) {
            ShowList c = data.privateChannel(id);
            if (c == null) {
                continue;
            }
            for (String showId : c.shows) {
                Show show = data.show(showId);
                if (show != null) {
                    String vid = show.videoId(show.episodes);
                    list.add(obj("videoid", vid, "img", ContentApi.img(r, "thumb", vid),
                            "title", ContentApi.episodeTitle(show, show.episodes), "pubdate", String.valueOf(show.year),
                            "duration", String.valueOf(show.episodeSeconds), "img_hd", ContentApi.img(r, "thumb", vid)));
                }
            }
        }
        return list;
    }

    private Map<String, Object> subscribePage(Request r) {
        return ContentApi.page("user_subscribe", "订阅", list(subscribeRow(r)));
    }

    private static Map<String, Object> uploadPage() {
        return ContentApi.page("user_upload", "我的上传",
                list(ContentApi.row("user_upload_videos", "我的上传", list(), 4, ContentApi.LANDSCAPE)));
    }

    private Map<String, Object> subscribeRow(Request r) {
        User u = userOf(r);
        List<Object> items = new ArrayList<Object>();
        if (u != null) {
            for (String id : state(u).follows) {
                ShowList c = data.privateChannel(id);
                if (c != null) {
                    items.add(ContentApi.item(c.id, c.title, c.subTitle, "privatechannel",
                            "tv/v3/privatechannel?id=" + c.id, ContentApi.img(r, "avatar", c.id)));
                }
            }
        }
        return ContentApi.row("user_subscribe_channels", "我的订阅", items, 6, 1.0f);
    }

    synchronized Answer userCenter(Request r) {
        User u = userOf(r);
        String[] pages = {"account", "history", "favorite", "subscribe", "upload"};
        int index = 0;
        for (int i = 0; i < pages.length; i++) {
            if (pages[i].equals(r.param("page"))) {
                index = i;
            }
        }
        List<Object> history = new ArrayList<Object>();
        List<Object> shows = new ArrayList<Object>();
        List<Object> videos = new ArrayList<Object>();
        if (u != null) {
            UserState s = state(u);
            for (Played p : newestFirst(s.history)) {
                Show show = data.showOfVideo(p.vid);
                Map<String, Object> card = content.videoCard(r, show, data.episodeOf(p.vid));
                card.put("playpercent", Math.min(100, p.point * 100 / Math.max(1, show.episodeSeconds)));
                history.add(card);
            }
            for (String id : newestKeys(s.shows)) {
                shows.add(content.showCard(r, data.show(id)));
            }
            for (String vid : newestKeys(s.videos)) {
                Show show = data.showOfVideo(vid);
                videos.add(content.videoCard(r, show, data.episodeOf(vid)));
            }
        }
        Map<String, Object> account = obj("id", "user_account", "title", "账户", "ui_type", obj("name", "block_list"),
                "user_info", displayUserInfo(r, u), "items", list());
        if (u != null) {
            // the page shows its user-info row only beside a row with items: signed in, the shows VIP members watch free
            List<Show> vipShows = new ArrayList<Show>();
            for (Show show : data.shows) {
                if (show.payType == 1) {
                    vipShows.add(show);
                }
            }
            account.put("blocks", list(ContentApi.row("user_account_vip", "会员专享", content.showCards(r, vipShows), 5,
                    ContentApi.POSTER)));
        }
        Map<String, Object> subscribe = subscribePage(r);
        subscribe.put("src", "tv/v3/user/subscribe");
        Map<String, Object> upload = uploadPage();
        upload.put("src", "tv/v3/user/upload");
        return Answer.ok(obj("status", 0, "block_index", index, "id", "usercenter", "title", "个人中心",
                "ui_type", obj("name", "top_nav_user"), "blocks", list(account,
                        ContentApi.page("user_history", "历史", list(
                                ContentApi.row("user_history_videos", "历史记录", history, 4, ContentApi.LANDSCAPE))),
                        ContentApi.page("user_favorite", "收藏", list(
                                ContentApi.row("user_favorite_shows", "节目", shows, 5, ContentApi.POSTER),
                                ContentApi.row("user_favorite_videos", "视频", videos, 4, ContentApi.LANDSCAPE),
                                ContentApi.row("user_favorite_subjects", "专题", list(), 4, ContentApi.LANDSCAPE))),
                        subscribe, upload)));
    }

    // ---- favourites ----

    private Map<String, Object> favorite(Request r, String key, boolean showKind) {
        Show s = showKind ? data.show(key) : data.showOfVideo(key);
        String vid = showKind ? s.videoId(1) : key;
        int episode = data.episodeOf(vid);
        return obj("videoid", vid, "showid", s.id, "showname", s.title,
                "title", showKind ? s.title : ContentApi.episodeTitle(s, episode),
                "img_hd", ContentApi.img(r, "thumb", vid), "show_vthumburl", ContentApi.img(r, "poster", s.id),
                "show_vthumburl_hd", ContentApi.img(r, "poster", s.id), "show_thumburl", ContentApi.img(r, "thumb", s.id),
                "show_thumburl_hd", ContentApi.img(r, "thumb", s.id), "category", content.channelTitle(s),
                "total_vv", String.valueOf(s.vv), "total_pv", String.valueOf(s.vv), "duration",
                String.valueOf(s.episodeSeconds), "pk_odshow", s.id, "completed", 1, "state", 0,
                "type", showKind ? "show" : "video", "reputation", s.rating, "middle_stripe", s.title,
                "stripe_bottom", s.episodes > 1 ? "全" + s.episodes + "集" : String.valueOf(s.year), "tid", "");
    }

    synchronized Answer favorites(Request r) {
        User u = userOf(r);
        if (u == null) {
            return Answer.error(401, "未登录");
        }
        boolean showKind = "show".equals(r.param("type"));
        List<String> keys = newestKeys(showKind ? state(u).shows : state(u).videos);
        int size = Math.max(1, r.intParam("pl", 20));
        int pg = Math.max(1, r.intParam("pg", 1));
        int from = Math.min(keys.size(), (pg - 1) * size);
        int to = Math.min(keys.size(), from + size);
        List<Object> results = new ArrayList<Object>();
        for (String key : keys.subList(from, to)) {
            results.add(favorite(r, key, showKind));
        }
        return Answer.ok(obj("pz", size, "pg", pg, "next", to < keys.size() ? 1 : 0,
                "total", String.valueOf(keys.size()), "status", "success", "results", results));
    }

    synchronized Answer changeFavorites(Request r, boolean add, boolean batch) {
        User u = userOf(r);
        if (u == null) {
            return Answer.error(401, "未登录");
        }
        UserState s = state(u);
        List<String> videos = split(r.param(batch ? "vids" : "vid"));
        List<String> shows = split(r.param(batch ? "pk_odshows" : add ? "pk_odshow" : "showid"));
        int changed = 0;
        long time = System.currentTimeMillis();
        for (String vid : videos) {
            if (data.showOfVideo(vid) != null && (add ? s.videos.put(vid, time++) == null : s.videos.remove(vid) != null)) {
                changed++;
            }
        }
        for (String id : shows) {
            if (data.show(id) != null && (add ? s.shows.put(id, time++) == null : s.shows.remove(id) != null)) {
                changed++;
            }
        }
        return Answer.ok(changed > 0 ? obj("status", "success", "code", 1) : obj("status", "failed", "code", -1));
    }

    // ---- play history ----

    private Map<String, Object> playHistory(Request r, Played p) {
        Show s = data.showOfVideo(p.vid);
        int episode = data.episodeOf(p.vid);
        return obj("videoid", p.vid, "showid", s.id, "title", ContentApi.episodeTitle(s, episode),
                "img_hd", ContentApi.img(r, "thumb", p.vid), "showname", s.title, "cats", content.channelTitle(s),
                "duration", s.episodeSeconds, "point", p.point,
                "playtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(p.time * 1000L)),
                "lastupdate", p.time, "hwclass", 2, "stage", episode, "show_videostage", episode,
                "show_videoseq", episode, "episode_total", s.episodes);
    }

    private boolean played(UserState s, String vid, int point, long time) {
        if (data.showOfVideo(vid) == null) {
            return false;
        }
        Played p = new Played();
        p.vid = vid;
        p.point = Math.max(0, point);
        p.time = time;
        s.history.remove(vid);
        s.history.put(vid, p);
        return true;
    }

    synchronized Answer addHistory(Request r) {
        User u = userOf(r);
        if (u == null) {
            return Answer.error(401, "未登录");
        }
        boolean ok = played(state(u), r.param("vid", ""), r.intParam("point", 0), now());
        return Answer.ok(ok ? obj("status", "success", "code", 1) : obj("status", "failed", "code", -1));
    }

    synchronized Answer submitHistory(Request r) {
        User u = userOf(r);
        if (u == null) {
            return Answer.error(401, "未登录");
        }
        int count = 0;
        for (Map<String, String> entry : Json.flatObjects(r.param("data"))) {
            long time = now();
            int point = 0;
            try {
                point = Integer.parseInt(entry.get("po")) / 1000;
                time = Long.parseLong(entry.get("lastupdate"));
            } catch (RuntimeException e) {
                // keeps the defaults for a missing or odd field
            }
            if (entry.get("v") != null && played(state(u), entry.get("v"), point, time)) {
                count++;
            }
        }
        return Answer.ok(count > 0 ? obj("status", "success", "code", count) : obj("status", "failed", "code", 0));
    }

    synchronized Answer flushHistory(Request r) {
        User u = userOf(r);
        if (u == null) {
            return Answer.error(401, "未登录");
        }
        state(u).history.clear();
        return Answer.ok(obj("status", "success", "code", 1));
    }

    synchronized Answer historyList(Request r) {
        User u = userOf(r);
        if (u == null) {
            return Answer.error(401, "未登录");
        }
        List<Played> all = newestFirst(state(u).history);
        int size = Math.max(1, r.intParam("pz", 20));
        int pg = Math.max(1, r.intParam("pg", 1));
        int from = Math.min(all.size(), (pg - 1) * size);
        int to = Math.min(all.size(), from + size);
        List<Object> results = new ArrayList<Object>();
        for (Played p : all.subList(from, to)) {
            results.add(playHistory(r, p));
        }
        return Answer.ok(obj("status", "success", "next", to < all.size() ? 1 : 0, "total", all.size(),
                "results", results));
    }

    /** The video ids the request's user played, newest first; empty for a guest. */
    synchronized List<String> historyVideoIds(Request r) {
        List<String> ids = new ArrayList<String>();
        User u = userOf(r);
        if (u != null) {
            for (Played p : newestFirst(state(u).history)) {
                ids.add(p.vid);
            }
        }
        return ids;
    }

    // ---- follows ----

    synchronized Answer follow(Request r, boolean add) {
        User u = userOf(r);
        if (u == null) {
            return Answer.error(401, "未登录");
        }
        String id = r.param("friend_uid", "");
        if (data.privateChannel(id) == null) {
            return Answer.ok(obj("status", "failed", "code", 2));
        }
        Set<String> follows = state(u).follows;
        if (add ? !follows.add(id) : !follows.remove(id)) {
            return Answer.ok(obj("status", "failed", "code", add ? -1 : -2));
        }
        return Answer.ok(obj("status", "success", "code", 1));
    }

    synchronized int followerCount(String channelId) {
        int count = 0;
        for (UserState s : states.values()) {
            if (s.follows.contains(channelId)) {
                count++;
            }
        }
        return count;
    }

    synchronized boolean follows(Request r, String channelId) {
        User u = userOf(r);
        return u != null && state(u).follows.contains(channelId);
    }

    // ---- pay ----

    synchronized Answer vipPrice(Request r) {
        List<Object> results = new ArrayList<Object>();
        for (ContentData.VipPackage p : data.vipPackages) {
            results.add(obj("title", p.title, "price", p.price, "sale_price", String.valueOf(p.salePrice),
                    "timespan", p.days, "periods", Math.max(1, p.days / 30), "discount", p.price == 0 ? 1.0f : (float) p.salePrice / p.price));
        }
        return Answer.ok(obj("status", "success", "results", results));
    }

    /** The user of the session cookie, or the one the uid parameter names (these paths carry it). */
    private User payer(Request r) {
        User u = userOf(r);
        return u != null ? u : data.userById(r.param("uid", ""));
    }

    synchronized Answer showPrice(Request r) {
        Show s = data.show(r.param("showid", ""));
        if (s == null) {
            return Answer.error(404, "no such show");
        }
        User u = payer(r);
        boolean bought = u != null && state(u).bought.contains(s.id);
        return Answer.ok(obj("status", "success", "results", obj("time_limit_free", 0,
                "try_time", s.payType == 2 ? "5" : "0", "pay_type", s.payType, "try_type", s.payType == 2 ? 1 : 0,
                "price", s.price, "original_price", s.price + s.price / 2, "pk_odshow", s.id, "paid", bought ? 1 : 0)));
    }

    synchronized Answer videoPayInfo(Request r) {
        Show s = data.showOfVideo(r.param("videoid", ""));
        if (s == null) {
            return Answer.error(404, "no such video");
        }
        int permit = permitSeconds(payer(r), s);
        // a paid show not yet bought comes with its order, whose QR code the trial's pay dialog shows
        Qr q = s.payType == 2 && permit < s.episodeSeconds ? newQr(r, true) : null;
        if (q != null) {
            q.pstype = 1;
            q.psid = s.id;
        }
        return Answer.ok(obj("status", "success", "code", 0, "result", obj("tcode", "", "movie_ticket_num", 0,
                "permit_duration", permit, "discount_vod_price", s.price,
                "display_template", s.payType, "vod_price", s.price,
                "buy_desc", s.payType == 2 ? "单片购买 " + ContentApi.yuan(s.price) + " 元，48小时内有效" : "",
                "qrcode", q == null ? "" : q.code, "qrcodeid_link", q == null ? null : ContentApi.img(r, "qr", q.code),
                "product_desc", s.title)));
    }

    /** Seconds of the show the user (or null) may watch: all of it when free, bought or free for a VIP, else the trial. */
    private int permitSeconds(User u, Show s) {
        boolean bought = u != null && state(u).bought.contains(s.id);
        boolean open = s.payType == 0 || bought || (s.payType == 1 && u != null && isVip(u));
        return open ? s.episodeSeconds : 300;
    }

    /** permit_duration for the user last signed in on the device with guid, or who paid an order from it. */
    synchronized int devicePermitSeconds(String guid, Show s) {
        return permitSeconds(data.userById(deviceUsers.get(guid)), s);
    }

    synchronized Answer payQr(Request r) {
        int pstype = r.intParam("pstype", 1);
        String psid = r.param("psid", "");
        if (pstype == 1) {
            Show s = data.show(psid);
            if (s == null || s.payType != 2) {
                return Answer.ok(obj("status", "failed", "code", -1, "desc", "该节目不能单独购买"));
            }
        } else if (pstype != 101) {
            return Answer.ok(obj("status", "failed", "code", -2, "desc", "不支持的支付类型"));
        }
        Qr q = newQr(r, true);
        q.pstype = pstype;
        q.psid = pstype == 101 && data.vipPackage(psid) != null ? data.vipPackage(psid).id : psid;
        return Answer.ok(obj("status", "success", "code", 0, "qrcode", q.code,
                "qrcode_url", ContentApi.img(r, "qr", q.code)));
    }

    synchronized boolean markPaid(String code, String userName, String password) {
        Qr q = qrs.get(code);
        User u = data.userByName(userName);
        if (q == null || !q.pay || q.paid || u == null
                || !passwordMatches(u, Placeholder.md5(password == null ? "" : password))
                || (q.uid != null && !q.uid.equals(u.uid))) {
            return false;
        }
        q.paid = true;
        q.confirmedUid = u.uid;
        deviceUsers.put(q.guid, u.uid);
        UserState s = state(u);
        long begin = now();
        long end;
        int days;
        if (q.pstype == 101) {
            days = data.vipPackage(q.psid) == null ? 30 : data.vipPackage(q.psid).days;
            s.vipUntil = Math.max(begin, s.vipUntil) + days * 86400L;
            end = s.vipUntil;
        } else {
            days = 2;
            s.bought.add(q.psid);
            end = begin + days * 86400L;
        }
        if (payResults != null) {
            payResults.push(q.guid, u.uid, obj("status", "success", "results", obj("pstype", String.valueOf(q.pstype),
                    "psid", q.psid, "duration", String.valueOf(days), "time_begin", begin, "time_end", end)));
        }
        return true;
    }

    /** Codes as VipCardDialog reads them: 1 activated, -106 captcha (marks its field), -339 card (marks its field). */
    synchronized Answer activateVipCard(Request r) {
        Boolean captcha = captchaPasses(r, "sessionid", "img_code");
        if (captcha == null || !captcha) {
            return Answer.ok(obj("status", "failed", "code", -106, "desc", "图形验证码错误"));
        }
        User u = userOf(r);
        if (u == null) {
            return Answer.ok(obj("status", "failed", "code", 3, "desc", "请先登录"));
        }
        String packageId = vipCards.remove(r.param("code", "").trim());
        if (packageId == null) {
            return Answer.ok(obj("status", "failed", "code", -339, "desc", "卡号或密码无效"));
        }
        UserState s = state(u);
        s.vipUntil = Math.max(now(), s.vipUntil) + data.vipPackage(packageId).days * 86400L;
        return Answer.ok(obj("status", "success", "code", 1, "desc", "激活成功", "time_end", s.vipUntil));
    }

    // ---- helpers ----

    private static List<String> split(String value) {
        List<String> parts = new ArrayList<String>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (part.trim().length() > 0) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }

    private static List<String> newestKeys(LinkedHashMap<String, Long> map) {
        List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(map.entrySet());
        java.util.Collections.sort(entries, new java.util.Comparator<Map.Entry<String, Long>>() {
            public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
                return b.getValue().compareTo(a.getValue());
            }
        });
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<String, Long> e : entries) {
            keys.add(e.getKey());
        }
        return keys;
    }

    private static List<Played> newestFirst(LinkedHashMap<String, Played> history) {
        List<Played> list = new ArrayList<Played>(history.values());
        java.util.Collections.sort(list, new java.util.Comparator<Played>() {
            public int compare(Played a, Played b) {
                return a.time == b.time ? 0 : a.time > b.time ? -1 : 1;
            }
        });
        return list;
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
    }
}
