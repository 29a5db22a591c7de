/*
 * Holds a status and a result carrying a session id and Base64 image text.
 */
package com.tv.data;

/**
 * 获取密码卡验证码的结果
 */
public class VipCardPwdCaptcha {
    public String status;
    public Result results;

    public class Result {
        public String sessionid;
        public String img_base64;
    }
}
