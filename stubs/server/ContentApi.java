/*
 * Stand-in part: the content paths of the replacement content server (see ContentServer): home,
 * initial data, start-page ad, channel and filter pages, detail pages, search, carousel channels,
 * upgrade, images and files, play-log token, ad config and the report uploads.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import server.ContentData.Channel;
import server.ContentData.RotateChannel;
import server.ContentData.Show;
import server.ContentData.ShowList;
import server.ContentData.Star;
import server.ContentServer.Answer;
import server.ContentServer.Request;
import server.ContentServer.Route;

import static server.Json.list;
import static server.Json.obj;

/**
 * Builds the JSON the loaders parse into com.tv.ui.model (HomeBlock, Block, DisplayItem,
 * VideoItem, Initial, ADinfoWrap, ...) from the request and the data set.
 */
class ContentApi {

    /** Width / height of a poster card and of a landscape card. */
    static final float POSTER = 0.72f;
    static final float LANDSCAPE = 1.78f;
    private static final int PAGE_SIZE = 10;

    private final ContentServer server;
    private final ContentData data;
    /** The signed-in side: history, follows and users, for answers that depend on the user. */
    private AccountApi account;

    ContentApi(ContentServer server, ContentData data) {
        this.server = server;
        this.data = data;
    }

    void setAccount(AccountApi account) {
        this.account = account;
    }

    void register() {
        server.route("/tv/v3/home", r -> home(r, false));
        server.route("/tv/v3/lite/home", r -> home(r, true));
        server.route("/openapi-wireless/v2/initial", this::initial);
        server.route("/adv/startpage", this::startPage);
        server.route("/adv/expose", r -> r.param("ad") == null ? Answer.error(400, "no ad")
                : Answer.ok(obj("status", "success")));
        server.route("/tv/v3/channel", this::channel);
        server.route("/tv/v3/channel/target", r -> {
            Channel c = data.channel(r.param("id", ""));
            return c == null ? Answer.error(404, "no such channel")
                    : Answer.ok(obj("status", "success", "target", obj("url", "tv/v3/channel?id=" + c.id)));
        });
        server.route("/tv/v3/component/list", this::filtered);
        server.route("/tv/v3/show/detail", r -> {
            Show s = data.show(r.param("id", ""));
            return s == null ? Answer.error(404, "no such show") : Answer.ok(detail(r, s, r.param("vid")));
        });
        server.route("/tv/v3/play", r -> {
            String vid = r.param("id", "");
            Show s = data.showOfVideo(vid);
            return s == null ? Answer.error(404, "no such video") : Answer.ok(detail(r, s, vid));
        });
        server.route("/tv/v3/star/detail", this::star);
        server.route("/tv/v3/subject/detail", this::subject);
        server.route("/tv/v3/privatechannel", this::privateChannel);
        server.route("/tv/v3/keywords/recommend", this::hotKeywords);
        server.route("/tv/v3/keywords/suggest", this::suggest);
        server.route("/tv/v3/search", this::search);
        server.route("/common/shows/relate", this::related);
        server.route("/tv/v3/announcement", this::announcement);
        server.route("/tv/v3/client/update", this::upgrade);
        server.route("/apk/", r -> {
            byte[] file = apkFile(r.path.substring("/apk/".length()));
            return file == null ? Answer.error(404, "no such file")
                    : Answer.bytes("application/vnd.android.package-archive", file);
        });
        server.route("/img/", this::image);
        server.route("/launcher/rotate/channels", this::rotateChannels);
        server.route("/launcher/rotate/hot/channels", this::hotChannels);
        server.route("/launcher/rotate/videos", this::rotateVideos);
        server.route("/token/get.json", this::playLogToken);
        server.route("/sdkconfig.xml", this::sdkConfig);
        server.route("/tv/user/feedback/info", this::feedbackInfo);
        // a report is taken when json_data holds an object with its issue type; FeedbackFragment
        // thanks the user only for msg "success"
        Route feedback = r -> {
            List<Map<String, String>> sent = Json.flatObjects(r.param("json_data"));
            return sent.isEmpty() || sent.get(0).get("issuetype") == null
                    ? Answer.ok(obj("msg", "json_data missing", "error_code", 1))
                    : Answer.ok(obj("msg", "success", "error_code", 0));
        };
        server.route("/ykew/cibn/feedback/message", feedback);
        server.route("/service/feedback", feedback);
        // report uploads (analytics, player log): kept by the server for tests to read back
        Route collect = r -> {
            boolean empty = (r.body == null || r.body.length() == 0) && (r.query == null || r.query.length() == 0);
            return empty ? Answer.error(400, "nothing sent") : Answer.ok(obj("status", "success"));
        };
        server.route("/sdk/tv/data.json", collect);
        server.route("/sdk/video/data.json", collect);
        server.route("/player/log", collect);
    }

    // ---- building blocks of the block tree ----

    static String img(Request r, String kind, String id) {
        return r.base() + "/img/" + kind + "/" + id + ".png";
    }

    static Map<String, Object> image(String url) {
        return obj("url", url, "align", "center");
    }

    static Map<String, Object> item(String id, String title, String subTitle, String entity, String url,
                                    String posterUrl) {
        Map<String, Object> images = new LinkedHashMap<String, Object>();
        if (posterUrl != null) {
            images.put("poster", image(posterUrl));
        }
        return obj("id", id, "title", title, "sub_title", subTitle, "ui_type", obj("name", "display_item"),
                "images", images, "target", obj("entity", entity, "url", url, "params", obj()));
    }

