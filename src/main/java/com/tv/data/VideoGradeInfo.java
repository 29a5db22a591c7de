/*
 * Keeps the current video's grade, meaning its content labels and age groups, in one static
 * VideoGrade, and turns it into display text. setVideoGrade stores null when both lists are null
 * or empty, so the getters read null as no grade. Otherwise it keeps references to the given
 * lists, not copies. getContentLabel and getAgeGroup join their list through AppUtils.joinNonEmpty
 * with a 、 separator and return an empty string when no grade is stored. getDesc matches the
 * joined labels against localized label strings to pick a description.
 */
package com.tv.data;

import android.text.TextUtils;

import com.tv.R;
import com.tv.TvApplication;
import com.tv.util.AppUtils;
import com.youku.util.log.Logger;

import java.util.ArrayList;

public class VideoGradeInfo {
    public static class VideoGrade {
        public ArrayList<String> content_label;
        public ArrayList<String> agegroup;
    }

    private static VideoGrade mVideoGrade;

    public static VideoGrade getVideoGrade() {
        return mVideoGrade;
    }

    /**
     * A null detail clears the grade. Otherwise its two lists go through the same emptiness rule
     * as the list overload.
     */
    public static void setVideoGrade(Details detail) {
        if (detail != null) {
            setVideoGrade(detail.content_label, detail.agegroup);
        } else {
            mVideoGrade = null;
        }
    }

    public static void setVideoGrade(ArrayList<String> contentLabel, ArrayList<String> ageGroup) {
        // For example, an empty contentLabel with a null ageGroup clears the grade. An empty
        // contentLabel with a one-entry ageGroup still stores a VideoGrade holding both lists as
        // given.
        if ((contentLabel == null || contentLabel.size() <= 0) && (ageGroup == null || ageGroup.size() <= 0)) {
            mVideoGrade = null;
        } else {
            mVideoGrade = new VideoGrade();
            mVideoGrade.content_label = contentLabel;
            mVideoGrade.agegroup = ageGroup;
            Logger.debug("VideoGradeInfo", "setVideoGrade contentLabel=" + contentLabel + " ageGroup=" + ageGroup);
        }
    }

    public static String getContentLabel() {
        return mVideoGrade != null ? AppUtils.joinNonEmpty(mVideoGrade.content_label, "、") : "";
    }

    public static String getAgeGroup() {
        return mVideoGrade != null ? AppUtils.joinNonEmpty(mVideoGrade.agegroup, "、") : "";
    }

    /**
     * Returns an empty string when no grade is stored, when the joined labels are empty, or when
     * no label string matches.
     */
    public static String getDesc() {
        String contentLabel = getContentLabel();
        if (!TextUtils.isEmpty(contentLabel)) {
            int[][] res = getDescArray();
            for (int i = 0; i < res.length; i++) {
                // contains is a substring test on the joined text, so the first row in table order
                // whose label appears anywhere wins.
                if (contentLabel.contains(TvApplication.getStringById(res[i][0]))) {
                    return TvApplication.getStringById(res[i][1]);
                }
            }
        }
        return "";
    }

    // pairs of {label string id, description string id}
    private static int[][] getDescArray() {
        // A new array is built on each call, and its row order is the match priority for getDesc.
        return new int[][]{
                {R.string.lib_option_title_child_lock_level_common, R.string.video_grade_desc_common},
                {R.string.lib_option_title_child_lock_level_under12, R.string.video_grade_desc_assistant},
                {R.string.lib_option_title_child_lock_level_under17, R.string.video_grade_desc_tutorial},
                {R.string.lib_option_title_child_lock_level_protected, R.string.video_grade_desc_protected},
                {R.string.lib_option_title_child_lock_level_limit, R.string.video_grade_desc_limit},
        };
    }

    private static int[][] getVideoGradeLevelArray() {
        return new int[][]{};
    }

    /**
     * Returns the level paired with the first label string found inside contentLabel, or 0 when
     * the text is empty or nothing matches.
     */
    public static int getVideoGradeLevel(String contentLabel) {
        int level = 0;
        if (!TextUtils.isEmpty(contentLabel)) {
            int[][] res = getVideoGradeLevelArray();
            for (int i = 0; i < res.length; i++) {
                if (contentLabel.contains(TvApplication.getStringById(res[i][0]))) {
                    level = res[i][1];
                    break;
                }
            }
        }
        return level;
    }
}
