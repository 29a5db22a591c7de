/*
 * Serializable record of channel play info with public fields, whose equality rests on its cpid
 * alone.
 */
package com.youku.tv.plugin.mode.cp;

import java.io.Serializable;

/**
 * <br>
 * 保存plugin的播放信息.
 *
 */
public class PlayerCpInfo implements Serializable {
    public String cpid;
    public String cpname;
    public String desc;
    public String playsource;


    @Override
    public String toString() {
        return "PlayerCpInfo{" +
                "cpid='" + cpid + '\'' +
                ", cpname='" + cpname + '\'' +
                ", desc='" + desc + '\'' +
                ", playsource='" + playsource + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayerCpInfo that = (PlayerCpInfo) o;

        // Only cpid decides equality: two records with the same cpid but different names or
        // descriptions are equal, and so are two records whose cpid is null.
        return cpid != null ? cpid.equals(that.cpid) : that.cpid == null;

    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null cpid hashes to 0.
        return cpid != null ? cpid.hashCode() : 0;
    }
}
