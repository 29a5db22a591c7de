/*
 * Stand-in part: the small data set of the replacement content server (see ContentServer), in place
 * of the real content API's catalogue, accounts, ads and releases.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A few channels, shows (with their episodes), stars, two subjects (poster and play), a private
 * channel, live-like carousel channels, one account, one start-page ad, one app and the latest
 * release. The fields are public so that a test may change them before it asks.
 */
public class ContentData {

    public static class Channel {
        public String id;
        public String title;
        public String abbr;
        public List<String> genres;

        Channel(String id, String title, String abbr, String... genres) {
            this.id = id;
            this.title = title;
            this.abbr = abbr;
            this.genres = new ArrayList<String>(Arrays.asList(genres));
        }
    }

    /** A show; its episodes are made from episodes and episodeSeconds (video ids showId_1 ...). */
    public static class Show {
        public String id;
        public String title;
        /** Initials of the title's pinyin, which the search keyboard types. */
        public String abbr;
        public String channel;
        public String genre;
        public String area;
        public int year;
        public float rating;
        public int episodes;
        public int episodeSeconds;
        /** 0 free, 1 free for VIP members, 2 paid (PayInfo.PayShow's pay_type). */
        public int payType;
        /** Price in fen for pay type 2. */
        public int price;
        public long vv;
        public List<String> stars;
        public String desc;

        Show(String id, String title, String abbr, String channel, String genre, String area, int year,
             float rating, int episodes, int episodeSeconds, int payType, int price, long vv, String desc,
             String... stars) {
            this.id = id;
            this.title = title;
            this.abbr = abbr;
            this.channel = channel;
            this.genre = genre;
            this.area = area;
            this.year = year;
            this.rating = rating;
            this.episodes = episodes;
            this.episodeSeconds = episodeSeconds;
            this.payType = payType;
            this.price = price;
            this.vv = vv;
            this.desc = desc;
            this.stars = new ArrayList<String>(Arrays.asList(stars));
        }

        public String videoId(int episode) {
            return id + "_" + episode;
        }
    }

    public static class Star {
        public String id;
        public String name;
        public String abbr;
        public String birthday;
        public String nationality;
        public String height;
        public String occupation;
        public String desc;

        Star(String id, String name, String abbr, String birthday, String nationality, String height,
             String occupation, String desc) {
            this.id = id;
            this.name = name;
            this.abbr = abbr;
            this.birthday = birthday;
            this.nationality = nationality;
            this.height = height;
            this.occupation = occupation;
            this.desc = desc;
        }
    }

    /** A subject (专题) or a private channel (自频道): a titled list of shows. */
    public static class ShowList {
        public String id;
        public String title;
        public String subTitle;
        public String desc;
        public List<String> shows;

        ShowList(String id, String title, String subTitle, String desc, String... shows) {
            this.id = id;
            this.title = title;
            this.subTitle = subTitle;
            this.desc = desc;
            this.shows = new ArrayList<String>(Arrays.asList(shows));
        }
    }

    /** A carousel channel that plays the episodes of its shows one after another, round the clock. */
    public static class RotateChannel {
        public String id;
        public String name;
        public String category;
        public List<String> shows;