    Map<String, Object> showCard(Request r, Show s) {
        Map<String, Object> card = item(s.id, s.title, channelTitle(s) + " · " + s.genre, "detail:show",
                "tv/v3/show/detail?id=" + s.id, img(r, "poster", s.id));
        card.put("hint", obj("left", s.payType == 2 ? "付费" : s.payType == 1 ? "VIP" : "",
                "right", String.valueOf(s.rating)));
        return card;
    }

    Map<String, Object> videoCard(Request r, Show s, int episode) {
        return item(s.videoId(episode), episodeTitle(s, episode), s.title, "detail:video",
                "tv/v3/play?id=" + s.videoId(episode), img(r, "thumb", s.videoId(episode)));
    }

    Map<String, Object> starCard(Request r, Star p) {
        return item(p.id, p.name, p.occupation, "detail:star", "tv/v3/star/detail?id=" + p.id, img(r, "avatar", p.id));
    }

    static Map<String, Object> row(String id, String title, List<?> items, int columns, float ratio) {
        return obj("id", id, "title", title,
                "ui_type", obj("name", "block_grid", "unitary", true, "columns", columns, "ratio", ratio),
                "items", items);
    }

    static Map<String, Object> page(String id, String title, List<?> rows) {
        return obj("id", id, "title", title, "ui_type", obj("name", "block_list"), "blocks", rows);
    }

    String channelTitle(Show s) {
        Channel c = data.channel(s.channel);
        return c == null ? "" : c.title;
    }

    static String episodeTitle(Show s, int episode) {
        return s.episodes > 1 ? s.title + " 第" + episode + "集" : s.title;
    }

    List<Object> showCards(Request r, List<Show> shows) {
        List<Object> cards = new ArrayList<Object>();
        for (Show s : shows) {
            cards.add(showCard(r, s));
        }
        return cards;
    }

    private List<Show> byVv(List<Show> shows) {
        List<Show> sorted = new ArrayList<Show>(shows);
        Collections.sort(sorted, new Comparator<Show>() {
            public int compare(Show a, Show b) {
                return a.vv == b.vv ? a.id.compareTo(b.id) : a.vv > b.vv ? -1 : 1;
            }
        });
        return sorted;
    }

    private List<Show> showsOf(ShowList list) {
        List<Show> shows = new ArrayList<Show>();
        for (String id : list.shows) {
            if (data.show(id) != null) {
                shows.add(data.show(id));
            }
        }
        return shows;
    }

    private List<Show> showsOfChannel(String channelId, String genre) {
        List<Show> shows = new ArrayList<Show>();
        for (Show s : data.shows) {
            if (s.channel.equals(channelId) && (genre == null || genre.equals(s.genre))) {
                shows.add(s);
            }
        }
        return shows;
    }

    // ---- start path ----

    private Answer home(Request r, boolean lite) {
        List<Object> pages = new ArrayList<Object>();

        List<Object> hotRows = new ArrayList<Object>();
        List<Object> watched = continueWatching(r);
        if (!watched.isEmpty()) {
            hotRows.add(row("home_continue", "继续观看", watched, 4, LANDSCAPE));
        }
        hotRows.add(row("home_rank", "热播榜", showCards(r, byVv(data.shows)), 5, POSTER));
        List<Object> rotate = new ArrayList<Object>();
        for (RotateChannel c : data.rotateChannels) {
            rotate.add(item("rotate_" + c.id, c.name, c.category, "rotate",
                    "tv/v3/rotate?channel_id=" + c.id, img(r, "thumb", "rotate_" + c.id)));
        }
        hotRows.add(row("home_rotate", "轮播频道", rotate, 4, LANDSCAPE));
        pages.add(page("home_hot", "热门", hotRows));

        List<Object> entries = new ArrayList<Object>();
        for (Channel c : data.channels) {
            entries.add(item(c.id, c.title, null, "channel", "tv/v3/channel?id=" + c.id, img(r, "icon", c.id)));
        }
        entries.add(item("search", "搜索", null, "search", "", img(r, "icon", "search")));
        entries.add(item("usercenter", "个人中心", null, "usercenter", "tv/v3/user/info", img(r, "icon", "usercenter")));
        List<Object> pickRows = new ArrayList<Object>();
        pickRows.add(row("pick_entries", "推荐", entries, 5, 1.0f));
        List<Object> subjects = new ArrayList<Object>();
        for (ShowList s : data.subjects) {
            subjects.add(item(s.id, s.title, s.subTitle, "subject:poster", "tv/v3/subject/detail?id=" + s.id,
                    img(r, "thumb", s.id)));
        }
        for (ShowList s : data.playSubjects) {
            subjects.add(item(s.id, s.title, s.subTitle, "subject:play", "tv/v3/subject/detail?id=" + s.id,
                    img(r, "thumb", s.id)));
        }
        pickRows.add(row("pick_subjects", "专题", subjects, 4, LANDSCAPE));
        List<Object> stars = new ArrayList<Object>();
        for (Star p : data.stars) {
            stars.add(starCard(r, p));
        }
        pickRows.add(row("pick_stars", "明星", stars, 6, 1.0f));
        List<Object> channels = new ArrayList<Object>();
        for (ShowList c : data.privateChannels) {
            channels.add(item(c.id, c.title, c.subTitle, "privatechannel", "tv/v3/privatechannel?id=" + c.id,
                    img(r, "avatar", c.id)));
        }
        pickRows.add(row("pick_channels", "自频道", channels, 6, 1.0f));
        List<Object> apps = new ArrayList<Object>();
        for (ContentData.App a : data.apps) {
            apps.add(appCard(r, a));
        }
        pickRows.add(row("pick_apps", "推荐应用", apps, 6, 1.0f));
        pages.add(page("home_pick", "精选", pickRows));

        if (!lite) {
            for (Channel c : data.channels) {
                List<Object> rows = new ArrayList<Object>();
                rows.add(row(c.id + "_all", "全部" + c.title, list(item(c.id, "全部" + c.title, null, "channel",
                        "tv/v3/channel?id=" + c.id, img(r, "icon", c.id))), 5, 1.0f));
                for (String genre : c.genres) {
                    List<Show> shows = showsOfChannel(c.id, genre);
                    if (!shows.isEmpty()) {
                        rows.add(row(c.id + "_" + genre, genre, showCards(r, byVv(shows)), 5, POSTER));
                    }
                }
                pages.add(page(c.id, c.title, rows));
            }
        }
        // the 搜索 header shows its two icons in place of a title (HomeTopNavHeaderPresenter), its page a search box
        Map<String, Object> search = page("home_search", "搜索", list(obj("id", "search_box", "title", "",
                "ui_type", obj("name", "block_grid_search_box"))));
        search.put("images", obj("normal_icon", image(img(r, "icon", "search_normal")),
                "focused_icon", image(img(r, "icon", "search_focused"))));
        pages.add(search);
        return Answer.ok(obj("status", 0, "ver", data.version, "block_index", 1, "id", "home", "title", "首页",
                "ui_type", obj("name", lite ? "left_nav" : "top_nav_home"), "blocks", pages));
    }

