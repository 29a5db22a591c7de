/*
 * A serializable holder for version, description, type, download URL and market, whose toString
 * lists all five in brackets. The fixed serialVersionUID keeps serialized copies loadable after
 * compatible field changes.
 */
package com.tv.data;

import java.io.Serializable;

public class Update implements Serializable {
    public static final int sLength = 5;

    private static final long serialVersionUID = -1352597019716257486L;

    public String version;
    public String desc;
    public int type;
    public String download;// download url
    public String market;

    @Override
    public String toString() {
        return "Update [version=" + version + ", desc=" + desc + ", type="
                + type + ", download=" + download + ", market=" + market + "]";
    }
}
