/*
 * QR code verification response whose results carry a token.
 */
package com.tv.vo;

/**
 * Qr code verify response.
 */
public class QRCodeVerify {
    public String status;
    public int code;


    public Result results;

    public class Result {

        public String token;

    }
}
