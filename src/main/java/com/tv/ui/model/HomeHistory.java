package com.tv.ui.model;

/**
 * 发现页顶部的可删除可显示的条目实体
 */
public class HomeHistory {
	/**
	 * 头图的URL
	 */
	public String imagUrl;

    /**
     * vip的标签
     */
    public String imageVipUrl;

	/**
	 * item的名称
	 */
	public String name;
	
	/**
	 * item跳转的地址
	 */
	public String targetUrl;
	
	/**
	 * item对应的实体类型
	 */
	public String entity;
	
	/**
	 * 资源的类型
	 */
	public String type;
	
	/**
	 * item的位置
	 */
	public int position;
}
