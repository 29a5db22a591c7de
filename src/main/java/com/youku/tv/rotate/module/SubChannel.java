/*
 * A channel entry carrying its current program, its block and its position within that block and
 * its source. clone makes a shallow field copy. updateProgress turns the server time into a
 * playback position in milliseconds. ChannelBlockPosition maps block labels to enum values.
 */
package com.youku.tv.rotate.module;

public class SubChannel implements Cloneable {
    private static final String TAG = SubChannel.class.getSimpleName();
    //块的位置，以区分（常看，全部，其他）
    public ChannelBlockPosition blockPosition;
    //电视台版块集合的位置
    public int position = -1;

    //主要是频道与标题信息
    public String category;

    public double duration;
    public String title;
    public String next_title;
    public String thumb_hd;
    public String vid;
    public String channel;
    public String channel_id;//频道ID
    public String channel_name;
    public String channel_icon;
    public int begin_time;//开始时间 没有小数点
    public int progress;//毫秒 播放进度
    public int sourcePosition = -1;//电视台版块集合的位置

    @Override
    public SubChannel clone() {
        SubChannel channel = null;

        try {

            channel = (SubChannel) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Null is returned only if super.clone throws, which implementing Cloneable prevents.
        return channel;
    }

    public SubChannel updateProgress(int curTime) {
        // Computes the elapsed time, clamps it to [0, duration] and then converts seconds to
        // milliseconds. For example, begin_time 1000, curTime 1030 and duration 20 give 30, which
        // is clamped to 20 and becomes 20000.
        progress = curTime - begin_time;
        if (progress < 0) {
            progress = 0;
        } else if (progress > duration) {
            progress = (int) duration;
        }
        progress = progress * 1000;
        return this;
    }


    public enum ChannelBlockPosition {
        OFTEN("常看"), ALL("全部"), OTHERS("其他");
        private String description;

        ChannelBlockPosition(String desc) {
            description = desc;
        }

        public static ChannelBlockPosition descOf(String description) {
            // Strips U+3000 spaces, such as the one SourceData inserts, so a spaced label still
            // matches. Any unmatched label maps to OTHERS, and a null description throws
            // NullPointerException.
            description = description.replaceAll("　", "");//去掉空格
            if ("常看".equals(description)) {
                return OFTEN;
            } else if ("全部".equals(description)) {
                return ALL;
            } else {
                return OTHERS;
            }
        }

        public String desc() {
            return description;
        }
    }
}
