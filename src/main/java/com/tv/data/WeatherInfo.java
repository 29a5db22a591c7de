/*
 * Holds one area's current weather: night flag, temperature text, type name and code, small
 * picture URL and area id. toString prints all six fields.
 */
package com.tv.data;

public class WeatherInfo {
	public int is_night;//是否是夜间
	public String temperature;//当前温度(摄氏度)
	public String weather_name;//该天气类型
	public String weather_code;//类型的代码
	public String weather_pic;//小图url
	public String areaid;//该城市的编码
	@Override
	public String toString() {
		return "weatherName="+weather_name+",weatherCode="+weather_code+",is_night="+is_night+",temperature="+temperature+",weatherPic="+weather_pic+",areaid="+areaid;
	}
	
}
