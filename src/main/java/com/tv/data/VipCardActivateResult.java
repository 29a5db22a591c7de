/*
 * Holds a card activation reply: result code, description, status and expiry timestamp.
 */
package com.tv.data;

/**
 * 用户激活卡时候的返回结果
 */
public class VipCardActivateResult {
    /**
     * code：1表示成功，其他返回错误码
     */
    public int code;
    public String desc;
    /** 激活后有效期时间戳 */
    public long time_end;
    public String status;
}