        RotateChannel(String id, String name, String category, String... shows) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.shows = new ArrayList<String>(Arrays.asList(shows));
        }
    }

    public static class User {
        public String uid;
        public String name;
        public String password;
        /** MD5 of the password as the register form sends it, for accounts made by register. */
        public String passwordMd5;
        public String mobile;

        User(String uid, String name, String password, String mobile) {
            this.uid = uid;
            this.name = name;
            this.password = password;
            this.mobile = mobile;
        }
    }

    public static class Ad {
        public String id;
        public int seconds;
        public int width;
        public int height;

        Ad(String id, int seconds, int width, int height) {
            this.id = id;
            this.seconds = seconds;
            this.width = width;
            this.height = height;
        }
    }

    public static class App {
        public String packageName;
        public String activity;
        public String name;
        public String desc;
        public int versionCode;
        public String versionName;

        App(String packageName, String activity, String name, String desc, int versionCode, String versionName) {
            this.packageName = packageName;
            this.activity = activity;
            this.name = name;
            this.desc = desc;
            this.versionCode = versionCode;
            this.versionName = versionName;
        }
    }

    public static class Release {
        public int vercode;
        public String version;
        public String desc;
        /** What UpdateManager does with the downloaded file: 3 a mandatory dialog, 2 an optional one, 1 installs at once, 0 nothing. */
        public int type;
        public String packageName;

        Release(int vercode, String version, String desc, int type, String packageName) {
            this.vercode = vercode;
            this.version = version;
            this.desc = desc;
            this.type = type;
            this.packageName = packageName;
        }
    }

    public static class VipPackage {
        public String id;
        public String title;
        public int price;
        public int salePrice;
        public int days;

        VipPackage(String id, String title, int price, int salePrice, int days) {
            this.id = id;
            this.title = title;
            this.price = price;
            this.salePrice = salePrice;
            this.days = days;
        }
    }

    /** Version of the catalogue, sent as the home page's ver. */
    public String version = "2024060101";

    public final List<Channel> channels = new ArrayList<Channel>(Arrays.asList(
            new Channel("c_movie", "电影", "dy", "动作", "喜剧", "科幻"),
            new Channel("c_tv", "电视剧", "dsj", "古装", "都市"),
            new Channel("c_anime", "动漫", "dm", "冒险", "亲子")));

    public final List<Show> shows = new ArrayList<Show>(Arrays.asList(
            new Show("s1001", "星河守望者", "xhswz", "c_movie", "科幻", "美国", 2016, 8.6f, 1, 7200, 2, 500,
                    98000, "空间站的值守员在星河尽头守护最后的航道。", "p1"),
            new Show("s1002", "城南旧梦", "cnjm", "c_movie", "喜剧", "中国", 2018, 7.9f, 1, 6000, 0, 0,
                    56000, "老街坊们为保住一家老照相馆闹出的笑话。", "p2"),
            new Show("s1003", "疾风追击", "jfzj", "c_movie", "动作", "香港", 2014, 7.2f, 1, 6300, 1, 0,
                    73000, "一名退役车手卷入跨城追击。", "p1", "p3"),
            new Show("s2001", "长安十二时", "caset", "c_tv", "古装", "中国", 2019, 8.8f, 6, 2700, 1, 0,
                    120000, "长安城中一日之内的十二个时辰。", "p2", "p3"),
            new Show("s2002", "都市晨光", "dscg", "c_tv", "都市", "中国", 2020, 7.5f, 4, 2700, 0, 0,
                    45000, "四个年轻人在城市里的第一份工作。", "p3"),
            new Show("s3001", "小熊远航", "xxyh", "c_anime", "冒险", "日本", 2017, 8.1f, 5, 1500, 0, 0,
                    67000, "小熊和朋友们驾船寻找传说中的岛屿。"),
            new Show("s3002", "森林音乐会", "slyyh", "c_anime", "亲子", "中国", 2021, 7.7f, 3, 1200, 0, 0,
                    30000, "森林里的动物们筹备一场音乐会。")));

    public final List<Star> stars = new ArrayList<Star>(Arrays.asList(
            new Star("p1", "林海", "lh", "1980-05-12", "中国", "180", "演员", "动作片演员，多次出演追击题材。"),
            new Star("p2", "苏晴", "sq", "1988-09-03", "中国", "168", "演员", "话剧出身的影视演员。"),
            new Star("p3", "周原", "zy", "1984-01-21", "中国", "176", "演员、导演", "演员，也执导过短片。")));

    public final List<ShowList> subjects = new ArrayList<ShowList>(Arrays.asList(
            new ShowList("sj1", "暑期科幻特辑", "星际与远航", "这个夏天去看星星。", "s1001", "s3001", "s2001")));

    /** Subjects that play their shows one after another in a small window (subject:play). */
    public final List<ShowList> playSubjects = new ArrayList<ShowList>(Arrays.asList(
            new ShowList("sj2", "动画放映厅", "一口气看完", "两部动画连着播。", "s3001", "s3002")));

    public final List<ShowList> privateChannels = new ArrayList<ShowList>(Arrays.asList(
            new ShowList("u9001", "旅行日记", "每周更新", "用镜头记录路上的风景。", "s2002", "s3002")));

    public final List<RotateChannel> rotateChannels = new ArrayList<RotateChannel>(Arrays.asList(
            new RotateChannel("001", "热播精选", "综合", "s1002", "s3002"),
            new RotateChannel("101", "电影轮播", "电影", "s1002"),
            new RotateChannel("102", "剧场", "电视剧", "s2002"),
            new RotateChannel("103", "动画乐园", "动漫", "s3001", "s3002")));

    public final List<User> users = new ArrayList<User>(Arrays.asList(
            new User("1001", "tester", "tv123456", "13800000000")));

    public final List<Ad> ads = new ArrayList<Ad>(Arrays.asList(new Ad("ad1", 3, 1280, 720)));

    public final List<App> apps = new ArrayList<App>(Arrays.asList(
            new App("com.example.tvgame", "com.example.tvgame.MainActivity", "欢乐消消看",
                    "遥控器就能玩的休闲游戏。", 3, "1.2")));

    /** Its APK is built from stubs/server/apk/com.tv-1000. */
    public Release release = new Release(1000, "9.0.0", "修复了一些问题，播放更流畅。", 2, "com.tv");

    public final List<VipPackage> vipPackages = new ArrayList<VipPackage>(Arrays.asList(
            new VipPackage("vip_month", "月卡", 3000, 1990, 30),
            new VipPackage("vip_season", "季卡", 9000, 5800, 90),
            new VipPackage("vip_year", "年卡", 36000, 19800, 365)));

    /** The switches the initial data sends (Initial.settings), apart from hosts and domain. */
    public final Map<String, String> settings = new LinkedHashMap<String, String>();

    /** Feedback options: title and type. */
    public final List<String[]> feedbackItems = new ArrayList<String[]>(Arrays.asList(
            new String[]{"播放卡顿", "play"}, new String[]{"无法登录", "login"},
            new String[]{"支付问题", "pay"}, new String[]{"其他", "other"}));

    public ContentData() {
        settings.put("ui_performance", "false");
        settings.put("show_tv_dialog", "0");
        settings.put("subject_background", "1");
        settings.put("rgb565", "0");
        settings.put("detail_back_scroll_top", "1");
        settings.put("player_default_quality", "hd2");
        settings.put("title_login_dialog", "扫码登录");
        settings.put("stop_service", "0");
    }

    public Channel channel(String id) {
        for (Channel c : channels) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    public Show show(String id) {
        for (Show s : shows) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** The show a video id (showId_episode) belongs to, when that episode exists. */
    public Show showOfVideo(String vid) {
        if (vid == null || vid.indexOf('_') < 0) {
            return null;
        }
        Show s = show(vid.substring(0, vid.lastIndexOf('_')));
        return s != null && episodeOf(vid) >= 1 && episodeOf(vid) <= s.episodes ? s : null;
    }

    public int episodeOf(String vid) {
        try {
            return Integer.parseInt(vid.substring(vid.lastIndexOf('_') + 1));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public Star star(String id) {
        for (Star s : stars) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    public ShowList subject(String id) {
        for (ShowList c : subjects) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        for (ShowList c : playSubjects) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    public ShowList privateChannel(String id) {
        for (ShowList c : privateChannels) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    public RotateChannel rotateChannel(String id) {
        for (RotateChannel c : rotateChannels) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    public User userByName(String name) {
        for (User u : users) {
            if (u.name.equals(name) || (u.mobile != null && u.mobile.equals(name))) {
                return u;
            }
        }
        return null;
    }

    public User userById(String uid) {
        for (User u : users) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    public App app(String packageName) {
        for (App a : apps) {
            if (a.packageName.equals(packageName)) {
                return a;
            }
        }
        return null;
    }

    public VipPackage vipPackage(String id) {
        for (VipPackage p : vipPackages) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return vipPackages.isEmpty() ? null : vipPackages.get(0);
    }
}
