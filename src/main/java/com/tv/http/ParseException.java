/*
 * Checked exception with a fixed message, which RequestManager passes on to onFail when it catches
 * one.
 */
package com.tv.http;

/**
 *
 * 数据解析异常
 */
public class ParseException extends Exception{
    public ParseException() {
        super("parse data exception!");
    }
}
