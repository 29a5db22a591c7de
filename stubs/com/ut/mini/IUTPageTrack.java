/*
 * Stand-in for IUTPageTrack of Alibaba's UT analytics SDK (com.ut.mini), which is not served. A screen
 * implements it to give the page name, the page it came from and the page properties that page hits carry.
 */
package com.ut.mini;

import java.util.Map;

public interface IUTPageTrack {

    String getReferPage();

    String getPageName();

    Map<String, String> getPageProperties();
}
