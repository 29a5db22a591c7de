/*
 * Generic serializable display container: a Block extends DisplayItem, holds its own items, and
 * nests sub blocks and footer blocks of the same element type, along with a head flag and filters.
 */
package com.tv.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 承载展示数据的对象
 *
 * @param <T>
 */
public class Block<T> extends com.tv.ui.model.DisplayItem implements Serializable {

    /**
     * Changing this id makes Blocks serialized under the old id fail to deserialize.
     */
    private static final long serialVersionUID = 2L;
    // 该block中的内容
    public ArrayList<T> items;
    // 该block中的sub blocks
    public ArrayList<Block<T>> blocks;
    // 该block中的footers
    public ArrayList<Block<T>> footers;
    // 是否有置顶Block
    public boolean hasHeads;
    // 过滤器
    public Filter filters;

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("\n\nBlock: ");
        // Prints only the count of sub blocks, or null when there are none; footers, filters and
        // hasHeads are left out.
        b.append(blocks == null ? "null" : blocks.size() + "");
        b.append("\n\t");
        b.append(super.toString());
        b.append(" \n\titems:");
        b.append(items);
        b.append("\n\tend\n\n\n");
        return b.toString();

    }
}
