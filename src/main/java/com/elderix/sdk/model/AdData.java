package com.elderix.sdk.model;

import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.triggerresponse.TriggerResponse;
import com.elderix.sdk.triggerresponse.TriggerResponseFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad profile as served in the ad list. The parsed JSON is kept as is, so toString gives back
 * JSON that fromJson reads again (profiles travel through Bundles that way). Counters and state
 * (impressions, clicks, last view, READY or not) are kept on the object by the data store and are
 * not part of the JSON.
 */
public class AdData {

    /**
     * Template the ad is drawn with; CardFactoryRegistry keys its factories by ordinal.
     */
    public enum TemplateType {
        SPLASH_IMAGE,
        SPLASH_IMAGE_GENERAL,
        SPLASH_ANIMATION,
        SPLASH_ANIMATION_GENERAL,
        SPLASH_VIDEO_STICKER,
        SPLASH_VIDEO_ENDCARD,
        SPLASH_VIDEO_SYNCHCARD,
        SPLASH_VIDEO_APPCARD,
        SPLASH_VIDEO_CUSTOMCARD,
        SPLASH_VIDEO_GENERAL,
        SPLASH_WEBVIEW,
        SPLASH2_IMAGE_GENERAL_P,
        SPLASH2_IMAGE_GENERAL_L,
        SPLASH2_VIDEO_GENERAL_P,
        SPLASH2_VIDEO_GENERAL_L,
        SPLASH2_IMAGE_APPINSTALL_P,
        SPLASH2_IMAGE_APPINSTALL_L,
        SPLASH2_VIDEO_APPINSTALL_L,
        SPLASH2_VIDEO_ROTATE,
        SPLASH2_WEBVIEW,
        NATIVE_VIDEO,
        NATIVE_IMAGE,
        NATIVE_ANIMATION,
        CARD_IMAGE_GENERAL,
        CARD_IMAGE_BRANDCARD,
        CARD_IMAGE_APPCARD,
        CARD_IMAGE_POSTER,
        CARD_ANIMATION_GENERAL,
        CARD_ANIMATION_CUSTOMCARD,
        CARD_ANIMATION_BRANDCARD,
        CARD_ANIMATION_APPCARD,
        CARD_ANIMATION_VBRANDCARD,
        CARD_ANIMATION_POSTER,
        CARD_VIDEO_GENERAL,
        CARD_VIDEO_PULLDOWN,
        CARD_VIDEO_APPCARD,
        CARD_VIDEO_BRANDCARD,
        CARD_VIDEO_SYNCHCARD,
        CARD_VIDEO_CUSTOMCARD,
        CARD_VIDEO_POSTER,
        BANNER_IMAGE,
        BANNER_ANIMATION,
        BANNER_VIDEO_SYNCHCARD,
    }

    /**
     * Questions asked of a template type.
     */
    public static class AdFormat {
        public static boolean isVideo(TemplateType type) {
            return type != null && type.toString().indexOf("_VIDEO") != -1;
        }

        /**
         * Templates that can be shown with no creative file of their own.
         */
        public static boolean isReady(TemplateType type) {
            return type == TemplateType.SPLASH_WEBVIEW || type == TemplateType.SPLASH2_WEBVIEW;
        }

        /**
         * Video and web pages play to their own end, so a pager does not turn away from them.
         */
        public static boolean blocksAutoAdvance(TemplateType type) {
            return isVideo(type) || isReady(type);
        }
    }

    public enum AssetType {
        IMAGE1, IMAGE2, IMAGE3, MAIN_IMAGE, COVER,
        ICON, ICON2, ICON3, ICON4,
        TITLE1, TITLE2, TITLE3, TITLE4,
        DESC2, DESC3, DESC4,
        INFO, TAG, VIDEO,
        ENDCARD1, ENDCARD2, ENDCARD3, CUSTOMCARD,
        APP_NAME, APP_DESCRIPTION, ACTION_BUTTON,
    }

    public enum EngageFlag {
        DISPLAY_TIME,
        TRANSITION_TIME,
        PRESENTATION_TIME1,
        PRESENTATION_TIME2,
        PRESENTATION_TIME3,
        ENGAGE_AREA,
        DISMISS_TIME,
    }

    public enum State {
        READY,
        NEED_CREATIVE,
        MARK_DELETED,
    }

    public enum Kind {
        CPD,
        CPH,
        SPONSOR,
        CLASS1_CPM,
        CPC,
        CUSTOM,
        CLASS2_CPM,
        HOUSE_AD,
    }

