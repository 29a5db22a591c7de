/*
 * Response of the init call: status, code, guid, an Update description, a domain switch with a
 * DomainName set of service hosts, a settings map and a login format string. isUseDomainName turns
 * the integer switch into a boolean.
 */
package com.tv.ui.model;

import java.util.Map;

/**
 * 初始化接口返回实体
 */
public class Initial {
    public String status;

    public String desc;

    public int code;

    public String guid;

    /**
     * Created up front so update is non-null until replaced; Update is an inner class, so each
     * instance is bound to this Initial.
     */
    public Update update = new Update();

    public class Update {
        public String version;
        public String desc;
        public int type;
        public String download;
        public String market;

        public int vercode;
        public static final int sLength = 5; //5个参数

        @Override
        public String toString() {
            // vercode is left out of the string.
            return "Update [version=" + version + ", desc=" + desc + ", type=" + type + ", download=" + download + ", market=" + market + "]";
        }
    }

    /**
     * 开关
     */
    public int use_domain_name;

    /**
     * 域名
     */
    public DomainName domain_name;

    /**
     * 加密字符串
     */
    public Map<String, String> settings;

    /**
     * 登录格式
     */
    public String format;

    public static class DomainName {
        /**
         * 公共信息
         */
        public String common;

        public String playlog;

        /**
         * 存储
         */
        public String store;

        public String statis;

        public String user;

        /**
         * 优酷播放
         */
        public String soku;
        /**
         * 首页，推荐列表信息
         */
        public String bms;
    }

    /**
     * 是否使用域名的功能
     *
     * @return
     */
    public boolean isUseDomainName() {
        // Any value other than 1, including the default 0, means off.
        return use_domain_name == 1;
    }
}
