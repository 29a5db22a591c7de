/*
 * Holds the media currently being played and its episode list, kept as a singleton. setMedia
 * records the media and its category and builds the episode list. For TV series and anime, that
 * list is padded so that index i holds episode i+1. The category predicates decide both the list
 * size and whether padding happens. initialize must run before the helper getters return non-null.
 */
package com.youku.tv.player.control;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.tv.ui.model.DisplayItem.Media;
import com.tv.ui.model.DisplayItem.Serie;
import com.youku.tv.player.settings.SettingHelper;
import com.youku.tv.player.settings.SettingsData;
import com.youku.tv.player.mode.PlayEpisodeItem;
import com.youku.tv.plugin.common.singleton.ISingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PlayerMediaState extends AbstractPlayerReceiver implements ISingleton {
    private final static String TAG = PlayerMediaState.class.getSimpleName();
    private PlayEpisodeItem playMode;
    private Media media;
    private List<Serie> series;
    private String category;
    private boolean seriesFlag;
    private SettingHelper seriesHelper;
    private SettingsData sourceHelper;
    @Override
    protected void configureFilter(IntentFilter filter) {

    }
    @Override
    protected boolean isReceiverEnabled() {
        // Returning false means no BroadcastReceiver is created. Constructing this class therefore
        // does not touch PlayerManager.
        return false;
    }

    @Override
    public void initialize(Context args) {
        sourceHelper = new SettingsData();
        seriesHelper = new SettingHelper();
    }
    public boolean isSeriesFlag() {
        return seriesFlag;
    }
    public void setSeriesFlag(boolean seriesFlag) {
        this.seriesFlag = seriesFlag;
    }
    public PlayEpisodeItem getPlayMode() {
        return playMode;
    }
    public void setPlayMode(PlayEpisodeItem playMode) {
        this.playMode = playMode;
    }
    /**
     * The built list is emptied in place and media is dropped, but category keeps its old value
     * until the next setMedia call.
     */
    public void clearSeries(){
        if (series != null) {
            series.clear();
        }
        if (media != null) {
            media = null;
        }
    }

    public String getProvider(){
        return media != null ? media.provider : null;
    }

    public SettingHelper getSeriesHelper() {
        return seriesHelper;
    }

    public SettingsData getSourceHelper() {
        return sourceHelper;
    }

    public void setMedia(Media mediaInfo) {
        if (mediaInfo != null) {
            media = mediaInfo;
            this.category = media.category;
            List<Serie> series = media.series;
            // A null or empty series list returns early. this.series is left as it was, possibly
            // holding an earlier media's episodes, while media and category already point at the
            // new one.
            if (series == null || series.size() < 1) {
                return;
            }
            // For unfinished media (completed == 0), the caller's list is reversed in place.
            // isReverse is set on the media object, so calling setMedia again with the same media
            // does not flip it back.
            if (mediaInfo.completed == 0) {
                if (!mediaInfo.isReverse) {
                    Collections.reverse(series);
                    mediaInfo.isReverse = true;
                }
            }
            // Movies and show types use the entry count. Other categories use the video_stage of
            // the last entry after any reversal, so a list ending at stage 12 with gaps yields
            // size 12.
            int seriesSize = isMovie() || isShowType() ? series.size()
                    : series.get(series.size() - 1).video_stage;
            this.series = buildSeriesList(seriesSize, series);
        }
    }
    public Media getMedia() {
        return media;
    }
    public List<Serie> getSeriesList() {
        return series;
    }
    /**
     * Returns the first entry whose videoid equals videoId, skipping null entries and entries with
     * an empty videoid; returns null when nothing matches.
     */
    public Serie getSerieByVideoId(String videoId){
        if((series != null)&&(series.size()>0)){
            for (Serie serie: series) {
                if (serie != null) {
                    if (!TextUtils.isEmpty(serie.videoid)&&serie.videoid.equals(videoId)) {
                        return serie;
                    }
                }
            }
        }
        return null;
    }

    private List<Serie> buildSeriesList(int seriesSize, List<Serie> series) {
        HashMap<Integer, Serie> serieMap;
        List<Serie> seriesList = new ArrayList<Serie>();
        // Entries are keyed by video_stage - 1. When two entries share a stage, the later one
        // wins.
        serieMap = new HashMap<Integer, Serie>(series.size(), 1);
        for (int i = 0; i < series.size(); i++) {
            serieMap.put(series.get(i).video_stage - 1, series.get(i));
        }
        if (isTvSeries() || isAnime()) {// 电视剧 or 动漫
            // Example: stages 1, 2 and 4 with seriesSize 4 give four entries, stages 1, 2, a new
            // Serie for stage 3, then 4. A stage above seriesSize is dropped.
            for (int i = 0; i < seriesSize; i++) {
                Serie serie = serieMap.get(i);
                if (serie == null) {
                    serie = new Serie();
                    serie.video_stage = i + 1;
                    seriesList.add(serie);
                } else {
                    seriesList.add(serieMap.get(i));
                }
            }
        } else {
            // All other categories keep the entries as given, including their order and any
            // duplicates.
            seriesList.addAll(series);
        }
        serieMap.clear();
        return seriesList;
    }

    public boolean isTvSeries(){
        return "电视剧".equals(category);
    }
    public boolean isAnime(){
        return "动漫".equals(category);
    }
    public boolean isShowType(){
        // True for any of the variety, education or documentary categories. setMedia uses this to
        // size the list by entry count.
        return isVariety() || isEducation() || isDocumentary();
    }
    public boolean isVariety(){
        return "综艺".equals(category);
    }
    public boolean isMovie(){
        return "电影".equals(category);
    }
    public boolean isUgc(){
        return "UGC".equals(category);
    }
    public boolean isEducation() {
        return "教育".equals(category);
    }
    public boolean isDocumentary() {
        return "纪录片".equals(category);
    }

    public String getCategory(){
        return category;
    }
}