    public enum ElementType {
        IMAGE,
        WEBVIEW,
    }

    public enum ActionType {
        DISMISS,
    }

    public static class Orientation {
        public static boolean isLandscape(String orientation) {
            return "landscape".equalsIgnoreCase(orientation);
        }
    }

    /**
     * One creative element of the ad. Files are named "<adId>_<value>" in the creative folder.
     */
    public static abstract class Asset {
        public enum Kind {
            TEXT,
            IMAGE,
            VIDEO,
        }

        protected AssetType assetType = null;

        public abstract Kind getKind();

        public abstract String getValue();

        public AssetType getAssetType() {
            return this.assetType;
        }

        public int getAdId() {
            return this.adId;
        }

        /**
         * Gives the base name of an asset value, which is what cached files are matched by: for
         * example "a/b/cover.jpg" gives "cover"; a null value gives "null".
         */
        public static String formatValue(Object prefix, Object value) {
            String name = fileName(value);
            int dot = name.indexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            return prefix != null ? prefix + name : name;
        }

        /**
         * The last path segment of an asset value, extension kept.
         */
        static String fileName(Object value) {
            String name = String.valueOf(value);
            int slash = name.lastIndexOf('/');
            return slash != -1 ? name.substring(slash + 1) : name;
        }

        protected int adId = 0;

        static Asset fromJson(int adId, AssetType type, JSONObject json) {
            String kind = json.optString("type", "text").toLowerCase(Locale.ROOT);
            Asset asset;
            if (kind.equals("image")) {
                asset = new CoverResource(json.optString("name", null), json.optInt("width"), json.optInt("height"));
            } else if (kind.equals("video")) {
                asset = new VideoAsset(json.optString("file", null), json.optInt("duration"), json.optInt("width"), json.optInt("height"));
            } else {
                asset = new ElementStyle(json.optString("text", null), json.optString("content", null));
            }
            asset.assetType = type;
            asset.adId = adId;
            return asset;
        }
    }

    public static class CoverResource extends Asset {
        private String name;
        private int width;
        private int height;

        public CoverResource(String name, int width, int height) {
            this.name = name;
            this.width = width;
            this.height = height;
        }

        @Override
        public Kind getKind() {
            return Kind.IMAGE;
        }

        @Override
        public String getValue() {
            return this.name;
        }

        public String getName() {
            return this.name;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }
    }

    public static class ElementStyle extends Asset {
        private String text;
        private String content;

        public ElementStyle(String text, String content) {
            this.text = text;
            this.content = content;
        }

        @Override
        public Kind getKind() {
            return Kind.TEXT;
        }

        @Override
        public String getValue() {
            return this.text;
        }

        public String getText() {
            return this.text;
        }

        /**
         * HTML of a TAG element; plain text elements give their text.
         */
        public String getContent() {
            return this.content != null ? this.content : this.text;
        }
    }

    public static class VideoAsset extends Asset {
        private String fileName;
        private int duration;
        private int width;
        private int height;

        public VideoAsset(String fileName, int duration, int width, int height) {
            this.fileName = fileName;
            this.duration = duration;
            this.width = width;
            this.height = height;
        }

        @Override
        public Kind getKind() {
            return Kind.VIDEO;
        }

        @Override
        public String getValue() {
            return this.fileName;
        }

        /**
         * Length in ms.
         */
        public int getDuration() {
            return this.duration;
        }

        /**
         * Name of the cached file in the creative folder, "<adId>_<file>".
         */
        public String getFileName() {
            return this.adId + "_" + Asset.fileName(this.fileName);
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }
    }

    /**
     * The ad's assets by type, in the order the JSON lists them.
     */
    public static class Layout {
        private Map<AssetType, Asset> assets = new EnumMap<AssetType, Asset>(AssetType.class);

        public Set<AssetType> getAssetTypes() {
            return new LinkedHashSet<AssetType>(this.assets.keySet());
        }

        public Asset getAsset(AssetType type) {
            return this.assets.get(type);
        }

