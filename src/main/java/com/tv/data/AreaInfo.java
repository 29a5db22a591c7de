package com.tv.data;

/**
 * One area entry: its id and the province, city and district it names.
 */
public class AreaInfo {
    public String areaid;
    public String province;
    public String city;
    public String district;
}
