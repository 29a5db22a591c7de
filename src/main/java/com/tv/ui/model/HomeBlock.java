package com.tv.ui.model;

import java.io.Serializable;

/**
 * 承载展示数据的对象
 *
 * @param <T>
 */
public class HomeBlock<T> extends Block<T> implements Serializable {

    /**
     * Differs from Block's value so the two classes keep separate serialized forms.
     */
    private static final long serialVersionUID = 3L;
    // 数据版本, compared as a long to decide whether cached data is stale
    public String ver;
    // 0 when the server answered normally
    public int status;
    // 默认选中的页; -1 when the server names none
    public int block_index = -1;
    // 频道过滤条件 and the one selected at start
    public ChannelFilterContent conditions;
    public int filter_index;
}