        static Layout fromJson(int adId, JSONObject json) {
            Layout layout = new Layout();
            if (json != null) {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject value = json.optJSONObject(key);
                    if (value == null) {
                        continue;
                    }
                    try {
                        AssetType type = AssetType.valueOf(key.toUpperCase(Locale.ROOT));
                        layout.assets.put(type, Asset.fromJson(adId, type, value));
                    } catch (IllegalArgumentException e) {
                        // an asset type this SDK does not draw
                    }
                }
            }
            return layout;
        }
    }

    /**
     * The "effect_setting" object: timings in ms under the lower-cased EngageFlag names, and the
     * engage area.
     */
    public static class Engage {
        private JSONObject json;

        Engage(JSONObject json) {
            this.json = json != null ? json : new JSONObject();
        }

        public boolean hasFlag(EngageFlag flag) {
            return this.json.has(flag.toString().toLowerCase(Locale.ROOT));
        }

        public double getValue(EngageFlag flag) {
            return this.json.optDouble(flag.toString().toLowerCase(Locale.ROOT), 0);
        }

        public EngageArea getArea() {
            JSONObject area = this.json.optJSONObject(EngageFlag.ENGAGE_AREA.toString().toLowerCase(Locale.ROOT));
            return area != null ? new EngageArea(area.optInt("left"), area.optInt("top"), area.optInt("width"), area.optInt("height")) : null;
        }

        /**
         * Clickable rectangle, given for a 720 pixel wide screen.
         */
        public static class EngageArea {
            private int left;
            private int top;
            private int width;
            private int height;

            public EngageArea(int left, int top, int width, int height) {
                this.left = left;
                this.top = top;
                this.width = width;
                this.height = height;
            }

            public int getLeft() {
                return this.left;
            }

            public int getTop() {
                return this.top;
            }

            public int getWidth() {
                return this.width;
            }

            public int getHeight() {
                return this.height;
            }
        }
    }

    /**
     * Hours are given either in local time or in GMT plus an offset; targets are region ids.
     */
    public static class Schedule {
        private boolean localTime = true;
        private int timezoneOffset = 0;
        private Set<Integer> includedTargets = null;
        private Set<Integer> excludedTargets = null;

        static Schedule fromJson(JSONObject json) {
            Schedule schedule = new Schedule();
            if (json != null) {
                schedule.localTime = json.optBoolean("local_time", true);
                schedule.timezoneOffset = json.optInt("timezone_offset", 0);
                schedule.includedTargets = readIntSet(json.optJSONArray("include"));
                schedule.excludedTargets = readIntSet(json.optJSONArray("exclude"));
            }
            return schedule;
        }

        public boolean isLocalTime() {
            return this.localTime;
        }

        public int getTimezoneOffset() {
            return this.timezoneOffset;
        }

        public Set<Integer> getIncludedTargets() {
            return this.includedTargets;
        }

        public Set<Integer> getExcludedTargets() {
            return this.excludedTargets;
        }
    }

    /**
     * Keeps an ad whose engagement falls under a ratio off the screen, and blocks it in the given
     * time ranges.
     */
    public static class Pacing {
        private double minRatio = 0;
        private List<long[]> blocked = new ArrayList<long[]>();

        static Pacing fromJson(JSONObject json) {
            Pacing pacing = new Pacing();
            if (json != null) {
                pacing.minRatio = json.optDouble("min_ratio", 0);
                JSONArray ranges = json.optJSONArray("blocked");
                if (ranges != null) {
                    for (int i = 0; i < ranges.length(); i++) {
                        JSONArray range = ranges.optJSONArray(i);
                        if (range != null && range.length() == 2) {
                            pacing.blocked.add(new long[]{range.optLong(0), range.optLong(1)});
                        }
                    }
                }
            }
            return pacing;
        }

        public double getMinRatio() {
            return this.minRatio;
        }

        public boolean isBlocked(long time) {
            for (long[] range : this.blocked) {
                if (range[0] <= time && time < range[1]) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class Keywords {
        private Group[] groups = new Group[0];

        static Keywords fromJson(JSONArray json) {
            Keywords keywords = new Keywords();
            if (json != null) {
                List<Group> list = new ArrayList<Group>();
                for (int i = 0; i < json.length(); i++) {
                    JSONArray tags = json.optJSONArray(i);
                    if (tags != null) {
                        List<String> group = new ArrayList<String>();
                        for (int j = 0; j < tags.length(); j++) {
                            group.add(tags.optString(j));
                        }
                        list.add(new Group(group));
                    }
                }
                keywords.groups = list.toArray(new Group[list.size()]);
            }
            return keywords;
        }

        public Group[] getGroups() {
            return this.groups;
        }

        public static class Group {
            private List<String> tags;

            public Group(List<String> tags) {
                this.tags = tags;
            }

            public List<String> getTags() {
                return this.tags;
            }
        }
    }

    public static class FrequencyCap {
        /**
         * At most maxImpressions within a sliding window of the hours it is keyed by.
         */
        public static class Rule {
            private int maxImpressions;

            public Rule(int maxImpressions) {
                this.maxImpressions = maxImpressions;
            }

            public int getMaxImpressions() {
                return this.maxImpressions;
            }
        }
    }

    private JSONObject json = null;
    private int id = 0;
    private String[] placementNames = new String[0];
    private TemplateType format = null;
    private Kind kind = Kind.CLASS2_CPM;
    private int order = 0;
    private long startTime = 0;
    private long endTime = Long.MAX_VALUE;
    private boolean[] activeHours = null;
    private String orientation = null;
    private int skipOffset = 0;
    private int skipDelay = 0;
    private int impressionCap = -1;
    private Layout layout = null;
    private Engage engage = null;
    private Map<String, Map<AdEventType, TriggerResponse>> triggers = new HashMap<String, Map<AdEventType, TriggerResponse>>();
    private Schedule schedule = null;
    private Pacing pacing = null;
    private Keywords keywords = null;
    private Map<Integer, FrequencyCap.Rule> frequencyCaps = new HashMap<Integer, FrequencyCap.Rule>();
    private String adListRef = null;
    private long totalFileSize = 0;
    private boolean disabled = false;

    // kept by the data store
    private State state = State.NEED_CREATIVE;
    private long timestamp = 0;
    private long lastShownTime = 0;
    private int impressionCount = 0;
    private int engagementCount = 0;

    /**
     * Returns null for JSON without a usable id or template.
     */
    public static AdData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        AdData ad = new AdData();
        ad.json = json;
        ad.id = json.optInt("id", 0);
        try {
            ad.format = TemplateType.valueOf(json.optString("template", "").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }

        JSONArray placements = json.optJSONArray("placements");
        if (placements != null) {
            ad.placementNames = new String[placements.length()];
            for (int i = 0; i < placements.length(); i++) {
                ad.placementNames[i] = placements.optString(i);
            }
        }

        try {
            ad.kind = Kind.valueOf(json.optString("kind", Kind.CLASS2_CPM.toString()).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            ad.kind = Kind.CLASS2_CPM;
        }

        ad.order = json.optInt("order", 0);
        ad.startTime = json.optLong("start_time", 0);
        ad.endTime = json.optLong("end_time", Long.MAX_VALUE);
        JSONArray hours = json.optJSONArray("active_hours");
        if (hours != null) {
            ad.activeHours = new boolean[24];
            for (int i = 0; i < hours.length(); i++) {
                int hour = hours.optInt(i, -1);
                if (hour >= 0 && hour < 24) {
                    ad.activeHours[hour] = true;
                }
            }
        }
        ad.orientation = json.optString("orientation", "landscape");
        ad.skipOffset = json.optInt("skip_offset", 0);
        ad.skipDelay = json.optInt("skip_delay", 0);
        ad.impressionCap = json.optInt("impression_cap", -1);
        ad.disabled = json.optBoolean("disabled", false);
        ad.adListRef = json.optString("ad_list_ref", null);
        ad.totalFileSize = json.optLong("total_file_size", 0);

        ad.layout = Layout.fromJson(ad.id, json.optJSONObject("assets"));

        // effect_setting is always present, so a placement's dismiss time can be written into it
        JSONObject effect = json.optJSONObject("effect_setting");
        if (effect == null) {
            effect = new JSONObject();
            try {
                json.put("effect_setting", effect);
            } catch (Exception e) {
            }
        }
        ad.engage = new Engage(effect);

        ad.schedule = Schedule.fromJson(json.optJSONObject("schedule"));
        ad.pacing = Pacing.fromJson(json.optJSONObject("pacing"));
        ad.keywords = Keywords.fromJson(json.optJSONArray("keywords"));

        JSONObject caps = json.optJSONObject("frequency_caps");
        if (caps != null) {
            Iterator<String> keys = caps.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    ad.frequencyCaps.put(Integer.valueOf(key), new FrequencyCap.Rule(caps.optInt(key)));
                } catch (NumberFormatException e) {
                }
            }
        }

        // "triggers": {"<retrigger>": {"<AD_EVENT_TYPE>": {"action": ..., "value": ...}}}
        JSONObject triggers = json.optJSONObject("triggers");
        if (triggers != null) {
            Iterator<String> retriggers = triggers.keys();
            while (retriggers.hasNext()) {
                String retrigger = retriggers.next();
                JSONObject events = triggers.optJSONObject(retrigger);
                if (events == null) {
                    continue;
                }
                Map<AdEventType, TriggerResponse> responses = new EnumMap<AdEventType, TriggerResponse>(AdEventType.class);
                Iterator<String> names = events.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    try {
                        AdEventType type = AdEventType.valueOf(name.toUpperCase(Locale.ROOT));
                        TriggerResponse response = TriggerResponseFactory.create(true, events.optJSONObject(name));
                        if (response != null) {
                            responses.put(type, response);
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }
                ad.triggers.put(retrigger, responses);
            }
        }

        return ad;
    }

    private static Set<Integer> readIntSet(JSONArray array) {
        if (array == null) {
            return null;
        }
        Set<Integer> set = new HashSet<Integer>();
        for (int i = 0; i < array.length(); i++) {
            set.add(Integer.valueOf(array.optInt(i)));
        }
        return set;
    }

    public JSONObject getJson() {
        return this.json;
    }

    public int getId() {
        return this.id;
    }

    public String[] getPlacementNames() {
        return this.placementNames;
    }

    public boolean hasPlacement(String name) {
        for (String placement : this.placementNames) {
            if (placement.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public TemplateType getFormat() {
        return this.format;
    }

    public Kind getKind() {
        return this.kind;
    }

    public int getOrder() {
        return this.order;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public boolean isActiveHour(int hour) {
        return this.activeHours == null || (hour >= 0 && hour < 24 && this.activeHours[hour]);
    }

    public String getOrientation() {
        return this.orientation;
    }

    public int getSkipOffset() {
        return this.skipOffset;
    }

    public int getSkipDelay() {
        return this.skipDelay;
    }

    public int getImpressionCap() {
        return this.impressionCap;
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    public boolean isValid() {
        return this.id > 0 && this.format != null && this.placementNames.length > 0 && this.layout != null;
    }

    public Layout getLayout() {
        return this.layout;
    }

    public Asset getAsset(AssetType type) {
        return this.layout != null ? this.layout.getAsset(type) : null;
    }

    public boolean hasAsset(AssetType type) {
        return getAsset(type) != null;
    }

    public Engage getEngage() {
        return this.engage;
    }

    public boolean hasFlag(EngageFlag flag) {
        return this.engage != null && this.engage.hasFlag(flag);
    }

    /**
     * The flag's value in ms, 0 when the ad does not set it.
     */
    public double getFlagValue(EngageFlag flag) {
        return this.engage != null ? this.engage.getValue(flag) : 0;
    }

    /**
     * The response the ad names for an event under a retrigger name; a name with no entry of its
     * own falls back to "*", and an event the ad names no response for gets the SDK's plain
     * response, which only records the event.
     */
    public TriggerResponse getTriggerResponse(String retrigger, AdEventType type) {
        Map<AdEventType, TriggerResponse> responses = this.triggers.get(retrigger);
        if (responses == null || !responses.containsKey(type)) {
            responses = this.triggers.get("*");
        }
        TriggerResponse response = responses != null ? responses.get(type) : null;
        return response != null ? response : TriggerResponseFactory.createFromLibrary(true, type, true);
    }

    public Schedule getSchedule() {
        return this.schedule;
    }

    public Pacing getPacing() {
        return this.pacing;
    }

    public Keywords getKeywords() {
        return this.keywords;
    }

    public Map<Integer, FrequencyCap.Rule> getFrequencyCaps() {
        return Collections.unmodifiableMap(this.frequencyCaps);
    }

    public String getAdListRef() {
        return this.adListRef;
    }

    public long getTotalFileSize() {
        return this.totalFileSize;
    }

    public State getState() {
        return this.state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getLastShownTime() {
        return this.lastShownTime;
    }

    public int getImpressionCount() {
        return this.impressionCount;
    }

    public int getEngagementCount() {
        return this.engagementCount;
    }

    /**
     * Counters read back from the data store's records.
     */
    public void setCounters(int impressions, int engagements, long lastShownTime) {
        this.impressionCount = impressions;
        this.engagementCount = engagements;
        this.lastShownTime = lastShownTime;
    }

    @Override
    public String toString() {
        return this.json != null ? this.json.toString() : "{}";
    }
}
