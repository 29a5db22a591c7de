/*
 * Login response with code, description, status and a nested User in results; isLoginWithQRCode
 * defaults to false. User holds name, id, avatar URL, captcha key and data, and a VIP flag.
 */
package com.tv.vo;

/** 登陆返回结果 */
public class LoginResult {
    public int code;
    public String desc;
    public String status;

    public boolean isLoginWithQRCode = false;

    public User results;

    public class User {
        public String username;

        public String userid;

        public String avatar_url;

        public String captchaKey;
        public String captchaData;
        public boolean is_vip;
    }
}
