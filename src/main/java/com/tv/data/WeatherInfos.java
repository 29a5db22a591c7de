/*
 * Wraps one WeatherInfo with a status string.
 */
package com.tv.data;

public class WeatherInfos {

    public String status;
    public WeatherInfo results;
}
