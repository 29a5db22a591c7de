/*
 * Serializable holder of one plugin's metadata, with public mutable fields and a toString that
 * prints every field for logging.
 */
package com.youku.tv.plugin.mode.cp;

import java.io.Serializable;

/**
 * <br>
 * 保存 plugin 信息.
 *
 */
public class PlayerPluginInfo implements Serializable {
    public String id;
    public String name;
    public String url;
    public String md5;
    public String version_name;
    public String version;
    public boolean force_upgrade;
    public String updated_at;
    public boolean is_apk;
    public boolean is_so;
    public String class_name;
    public String package_name;
    public String file_name;
    public boolean need_install;
    public boolean need_unzip;


    /**
     * Only toString is overridden; without equals or hashCode, two instances with identical fields
     * are still unequal. Unset strings print as 'null' and unset flags as false.
     */
    @Override
    public String toString() {
        return "PlayerPluginInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", version_name='" + version_name + '\'' +
                ", version='" + version + '\'' +
                ", force_upgrade=" + force_upgrade +
                ", updated_at='" + updated_at + '\'' +
                ", is_apk=" + is_apk +
                ", is_so=" + is_so +
                ", class_name='" + class_name + '\'' +
                ", package_name='" + package_name + '\'' +
                ", file_name='" + file_name + '\'' +
                ", need_install=" + need_install +
                ", need_unzip=" + need_unzip +
                '}';
    }

}
