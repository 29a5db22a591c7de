package com.elderix.sdk.cache;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.device.AppInfo;
import com.elderix.sdk.device.AssetChecker;
import com.elderix.sdk.device.Logger;
import com.elderix.sdk.layout.AppContext;
import com.elderix.sdk.model.AdData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Brings ads from NEED_CREATIVE to READY: downloads each ad's images and video into the creative
 * folder, in the order the download strategy gives (Wi-Fi: images first, else videos first; no
 * network: nothing), ads of the active placements and of the most used placements first. When all
 * files of an ad are there, the controller is told on its scheduler thread.
 */
public class ProfileManager {
    private SdkController sdk = null;
    private final Set<Integer> queued = new HashSet<Integer>();
    private final Map<String, Integer> usage = new HashMap<String, Integer>();
    /** bumped by reset, so a running download pass stops between two files */
    private volatile int generation = 0;

    public ProfileManager(SdkController sdk) {
        this.sdk = sdk;
    }

    /**
     * Counts a request or view of a placement; placements used more get their ads first.
     */
    public synchronized void track(String placementId) {
        if (placementId == null) {
            return;
        }
        Integer count = this.usage.get(placementId);
        this.usage.put(placementId, Integer.valueOf(count != null ? count.intValue() + 1 : 1));
    }

    public void reset() {
        reset(false);
    }

    /**
     * Stops the running pass and forgets what was queued; with reload, a new pass starts.
     */
    public void reset(boolean reload) {
        synchronized (this) {
            this.generation++;
            this.queued.clear();
        }
        if (reload) {
            load();
        }
    }

    /**
     * Queues every ad still waiting for creatives and downloads them on the controller's executor.
     */
    public void load() {
        final AppContext settings = this.sdk.getSettings();
        final DownloadStrategy.Mode mode = this.sdk.getStorage().getStrategy();
        if (settings == null || mode == DownloadStrategy.Mode.NONE) {
            return;
        }

        final List<AdData> waiting = new ArrayList<AdData>();
        final int pass;
        synchronized (this) {
            for (AdData ad : settings.getAds()) {
                if (ad.getState() == AdData.State.NEED_CREATIVE && !this.queued.contains(Integer.valueOf(ad.getId()))) {
                    waiting.add(ad);
                    this.queued.add(Integer.valueOf(ad.getId()));
                }
            }
            pass = this.generation;
        }
        if (waiting.isEmpty()) {
            return;
        }

        final List<String> active = activePlacements(settings);
        Collections.sort(waiting, new Comparator<AdData>() {
            @Override
            public int compare(AdData a, AdData b) {
                int wa = weight(a, active);
                int wb = weight(b, active);
                return wa != wb ? (wb - wa) : (a.getOrder() - b.getOrder());
            }
        });

        settings.setLoadingStatus("GETTING_ASSETS");
        this.sdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                download(waiting, mode, pass);
            }
        });
    }

    private List<String> activePlacements(AppContext settings) {
        List<String> active = new ArrayList<String>();
        String[] refs = this.sdk.getSessionState2().getAdListRefs();
        if (refs != null) {
            active.addAll(Arrays.asList(refs));
        }
        return active;
    }

    private synchronized int weight(AdData ad, List<String> active) {
        int weight = 0;
        for (String placement : ad.getPlacementNames()) {
            if (active.contains(placement)) {
                weight += 1000;
            }
            Integer count = this.usage.get(placement);
            if (count != null) {
                weight += count.intValue();
            }
        }
        return weight;
    }

    private void download(List<AdData> ads, DownloadStrategy.Mode mode, int pass) {
        AdConfig2 config = this.sdk.getSettings().getAdConfig();
        String base = config != null && config.getCreativeBaseUrl() != null ? config.getCreativeBaseUrl()
                : AppInfo.getInstance(this.sdk.getContext()).getBaseUrl();

        // the kind the strategy puts first is fetched for every ad before the other kind
        AdData.Asset.Kind first = mode == DownloadStrategy.Mode.VIDEO_FIRST ? AdData.Asset.Kind.VIDEO : AdData.Asset.Kind.IMAGE;
        AdData.Asset.Kind second = first == AdData.Asset.Kind.VIDEO ? AdData.Asset.Kind.IMAGE : AdData.Asset.Kind.VIDEO;
        Set<Integer> failed = new HashSet<Integer>();
        for (AdData.Asset.Kind kind : new AdData.Asset.Kind[]{first, second}) {
            for (AdData ad : ads) {
                if (pass != this.generation) {
                    return;
                }
                if (failed.contains(Integer.valueOf(ad.getId()))) {
                    continue;
                }
                for (AdData.AssetType type : ad.getLayout().getAssetTypes()) {
                    AdData.Asset asset = ad.getAsset(type);
                    if (asset.getKind() != kind) {
                        continue;
                    }
                    String name = AssetChecker.fileNameOf(asset);
                    String url = base != null ? base + fileOf(asset) : null;
                    if (!this.sdk.getCache().download(url, name)) {
                        failed.add(Integer.valueOf(ad.getId()));
                        break;
                    }
                }
            }
        }

        for (final AdData ad : ads) {
            if (pass != this.generation) {
                return;
            }
            if (!failed.contains(Integer.valueOf(ad.getId())) && AssetChecker.check(this.sdk.getContext(), ad.getLayout())) {
                this.sdk.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        sdk.onProfileReady(ad);
                    }
                });
            } else {
                Logger.warn("ad [%d] creatives not complete", ad.getId());
                synchronized (this) {
                    // tried again at the next load
                    this.queued.remove(Integer.valueOf(ad.getId()));
                }
            }
        }
        this.sdk.getSettings().setLoadingStatus("COMPLETE_ASSETS");
    }

    /**
     * The file name an asset is fetched by: the last segment of its value.
     */
    private static String fileOf(AdData.Asset asset) {
        String value = asset.getValue();
        int slash = value != null ? value.lastIndexOf('/') : -1;
        return slash != -1 ? value.substring(slash + 1) : value;
    }

    /**
     * Writes the ad records, so counts survive the app going away.
     */
    public void flushProfiles() {
        this.sdk.getSettings().save();
    }
}
