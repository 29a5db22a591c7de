/*
 * Keeps the current pay details in two static fields shared by all callers, next to nested holders
 * for the pay, QR-code, VIP-plan and ticket replies. The static predicates read only
 * payShowInfo.results and return false while it or payShowInfo is null. Otherwise they compare
 * integer flags: try_type 1 marks a trial, pay_type 2 a paid video, pay_type 1 VIP-free, and
 * time_limit_free 1 a limited-time free video.
 */
package com.tv.data;

import java.util.ArrayList;

public class PayInfo {
    public static PayShow payShowInfo;
    public static PayVideo payVideoInfo;

    public static boolean isTrial() {
        return payShowInfo != null && payShowInfo.results != null && payShowInfo.results.try_type == 1;
    }

    /**
     * isNeedToPay and isFree4Vip test the same pay_type field, so at most one of them is true for
     * any stored state.
     */
    public static boolean isNeedToPay() {
        return payShowInfo != null && payShowInfo.results != null && payShowInfo.results.pay_type == 2;
    }

    public static boolean isFree4Vip() {
        return payShowInfo != null && payShowInfo.results != null && payShowInfo.results.pay_type == 1;
    }

    public static boolean isTimeLimitFree() {
        return payShowInfo != null && payShowInfo.results != null && payShowInfo.results.time_limit_free == 1;
    }

    /**
     * Resets only payShowInfo. payVideoInfo keeps its last value until it is assigned again.
     */
    public static void clear() {
        payShowInfo = null;
    }

    public static class PayShow {

        public String status;
        public PayShowDetail results;

        /**
         * Declared as an inner class, so code that creates one needs an enclosing PayShow, as in
         * show.new PayShowDetail().
         */
        public class PayShowDetail {
            public int time_limit_free;//0:收费 1:限免
            /**
             * Holds text, unlike the int price fields, so the minute count must be parsed before
             * any arithmetic.
             */
            public String try_time;//试用分钟数
            public int pay_type;//收费类型 1:VIP免费 2:付费
            public int try_type;//能否试用 0:不是 1:是
            public int price;//价格
            public int original_price;//原价
            public String pk_odshow;
            public int paid;//是否已经付款 1 yes ,0 no;
        }
    }

    public static class PayResult {

        public String status;
        public String sessionid;
        public PayResultDetail results;

        public class PayResultDetail {
            public String pstype;//0 :试用
            public String psid;
            public String duration;
            public long time_end;
            public long time_begin; //时间戳
        }
    }

    public static class PayQRCode {
        public String status;
        public int code;
        public String qrcode;
        public String qrcode_url;
    }

    public static class PayVideo {

        public static final int PAY_TYPE_VIDEO_DISCOUNT = 3;
        public static final int PAY_TYPE_VIP = 1;
        public static final int PAY_TYPE_VIDEO_USE_TICKET = 2;
        public static final int PAY_TYPE_VIDEO_NORMAL = 4;
        public String status;
        public int code;
        /**
         * Named result, singular, unlike the results fields of the other holders here. Any
         * name-based mapping must use that key.
         */
        public PayVideoDetail result;

        public class PayVideoDetail {
            public String tcode;
            public int movie_ticket_num;//兑换券可扣除金额
            public int permit_duration;//可播时长
            public int discount_vod_price;
            public int display_template;
            public int vod_price;//影片单体价格(优惠情况下不含兑换券的前置价格)
            public String buy_desc;
            public String qrcode;
            public String qrcodeid_link;
            public String product_desc;
        }
    }

    /**
     * results lists the VIP plans. sale_price is text while price is an int.
     */
    public static class PayVip {
        public String status;
        public ArrayList<PayVipDetailItem> results;

        public class PayVipDetailItem {
            public String title;
            public int price;
            public String sale_price;
            public int timespan;
            public int periods;
            public float discount;
        }
    }

    public static class ConsumeTicketResult {
        public String status;
        public int code;//1:成功 2:失败
        public String desc;
    }
}
