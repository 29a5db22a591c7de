/*
 * Maps a stream type (M3U8 0, segmented 1) and a quality level to a format code and a display
 * name. It does this by indexing two parallel 2×4 tables, with videoType as the row and videoLevel
 * as the column. Callers must keep videoType within 0 to 1 and videoLevel within 0 to 3, because
 * the constructor does not check them. The tables have no column for VIDEO_LEVEL_4K, so level 4
 * makes every getter throw ArrayIndexOutOfBoundsException.
 */
package com.tv.data;

public class VideoFormat {

    public static final int VIDEO_TYPE_M3U8 = 0;
    public static final int VIDEO_TYPE_SEG = 1;

    public static final int VIDEO_LEVEL_SD = 0;
    public static final int VIDEO_LEVEL_HD = 1;
    public static final int VIDEO_LEVEL_HD2 = 2;
    public static final int VIDEO_LEVEL_1080P = 3;
    public static final int VIDEO_LEVEL_4K = 4;
    /**
     * Row 0 holds the M3U8 codes and row 1 the segmented codes. For example, type 0 at level 2
     * gives 6-7, named M3U8_HD2 in the matching cell of NAME.
     */
    private static final String[][] FORMATS = new String[][]{
            new String[]{"6-5", "6-1", "6-7", "8"},
            new String[]{"5", "1", "7", "8"}
    };
    private static final String[][] NAME = new String[][]{
            new String[]{"M3U8_FLV", "M3U8_MP4", "M3U8_HD2", "M3U8_1080P"},
            new String[]{"SEG_FLV_HD", "SEG_MP4", "SEG_HD2", "SEG_1080P"}
    };
    private static final String FORMAT_M3U8 = "6";
    private static final String FORMAT_M3U8_MP4 = "6-1";
    private static final String FORMAT_M3U8_FLV = "6-5";
    private static final String FORMAT_M3U8_HD = "6-7";
    private static final String FORMAT_M3U8_1080P = "8";
    private static final String FORMAT_SEG_FLV_HD = "5";
    private static final String FORMAT_SEG_HD2 = "7";
    private static final String FORMAT_SEG_MP4 = "1";
    private static final String FORMAT_SEG_1080P = "8";

    public int videoType;
    public int videoLevel;

    public VideoFormat(int type, int lev) {
        videoType = type;
        videoLevel = lev;
    }

    public String getFormat() {
        return FORMATS[videoType][videoLevel];
    }

    /**
     * Tests the code for the character 6 rather than checking videoType. M3U8 row level 3, whose
     * code is 8, therefore returns false, and no segmented code contains a 6.
     */
    public boolean ism3u8() {
        return FORMATS[videoType][videoLevel].contains("6");
    }

    /**
     * Only the segmented row at level 1, code 1, matches, since the M3U8 entry 6-1 is not equal to
     * 1.
     */
    public boolean isSegMp4() {
        return FORMATS[videoType][videoLevel].equals("1");
    }

    public String getName() {
        return NAME[videoType][videoLevel];
    }

    /**
     * Not tied to the format tables: a nested holder for a person's id, index, name and two
     * thumbnail URLs.
     */
    public static class RelatedPerson {
        public String personid;
        public int index;
        public String personname;
        public String thumburl;
        public String thumburl_hd;
    }
}
