/*
 * Pairs a status string with a list of AreaInfo results, with no logic of its own.
 */
package com.tv.data;

import java.util.List;

public class AreaInfos {
    public String status;
    public List<AreaInfo> results;
}
