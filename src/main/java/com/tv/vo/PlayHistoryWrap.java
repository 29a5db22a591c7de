/*
 * Play history page: a total count plus a list of history blocks.
 */
package com.tv.vo;

import java.util.List;

public class PlayHistoryWrap {

    public int total;

    public List<PlayHistoryAxis> results;
}
