/*
 * Token login response holding a status, a token and a session id.
 */
package com.tv.vo;

/**
 * Login token response.
 */
public class LoginTokenResult {
    public String status;
    public String token;
    public String sessionid;
}
