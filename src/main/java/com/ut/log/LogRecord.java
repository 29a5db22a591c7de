/*
 * Log entry whose content is kept only in encrypted, Base64-encoded form. The constructor and
 * setContent encrypt plain text with SymmetricCipher and the content key, and getContent reverses
 * this to get the plain text back. The stored-content accessors read or write the encoded string
 * unchanged, for persistence.
 */
package com.ut.log;

import com.ut.mini.base.CryptoKeys;
import com.ut.mini.codec.Base64Coder;
import com.ut.mini.crypto.SymmetricCipher;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 *         UTLog实体类
 */
public class LogRecord {
    public int id;
    public String priority;
    public List<String> streamId;
    public String eventId;
    private String content;
    public String time;
    public String extra;

   

    public LogRecord() {
        
    }
    
    public LogRecord(String priority, List<String> streamId, String eventId, String content, String extra) {
        this.priority = priority;
        this.streamId = streamId;
        this.eventId = eventId;
        this.extra = extra;
        setContent(content);
    }

    /**
     * 获取时的解码拿到原始数据
     * 
     */
    public String getContent() {
        // Returns null when content is unset, decoding fails or decryption yields nothing;
        // exceptions are swallowed.
        String ret = null;
        try {
            // flag 2: no line wrapping
            byte[] temp = Base64Coder.decode(content.getBytes("UTF-8"), 2);
            if (temp != null) {
                // setContent encrypts with this same crypt call and the same key, so here the call
                // also serves to decrypt.
                byte[] temp2 = SymmetricCipher.crypt(temp, CryptoKeys.getContentKey());
                if (temp2 != null) {
                    ret = new String(temp2);
                }
            }
        } catch (Exception ex) {

        }
        return ret;
    }

    public String getStoredContent() {
        return content;
    }

    /**
     * 存储时的加密，即安全加密
     */
    public void setContent(String content) {
        // A null argument leaves the previous content in place.
        if (content != null) {
            try {
                // The plain bytes use the platform default charset, which matches new
                // String(temp2) in getContent.
                byte[] temp = SymmetricCipher.crypt(content.getBytes(), CryptoKeys.getContentKey());

                this.content = new String(Base64Coder.encode(temp, 2), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void setStoredContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Prints the decrypted content through getContent; extra is not included.
        return "UTLog [id=" + id + ", eventId=" + eventId + ", priority=" + priority + ", streamId=" + streamId
                + ", content=" + getContent() + ", time=" + time + "]";
    }




}
