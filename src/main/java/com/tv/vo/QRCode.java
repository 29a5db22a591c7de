/*
 * QR code response with status, code, message, the code value, its URL and a Base64 image.
 */
package com.tv.vo;

/**
 * Qr code response.
 */
public class QRCode {
    public String status;

    public int code;

    public String qrcode_msg;

    public String qrcode;

    public String qrcode_url;

    public String img_base64;
}
