package com.youku.tv.rotate.ui.widget;

import java.util.List;

/**
 * CommonList 的数据接口
 *
 * @param <DataType> 数据类型
 */
public interface IDataCollection<DataType> {
	/**
	 * 设置数据项点击事件的接口
	 *
	 */
	public interface OnDataClickListener<ClickItem> {
		/**
		 * 数据项被点击时调用
		 *
		 * @param position 被点击项的位置
		 */
		public void onDataClick(ClickItem sender, int position);
	}
	/**
	 * 设置数据项点击事件
	 *
	 * @param listener
	 */
	public void setOnDataClickListener(OnDataClickListener<DataType> listener);
	/**
	 * 添加数据
	 *
	 * @param data
	 */
	public void appendData(List<DataType> data);
	/**
	 * 设置数据
	 *
	 * @param data
	 */
	public void setData(List<DataType> data);

}