    /** The signed-in user's latest played videos, newest first. */
    private List<Object> continueWatching(Request r) {
        List<Object> cards = new ArrayList<Object>();
        for (String vid : accountHistory(r)) {
            Show s = data.showOfVideo(vid);
            if (s != null) {
                cards.add(videoCard(r, s, data.episodeOf(vid)));
            }
        }
        return cards;
    }

    private List<String> accountHistory(Request r) {
        return account == null ? new ArrayList<String>() : account.historyVideoIds(r);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> appCard(Request r, ContentData.App a) {
        Map<String, Object> card = item(a.packageName, a.name, a.desc, "intent:app",
                r.base() + "/apk/" + a.packageName + ".apk", img(r, "icon", a.packageName));
        Map<String, Object> params = obj("android_component", a.packageName, "android_activty", a.activity,
                "apk_url", r.base() + "/apk/" + a.packageName + ".apk", "apk_version", String.valueOf(a.versionCode),
                "app_name", a.name, "app_desc", a.desc, "app_icon", img(r, "icon", a.packageName),
                "app_md5", Placeholder.md5(apkFile(a.packageName + ".apk")), "prompt", "1", "need_launch", "1");
        ((Map<String, Object>) card.get("target")).put("params", params);
        return card;
    }

    private Answer initial(Request r) {
        String guid = r.param("guid", "");
        if (guid.length() == 0) {
            guid = Placeholder.md5(r.remoteAddress + ":" + System.nanoTime());
        }
        Map<String, Object> answer = obj("status", "success", "code", 0, "desc", "", "guid", guid,
                "use_domain_name", 0, "settings", new LinkedHashMap<String, String>(data.settings), "format", "json");
        Map<String, Object> update = newerRelease(r);
        if (update != null) {
            answer.put("update", update);
        }
        return Answer.ok(answer);
    }

    private Answer startPage(Request r) {
        int width = r.intParam("width", 1280);
        int height = r.intParam("height", 720);
        List<Object> ads = new ArrayList<Object>();
        ContentData.Ad chosen = null;
        if ("1".equals(r.param("site"))) {
            for (ContentData.Ad ad : data.ads) {
                if (chosen == null || (ad.width == width && ad.height == height)) {
                    chosen = ad;
                }
            }
        }
        String guid = r.param("guid", "");
        if (chosen != null) {
            String expose = r.base() + "/adv/expose?ad=" + chosen.id + "&guid=" + guid;
            ads.add(obj("RS", r.base() + "/img/ad/" + chosen.id + ".png?w=" + width + "&h=" + height,
                    "AL", chosen.seconds,
                    "SUS", list(obj("U", expose + "&p=start", "SDK", 0), obj("U", expose + "&p=start&via=sdk", "SDK", 1)),
                    "SUE", list(obj("U", expose + "&p=end", "SDK", 0))));
        }
        Answer answer = Answer.ok(obj("adv_page", obj("P", 1, "VAL", ads)));
        if (chosen != null) {
            answer.header("Set-Cookie", "yk_ad=" + Placeholder.md5(guid + chosen.id).substring(0, 16) + "; Path=/");
        }
        return answer;
    }

    // ---- channel and filter ----

    private static Map<String, Object> filterGroup(String title, String cat, List<String[]> choices) {
        List<Object> items = new ArrayList<Object>();
        items.add(obj("title", "全部", "value", ""));
        for (String[] choice : choices) {
            items.add(obj("title", choice[0], "value", choice[1]));
        }
        return obj("title", title, "cat", cat, "items", items);
    }

    private Answer channel(Request r) {
        Channel c = data.channel(r.param("id", ""));
        if (c == null) {
            return Answer.error(404, "no such channel");
        }
        List<String[]> genres = new ArrayList<String[]>();
        for (String g : c.genres) {
            genres.add(new String[]{g, g});
        }
        Set<String> areaSet = new LinkedHashSet<String>();
        Set<String> decadeSet = new LinkedHashSet<String>();
        for (Show s : showsOfChannel(c.id, null)) {
            areaSet.add(s.area);
            decadeSet.add((s.year / 10 * 10) + "-" + (s.year / 10 * 10 + 9));
        }
        List<String[]> areas = new ArrayList<String[]>();
        for (String a : areaSet) {
            areas.add(new String[]{a, a});
        }
        List<String[]> decades = new ArrayList<String[]>();
        for (String d : decadeSet) {
            decades.add(new String[]{d.substring(0, 4) + "年代", d});
        }
        List<String[]> orders = new ArrayList<String[]>();
        orders.add(new String[]{"最热", "vv"});
        orders.add(new String[]{"最新", "year"});
        orders.add(new String[]{"评分", "rating"});
        Map<String, Object> conditions = obj("status", "success", "base_filter", "cid:" + c.id, "results", list(
                filterGroup("类型", "genre", genres), filterGroup("地区", "area", areas),
                filterGroup("年份", "releaseyear", decades), filterGroup("排序", "ob", orders)));

        List<Object> pages = new ArrayList<Object>();
        pages.add(filterPage(r, "cid:" + c.id, 1));
        for (String genre : c.genres) {
            List<Show> shows = showsOfChannel(c.id, genre);
            pages.add(page(c.id + "_" + genre, genre, list(row(c.id + "_" + genre + "_shows", genre,
                    showCards(r, byVv(shows)), 5, POSTER))));
        }
        return Answer.ok(obj("status", 0, "ver", data.version, "id", c.id, "title", c.title, "block_index", 0,
                "filter_index", 0, "ui_type", obj("name", "top_nav_channel"), "conditions", conditions,
                "blocks", pages));
    }

    private Answer filtered(Request r) {
        String filter = r.param("filter", "");
        return Answer.ok(filterPage(r, filter, Math.max(1, r.intParam("pg", 1))));
    }

    /**
     * One page of the shows a filter string selects: "cat:value" pairs joined by "|" (cid, genre,
     * area, releaseyear as a year or "from-to", ob = vv, year or rating), as ChannelActivity
     * sends them; an empty value means any.
     */
    private Map<String, Object> filterPage(Request r, String filter, int pg) {
        Map<String, String> f = new LinkedHashMap<String, String>();
        for (String part : filter.split("\\|")) {
            int colon = part.indexOf(':');
            if (colon > 0 && colon < part.length() - 1) {
                f.put(part.substring(0, colon).trim(), part.substring(colon + 1).trim());
            }
        }
        List<Show> shows = new ArrayList<Show>();
        for (Show s : data.shows) {
            if (matches(f.get("cid"), s.channel) && matches(f.get("genre"), s.genre) && matches(f.get("area"), s.area)
                    && inYears(f.get("releaseyear"), s.year)) {
                shows.add(s);
            }
        }
        final String ob = f.containsKey("ob") ? f.get("ob") : "vv";
        shows = byVv(shows);
        Collections.sort(shows, new Comparator<Show>() {
            public int compare(Show a, Show b) {
                if ("year".equals(ob)) {
                    return b.year - a.year;
                } else if ("rating".equals(ob)) {
                    return Float.compare(b.rating, a.rating);
                }
                return 0;
            }
        });
        int from = Math.min(shows.size(), (pg - 1) * PAGE_SIZE);
        int to = Math.min(shows.size(), from + PAGE_SIZE);
        String title = shows.isEmpty() ? "没有符合条件的节目" : "共" + shows.size() + "部";
        Map<String, Object> block = page("filter_" + pg, "筛选", list(row("filter_result_" + pg, pg == 1 ? title : null,
                showCards(r, shows.subList(from, to)), 5, POSTER)));
        if (to < shows.size()) {
            block.put("meta", obj("more", "tv/v3/component/list?filter=" + urlEncode(filter) + "&pg=" + (pg + 1)));
        }
        return block;
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.length() == 0 || wanted.equals(value);
    }

    private static boolean inYears(String wanted, int year) {
        if (wanted == null || wanted.length() == 0) {
            return true;
        }
        try {
            int dash = wanted.indexOf('-');
            if (dash < 0) {
                return Integer.parseInt(wanted) == year;
            }
            return year >= Integer.parseInt(wanted.substring(0, dash))
                    && year <= Integer.parseInt(wanted.substring(dash + 1));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- detail pages ----

    Map<String, Object> media(Request r, Show s, String vid) {
        if (vid == null || data.showOfVideo(vid) != s) {
            vid = s.videoId(1);
        }
        List<Object> series = new ArrayList<Object>();
        for (int e = 1; e <= s.episodes; e++) {
            series.add(obj("videoid", s.videoId(e), "title", s.episodes > 1 ? "第" + e + "集" : s.title,
                    "category", channelTitle(s), "img", img(r, "thumb", s.videoId(e)),
                    "show_videotype", "正片", "position", e, "video_stage", e,
                    "is_new_release", e == s.episodes ? 1 : 0, "is_trailer", 0, "pay_type", s.payType));
        }
        return obj("showid", s.id, "showname", s.title, "videoid", vid, "title", s.title,
                "category", channelTitle(s), "desc", s.desc, "img_h", img(r, "thumb", s.id),
                "img_v", img(r, "poster", s.id), "posterurl", img(r, "poster", s.id), "provider", "内容服务",
                "pk_odshow", s.id, "stripe_bottom", s.episodes > 1 ? "全" + s.episodes + "集" : s.year + "",
                "total_vv", String.valueOf(s.vv), "audience_ages", "",
                "display_fields", list("地区：" + s.area, "年份：" + s.year, "主演：" + starNames(s)),
                "rating", s.rating, "duration", s.episodeSeconds, "completed", 1, "seriesnow", s.episodes,
                "series", series);
    }

    private Map<String, Object> detail(Request r, Show s, String vid) {
        List<Object> blocks = new ArrayList<Object>();
        List<Show> related = relatedShows(s, 10);
        if (!related.isEmpty()) {
            blocks.add(row(s.id + "_related", "相关推荐", showCards(r, related), 5, POSTER));
        }
        List<Object> stars = new ArrayList<Object>();
        for (String id : s.stars) {
            if (data.star(id) != null) {
                stars.add(starCard(r, data.star(id)));
            }
        }
        if (!stars.isEmpty()) {
            blocks.add(row(s.id + "_stars", "演员", stars, 6, 1.0f));
        }
        // the page's rows go in one block_list block: the detail adapters show the rows of blocks[0]
        return obj("media", media(r, s, vid), "blocks", list(page(s.id + "_detail", s.title, blocks)));
    }

    private List<Show> relatedShows(Show s, int max) {
        List<Show> related = new ArrayList<Show>();
        for (Show o : byVv(data.shows)) {
            if (o != s && o.channel.equals(s.channel)) {
                related.add(o);
            }
        }
        for (Show o : byVv(data.shows)) {
            if (o != s && !related.contains(o)) {
                related.add(o);
            }
        }
        return related.subList(0, Math.min(max, related.size()));
    }

    // Pages of a VideoItem (star, subject, private channel, detail) show the rows of blocks[0].
    private Answer star(Request r) {
        Star p = data.star(r.param("id", ""));
        if (p == null) {
            return Answer.error(404, "no such star");
        }
        List<Show> works = new ArrayList<Show>();
        for (Show s : byVv(data.shows)) {
            if (s.stars.contains(p.id)) {
                works.add(s);
            }
        }
        return Answer.ok(obj("starinfo", obj("personid", p.id, "personname", p.name, "persondesc", p.desc,
                "birthday", p.birthday, "nationality", p.nationality, "height", p.height, "occupation", p.occupation,
                "background_img", img(r, "bg", p.id)),
                "blocks", list(page(p.id + "_page", p.name, list(row(p.id + "_works", "参演作品", showCards(r, works), 5, POSTER))))));
    }

    private Answer subject(Request r) {
        ShowList s = data.subject(r.param("id", ""));
        if (s == null) {
            return Answer.error(404, "no such subject");
        }
        List<Show> shows = showsOf(s);
        List<Object> videos = new ArrayList<Object>();
        for (Show show : shows) {
            videos.add(obj("title", show.title, "sub_title", channelTitle(show), "desc", show.desc,
                    "display_fields", list("评分：" + show.rating)));
        }
        Show first = shows.isEmpty() ? null : shows.get(0);
        // a poster subject's header follows the selected card (SubjectPosterPresenter's
        // "changeable"), in a horizontal row; a play subject lists one show per row, each card the video it plays
        Map<String, Object> showsRow = row(s.id + "_shows", s.title, showCards(r, shows), 5, POSTER);
        ((Map<String, Object>) showsRow.get("ui_type")).put("name", "block_grid_classic_h");
        List<Object> rows = list(showsRow);
        if (data.playSubjects.contains(s)) {
            rows = new ArrayList<Object>();
            for (Show show : shows) {
                rows.add(subjectPlayRow(r, s, show));
            }
        }
        return Answer.ok(obj("subjectinfo", obj("subjectid", s.id, "subject_title", s.title,
                "subject_sub_title", s.subTitle, "default_title", first == null ? "" : first.title,
                "default_sub_title", first == null ? "" : channelTitle(first),
                "default_desc", first == null ? s.desc : first.desc, "cover_img", img(r, "thumb", s.id),
                "background_img", img(r, "bg", s.id), "layout_type", shows.isEmpty() ? "fixed" : "changeable",
                "video_title", first == null ? "" : first.title, "videoid", first == null ? "" : first.videoId(1),
                "display_fields", list(s.desc), "videos_list", videos),
                "blocks", list(page(s.id + "_page", s.title, rows))));
    }

    /** One row of a play subject: the show's first episode, which SpecialVedioActivity plays when clicked. */
    private Map<String, Object> subjectPlayRow(Request r, ShowList subject, Show show) {
        Map<String, Object> card = item(show.videoId(1), show.title, channelTitle(show), "subject:play",
                "tv/v3/subject/detail?id=" + subject.id, img(r, "thumb", show.videoId(1)));
        card.put("videoid", show.videoId(1));
        card.put("ui_type", obj("name", "block_grid_subject_play"));
        Map<String, Object> row = row(show.id + "_play", "", list(card), 1, LANDSCAPE);
        row.put("ui_type", obj("name", "block_grid_subject_play", "unitary", true, "columns", 1, "ratio", LANDSCAPE));
        return row;
    }

    private Answer privateChannel(Request r) {
        ShowList c = data.privateChannel(r.param("id", ""));
        if (c == null) {
            return Answer.error(404, "no such channel");
        }
        List<Object> videos = new ArrayList<Object>();
        long vv = 0;
        for (Show s : showsOf(c)) {
            vv += s.vv;
            for (int e = 1; e <= s.episodes; e++) {
                videos.add(videoCard(r, s, e));
            }
        }
        int followers = account == null ? 0 : account.followerCount(c.id);
        boolean following = account != null && account.follows(r, c.id);
        return Answer.ok(obj("channel_info", obj("uid", c.id, "name", c.title, "avatar", img(r, "avatar", c.id),
                "description", c.desc, "last_update", c.subTitle, "followers_count", String.valueOf(followers),
                "videos_count", String.valueOf(videos.size()), "vv_count", String.valueOf(vv),
                "background_img", img(r, "bg", c.id), "is_subscribe", following ? 1 : 0),
                "blocks", list(page(c.id + "_page", c.title, list(row(c.id + "_videos", "全部视频", videos, 4, LANDSCAPE))))));
    }

    // ---- search ----

    private static int matchAt(String keyword, String title, String abbr) {
        if (keyword.length() == 0) {
            return -1;
        }
        int at = title.toLowerCase(Locale.ROOT).indexOf(keyword);
        if (at >= 0) {
            return at;
        }
        return abbr != null && abbr.startsWith(keyword) ? 0 : -1;
    }

    private static Map<String, Object> suggestion(Request r, String word, String category, String poster, int year,
                                                  String slug, int at, int length) {
        Map<String, Object> s = obj("suggest_word", word, "title", word, "category", category, "posterurl", poster,
                "year", year, "slug", slug);
        if (at >= 0) {
            s.put("highlighting", list(list(at, Math.min(word.length(), at + length))));
        }
        return s;
    }

    private Answer hotKeywords(Request r) {
        List<Object> results = new ArrayList<Object>();
        for (Show s : byVv(data.shows)) {
            if (results.size() < 8) {
                results.add(suggestion(r, s.title, channelTitle(s), img(r, "poster", s.id), s.year, s.id, -1, 0));
            }
        }
        return Answer.ok(obj("status", "success", "results", results));
    }

    private Answer suggest(Request r) {
        String keyword = r.param("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<Object> results = new ArrayList<Object>();
        for (Show s : byVv(data.shows)) {
            int at = matchAt(keyword, s.title, s.abbr);
            if (at >= 0) {
                results.add(suggestion(r, s.title, channelTitle(s), img(r, "poster", s.id), s.year, s.id, at,
                        keyword.length()));
            }
        }
        for (Star p : data.stars) {
            int at = matchAt(keyword, p.name, p.abbr);
            if (at >= 0) {
                results.add(suggestion(r, p.name, "明星", img(r, "avatar", p.id), 0, p.id, at, keyword.length()));
            }
        }
        return Answer.ok(obj("status", "success", "keyword", r.param("keyword", ""), "results", results));
    }

    private Answer search(Request r) {
        String keyword = r.param("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<Show> shows = new ArrayList<Show>();
        for (Show s : byVv(data.shows)) {
            if (matchAt(keyword, s.title, s.abbr) >= 0) {
                shows.add(s);
            }
        }
        List<Object> stars = new ArrayList<Object>();
        for (Star p : data.stars) {
            if (matchAt(keyword, p.name, p.abbr) >= 0) {
                stars.add(starCard(r, p));
            }
        }
        List<Object> rows = new ArrayList<Object>();
        rows.add(row("search_shows", "节目（" + shows.size() + "）", showCards(r, shows), 5, POSTER));
        if (!stars.isEmpty()) {
            rows.add(row("search_stars", "明星", stars, 6, 1.0f));
        }
        return Answer.ok(obj("status", 0, "block_index", 0, "id", "search", "title", r.param("keyword", ""),
                "ui_type", obj("name", "top_nav_search"), "blocks", list(page("search_result", "搜索结果", rows))));
    }

    private Answer related(Request r) {
        String id = r.param("id", "");
        Show s = data.show(id) != null ? data.show(id) : data.showOfVideo(id);
        if (s == null) {
            return Answer.error(404, "no such video");
        }
        List<Object> results = new ArrayList<Object>();
        for (Show o : relatedShows(s, Math.max(0, r.intParam("pz", 10)))) {
            results.add(obj("videoid", o.videoId(1), "title", o.title));
        }
        return Answer.ok(obj("status", "success", "results", results));
    }

    private Answer announcement(Request r) {
        String id = r.param("id", "");
        int lowest = Integer.MAX_VALUE;
        StringBuilder packages = new StringBuilder();
        for (ContentData.VipPackage p : data.vipPackages) {
            lowest = Math.min(lowest, p.salePrice);
            packages.append("<br/>").append(p.title).append("：").append(yuan(p.salePrice)).append("元 / ")
                    .append(p.days).append("天");
        }
        if ("vip".equals(id)) {
            return Answer.ok(obj("image", img(r, "bg", "board_vip"), "content", "<b>会员专享</b>" + packages,
                    "foreground", "#ffffff", "background", "#000000", "title", "会员公告"));
        } else if ("vip-promotion".equals(id)) {
            return Answer.ok(obj("image", img(r, "bg", "promotion"), "content", "<b>开通会员</b>" + packages,
                    "foreground", img(r, "poster", "promotion"), "background", img(r, "bg", "promotion"),
                    "title", "开通会员，低至<font color=\"#ff9900\">" + yuan(lowest) + "</font>元"));
        }
        return Answer.error(404, "no such announcement");
    }

    // ---- upgrade and files ----

    /** The update part for a release newer than the vercode the request sends, or null. */
    private Map<String, Object> newerRelease(Request r) {
        ContentData.Release rel = data.release;
        if (rel == null || r.intParam("vercode", 0) >= rel.vercode) {
            return null;
        }
        String file = rel.packageName + "-" + rel.vercode + ".apk";
        return obj("md5", Placeholder.md5(apkFile(file)), "type", rel.type, "version", rel.version,
                "desc", rel.desc, "client_type", "tv", "versions_of_client", list(), "vercode", rel.vercode,
                "download", r.base() + "/apk/" + file, "market", "");
    }

    private Answer upgrade(Request r) {
        Map<String, Object> answer = obj("status", "success", "code", 0);
        Map<String, Object> update = newerRelease(r);
        if (update != null) {
            answer.put("update", update);
        }
        return Answer.ok(answer);
    }

    /** The placeholder APK of an app ("pkg.apk", or "pkg.zip" with it inside) or the release's APK built from stubs/server/apk. */
    byte[] apkFile(String name) {
        if (name.endsWith(".zip")) {
            byte[] apk = apkFile(name.substring(0, name.length() - 4) + ".apk");
            return apk == null ? null : Placeholder.zip(name.substring(0, name.length() - 4) + ".apk", apk);
        }
        if (!name.endsWith(".apk")) {
            return null;
        }
        String base = name.substring(0, name.length() - 4);
        ContentData.Release rel = data.release;
        if (rel != null && base.equals(rel.packageName + "-" + rel.vercode)) {
            return Placeholder.apk(base);
        }
        ContentData.App app = data.app(base);
        return app == null ? null : Placeholder.apk(app.packageName, app.versionCode, app.versionName);
    }

    private Answer image(Request r) {
        String rest = r.path.substring("/img/".length());
        int slash = rest.indexOf('/');
        if (slash <= 0 || !rest.endsWith(".png")) {
            return Answer.error(404, "no such image");
        }
        String kind = rest.substring(0, slash);
        String name = rest.substring(slash + 1, rest.length() - 4);
        if ("qr".equals(kind)) {
            return Answer.bytes("image/png", Placeholder.qr(name, Math.min(600, r.intParam("w", 200))));
        }
        int w;
        int h;
        if ("poster".equals(kind)) {
            w = 240;
            h = 336;
        } else if ("thumb".equals(kind)) {
            w = 320;
            h = 180;
        } else if ("bg".equals(kind) || "ad".equals(kind)) {
            w = 640;
            h = 360;
        } else {
            w = 120;
            h = 120;
        }
        w = Math.max(8, Math.min(1920, r.intParam("w", w)));
        h = Math.max(8, Math.min(1080, r.intParam("h", h)));
        return Answer.bytes("image/png", Placeholder.image(kind + "/" + name, w, h));
    }

    // ---- carousel channels ----

    /** One program of a carousel channel: an episode at its place in the channel's loop. */
    private static final class Program {
        Show show;
        int episode;
        long begin;
        long end;
    }

    /**
     * The channel's programs from the one before the current one to count programs later. The
     * channel loops over its shows' episodes from the start of the epoch, so the schedule follows
     * the clock.
     */
    private List<Program> schedule(RotateChannel c, long now, int count) {
        List<Program> loop = new ArrayList<Program>();
        long cycle = 0;
        for (String id : c.shows) {
            Show s = data.show(id);
            if (s == null) {
                continue;
            }
            for (int e = 1; e <= s.episodes; e++) {
                Program p = new Program();
                p.show = s;
                p.episode = e;
                p.begin = cycle;
                cycle += Math.max(60, s.episodeSeconds);
                p.end = cycle;
                loop.add(p);
            }
        }
        List<Program> result = new ArrayList<Program>();
        if (loop.isEmpty()) {
            return result;
        }
        long cycleStart = now - now % cycle;
        int current = 0;
        while (loop.get(current).end <= now - cycleStart) {
            current++;
        }
        for (int i = current - 1; i <= current + count; i++) {
            int index = ((i % loop.size()) + loop.size()) % loop.size();
            long shift = cycleStart + (long) Math.floor((double) i / loop.size()) * cycle;
            Program p = new Program();
            p.show = loop.get(index).show;
            p.episode = loop.get(index).episode;
            p.begin = shift + loop.get(index).begin;
            p.end = shift + loop.get(index).end;
            result.add(p);
        }
        return result;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private Map<String, Object> subChannel(Request r, RotateChannel c, long now) {
        List<Program> programs = schedule(c, now, 2);
        Map<String, Object> sub = obj("category", c.category, "channel", c.name, "channel_id", c.id,
                "channel_name", c.name, "channel_icon", img(r, "icon", "rotate_" + c.id));
        if (programs.size() > 2) {
            Program p = programs.get(1);
            sub.put("title", episodeTitle(p.show, p.episode));
            sub.put("next_title", episodeTitle(programs.get(2).show, programs.get(2).episode));
            sub.put("thumb_hd", img(r, "thumb", p.show.videoId(p.episode)));
            sub.put("vid", p.show.videoId(p.episode));
            sub.put("begin_time", p.begin);
            sub.put("duration", (double) (p.end - p.begin));
        }
        return sub;
    }

    private Answer rotateChannels(Request r) {
        long now = now();
        List<Object> results = new ArrayList<Object>();
        Map<String, List<Object>> byCategory = new LinkedHashMap<String, List<Object>>();
        List<Object> all = new ArrayList<Object>();
        for (RotateChannel c : data.rotateChannels) {
            Map<String, Object> sub = subChannel(r, c, now);
            all.add(sub);
            if (!byCategory.containsKey(c.category)) {
                byCategory.put(c.category, new ArrayList<Object>());
            }
            byCategory.get(c.category).add(sub);
        }
        if ("1".equals(r.param("with_all"))) {
            results.add(obj("category", "全部", "subchannels", all));
        }
        for (Map.Entry<String, List<Object>> e : byCategory.entrySet()) {
            results.add(obj("category", e.getKey(), "subchannels", e.getValue()));
        }
        return Answer.ok(obj("status", "success", "cur_time", (int) now, "results", results));
    }

    private Answer hotChannels(Request r) {
        final long now = now();
        List<RotateChannel> channels = new ArrayList<RotateChannel>(data.rotateChannels);
        final Map<String, Long> vv = new LinkedHashMap<String, Long>();
        for (RotateChannel c : channels) {
            List<Program> programs = schedule(c, now, 0);
            vv.put(c.id, programs.size() > 1 ? programs.get(1).show.vv : 0L);
        }
        Collections.sort(channels, new Comparator<RotateChannel>() {
            public int compare(RotateChannel a, RotateChannel b) {
                return Long.compare(vv.get(b.id), vv.get(a.id));
            }
        });
        List<Object> results = new ArrayList<Object>();
        for (RotateChannel c : channels) {
            results.add(subChannel(r, c, now));
        }
        return Answer.ok(obj("status", "success", "cur_time", (int) now, "results", results));
    }

    private Answer rotateVideos(Request r) {
        RotateChannel c = data.rotateChannel(r.param("channel_id", ""));
        if (c == null) {
            return Answer.error(404, "no such channel");
        }
        long now = now();
        List<Object> results = new ArrayList<Object>();
        for (Program p : schedule(c, now, 6)) {
            results.add(obj("begin_time", p.begin, "end_time", p.end, "title", episodeTitle(p.show, p.episode),
                    "thumb_hd", img(r, "thumb", p.show.videoId(p.episode)), "type", "video",
                    "vid", p.show.videoId(p.episode), "showid", p.show.id, "star_info", starNames(p.show),
                    "genre", p.show.genre));
        }
        return Answer.ok(obj("status", "success", "channel_id", c.id, "channel_name", c.name, "cur_time", (int) now,
                "results", results));
    }

    // ---- token, ad config, feedback ----

    private Answer playLogToken(Request r) {
        String type = r.param("identity_type", "");
        String number = r.param("identity_num", "");
        if (!("user".equals(type) || "guid".equals(type)) || number.length() == 0) {
            return Answer.error(400, "identity_type and identity_num are needed");
        }
        long day = now() / 86400L;
        return Answer.ok(obj("status", "success", "token",
                "plt" + Placeholder.md5(type + ":" + number + ":" + day).substring(0, 24),
                "expire", (day + 1) * 86400L));
    }

    private Answer sdkConfig(Request r) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mma>\n"
                + "  <offlineCache><length>20</length><queueExpirationSecs>60</queueExpirationSecs>"
                + "<timeout>60</timeout></offlineCache>\n"
                + "  <companies>\n    <company>\n      <name>local</name>\n"
                + "      <domain><url>" + r.host + "</url></domain>\n"
                + "      <signature><publicKey></publicKey><paramKey>sign</paramKey></signature>\n"
                + "      <switch><isTrackLocation>false</isTrackLocation><offlineCacheExpiration>86400"
                + "</offlineCacheExpiration></switch>\n"
                + "      <separator>&amp;</separator><equalizer>=</equalizer>\n"
                + "    </company>\n  </companies>\n</mma>\n";
        return Answer.bytes("text/xml; charset=utf-8", xml.getBytes(java.nio.charset.Charset.forName("UTF-8")));
    }

    private Answer feedbackInfo(Request r) {
        List<Object> items = new ArrayList<Object>();
        for (String[] f : data.feedbackItems) {
            items.add(obj("title", f[0], "feedback_type", f[1], "desc", f[0], "image", img(r, "icon", "feedback_" + f[1])));
        }
        int userId = 0;
        if (account != null && account.userOf(r) != null) {
            try {
                userId = Integer.parseInt(account.userOf(r).uid);
            } catch (NumberFormatException e) {
                userId = 0;
            }
        }
        return Answer.ok(obj("status", "success", "qrcode_url", img(r, "qr", "feedback_" + r.param("guid", "device")),
                "user_ip", r.remoteAddress, "results", items, "userid", userId));
    }

    // ---- helpers ----

    static String yuan(int fen) {
        return fen % 100 == 0 ? String.valueOf(fen / 100) : String.format(Locale.ROOT, "%.2f", fen / 100.0);
    }

    /** The names of the show's stars that the data set holds, joined by " / ". */
    private String starNames(Show s) {
        List<String> names = new ArrayList<String>();
        for (String id : s.stars) {
            if (data.star(id) != null) {
                names.add(data.star(id).name);
            }
        }
        return String.join(" / ", names);
    }

    static String urlEncode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }
}
