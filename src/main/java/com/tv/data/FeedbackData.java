/*
 * Holds a status, a QR-code URL, the user IP and id, and a list of FeedbackItem entries, each with
 * title, type, description and image text.
 */
package com.tv.data;

import java.util.List;

public class FeedbackData {
    public String status;
    public String qrcode_url;
    public String user_ip;
    public List<FeedbackItem> results;
    public int userid;

    public static class FeedbackItem {
        public String title;
        public String feedback_type;
        public String desc;
        public String image;
    }

}
