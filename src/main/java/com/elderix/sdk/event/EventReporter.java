package com.elderix.sdk.event;

import android.os.Handler;

import com.elderix.sdk.cache.HttpClient2;
import com.elderix.sdk.cache.SdkController;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.Environment2;
import com.elderix.sdk.debug.DebugServer;
import com.elderix.sdk.device.FileUtils;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.layout.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects events, adds the common fields and posts them in batches to the report URL of the
 * serving config as {"events": [...]}. Events wait in memory while the reporter is stopped (no
 * config or no network) and are kept in the offline folder across runs.
 */
public class EventReporter {
    private static final String OFFLINE_FILE = "events.json";
    private static final long FLUSH_DELAY_MS = 30 * 1000;
    private static final int FLUSH_COUNT = 20;

    private Handler handler = null;
    private SdkController sdk = null;
    private String reportUrl = null;
    private File offlineDir = null;
    private DebugServer debugServer = null;
    private boolean started = false;
    private boolean flushScheduled = false;
    private final List<JSONObject> pending = new ArrayList<JSONObject>();
    private List<String> placements = new ArrayList<String>();

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flushScheduled = false;
            flush();
        }
    };

    public EventReporter(Handler handler, SdkController sdk, JSONObject reportConfig) {
        this.handler = handler;
        this.sdk = sdk;
        if (reportConfig != null) {
            this.reportUrl = reportConfig.optString("url", null);
        }
    }

    public void setDebugServer(DebugServer debugServer) {
        this.debugServer = debugServer;
    }

    /**
     * Starts sending with the report URL of the given config; events stored offline are sent too.
     */
    public synchronized void start(AdConfig2 config, File offlineDir) {
        this.offlineDir = offlineDir;
        if (config != null && config.getReportUrl() != null) {
            this.reportUrl = config.getReportUrl();
        }
        start();
    }

    public synchronized void start() {
        this.started = this.reportUrl != null;
        if (this.started) {
            scheduleFlush(0);
        }
    }

    /**
     * Stops sending; events keep collecting and are written to the offline folder.
     */
    public synchronized void stop() {
        this.started = false;
        save();
    }

    /**
     * Reads events stored by an earlier run back into the queue.
     */
    public synchronized void restore(AdConfig2 config, File offlineDir) {
        this.offlineDir = offlineDir;
        if (config != null && config.getReportUrl() != null && this.reportUrl == null) {
            this.reportUrl = config.getReportUrl();
        }
        if (offlineDir == null) {
            return;
        }
        String text = FileUtils.readFile(new File(offlineDir, OFFLINE_FILE).getPath());
        if (text == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject event = array.optJSONObject(i);
                if (event != null) {
                    this.pending.add(event);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Queues an event of the form {"type": ..., "props": {...}}.
     */
    public void report(JSONObject event) {
        if (event == null) {
            return;
        }
        report(event.optString("type", "event"), event.optJSONObject("props"), EventCategory.APP);
    }

    public void report(String type, JSONObject props) {
        report(type, props, EventCategory.CUSTOM);
    }

    public void reportAdEvent(AdEventType type, JSONObject event) {
        report(AdEventType.toActionName(type), event != null ? event.optJSONObject("props") : null, EventCategory.AD);
    }

    public void reportEvent(JSONObject event) {
        if (event == null) {
            return;
        }
        report(event.optString("type", "event"), event.optJSONObject("props"), EventCategory.AD);
    }

    /**
     * A placement request (placement, token, place); the background fetch reports its network
     * type, operator and free storage through the same three fields.
     */
    public void recordPlacement(String placement, String token, int place) {
        JSONObject props = new JSONObject();
        try {
            props.put(ServiceRecord.keyOf(ServiceRecord.PLACEMENT), placement);
            props.put(ServiceRecord.keyOf(ServiceRecord.TOKEN), token);
            props.put(ServiceRecord.keyOf(ServiceRecord.PLACE), place);
        } catch (Exception e) {
        }
        report("ad_request", props, EventCategory.ADREQ);
    }

    public void recordSession(int networkType, String deviceId) {
        JSONObject props = new JSONObject();
        try {
            props.put(ServiceRecord.keyOf(ServiceRecord.NETWORK_TYPE), networkType);
        } catch (Exception e) {
        }
        report("session_start", props, EventCategory.APP);
    }

    public void recordDuration(int duration) {
        JSONObject props = new JSONObject();
        try {
            props.put(ServiceRecord.keyOf(ServiceRecord.DURATION), duration);
        } catch (Exception e) {
        }
        report("session_end", props, EventCategory.APP);
        // the app went to the background: what is queued goes out now
        scheduleFlush(0);
    }

    public void updateImpressions(int adId, int lifecycleImpressions) {
        JSONObject props = new JSONObject();
        try {
            props.put(ServiceRecord.keyOf(ServiceRecord.ADID), adId);
            props.put(ServiceRecord.keyOf(ServiceRecord.LIFECYCLE_IMPRESSIONS), lifecycleImpressions);
        } catch (Exception e) {
        }
        report("ad_remove", props, EventCategory.AD);
    }

    public synchronized void updatePlacements(List<String> placements) {
        this.placements = placements != null ? new ArrayList<String>(placements) : new ArrayList<String>();
    }

    private void report(String type, JSONObject props, EventCategory category) {
        AppContext settings = this.sdk.getSettings();
        List<String> userTags = settings != null ? settings.getUserTags() : new ArrayList<String>();
        EventBuilder builder = new EventBuilder(this.sdk.getUrl(), 1, type, this.sdk.getWidth(), System.currentTimeMillis(), category,
                settings != null ? settings.getAdId() : "", this.sdk.getPriority(), userTags,
                settings != null ? settings.getTitle() : "", Environment2.versionCode, AdConfig.isDevelop);
        if (props != null) {
            builder.setProps(props);
        }
        JSONObject event = builder.toJson();
        if (event == null) {
            return;
        }

        if (this.debugServer != null) {
            this.debugServer.send(event.toString());
        }

        synchronized (this) {
            this.pending.add(event);
            if (this.pending.size() >= FLUSH_COUNT) {
                scheduleFlush(0);
            } else {
                scheduleFlush(FLUSH_DELAY_MS);
            }
        }
    }

    private synchronized void scheduleFlush(long delay) {
        if (!this.started || this.handler == null) {
            return;
        }
        if (delay == 0) {
            this.handler.removeCallbacks(this.flushTask);
            this.flushScheduled = true;
            this.handler.post(this.flushTask);
        } else if (!this.flushScheduled) {
            this.flushScheduled = true;
            this.handler.postDelayed(this.flushTask, delay);
        }
    }

    /**
     * Posts everything queued; a failed post puts the events back in front of the queue.
     */
    private void flush() {
        final List<JSONObject> batch;
        synchronized (this) {
            if (!this.started || this.pending.isEmpty() || this.reportUrl == null) {
                return;
            }
            batch = new ArrayList<JSONObject>(this.pending);
            this.pending.clear();
        }

        JSONObject body = new JSONObject();
        try {
            body.put("events", new JSONArray(batch));
        } catch (Exception e) {
            return;
        }

        this.sdk.getTaskQueue().post(this.reportUrl, body, new HttpClient2.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                synchronized (EventReporter.this) {
                    save();
                }
            }

            @Override
            public void onFailure(int status) {
                synchronized (EventReporter.this) {
                    pending.addAll(0, batch);
                    save();
                }
                Logger.warn("report failed %d", status);
            }
        });
    }

    /**
     * Writes the queue to the offline folder, or removes the file when nothing waits.
     */
    private void save() {
        if (this.offlineDir == null) {
            return;
        }
        File file = new File(this.offlineDir, OFFLINE_FILE);
        if (this.pending.isEmpty()) {
            file.delete();
        } else {
            FileUtils.writeFile(file.getPath(), new JSONArray(this.pending).toString(), false);
        }
    }
}
