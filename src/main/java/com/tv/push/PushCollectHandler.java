/*
 * Constants for the push statistics API: a base URL plus codes for user and activity actions.
 */
package com.tv.push;

/**
 *
 * 主动推送统计API
 */
public class PushCollectHandler {

    public static final String TAG = PushCollectHandler.class.getSimpleName();


    // 域名
    public static String baseUrl = "http://dev-push.m.example";


    /**
     * 用户行为类型
     */
    public static enum UserAction {

        START(1), LOGIN(2), LOGOUT(3), SWITCH_PUSH(4);

        UserAction(int code) {
            this.code = code;
        }

        private int code;

        @Override
        public String toString() {
            // Yields the numeric code, not the name: LOGIN prints as "2".
            return String.valueOf(code);
        }
    }

    /**
     * 用户活跃行为
     */
    public static enum ActiveAction {

        IMG, PLAY, DOWNLOAD, RUNNING, OFFLINE, OTHER
    }


}
