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
    public String ver;
}
