/*
 * A serializable holder for a board's image, structured content, text colours and title, whose
 * toString joins all five fields into one labelled string.
 */
package com.tv.data;

import java.io.Serializable;

public class BoardInfo implements Serializable{
	public String image;
	public String content;//结构化内容
	public String foreground;//描述文字颜色
	public String background;//描述文字的底色
	public String title;//顶部显示的名称
	@Override
	public String toString() {
		return "image:"+image+"--content:"+content+" --foreground:"+foreground+" --background:"+background+" --title:"+title;
	}
}
