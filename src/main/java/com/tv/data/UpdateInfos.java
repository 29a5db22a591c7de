/*
 * Wraps one UpdateInfo with a status string and an integer code.
 */
package com.tv.data;

public class UpdateInfos {
public String status;
public int code;
public UpdateInfo update;
}
