package com.hpplay.lelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TCP remote protocol's request parser, as HttpResponder reads each request. */
@RunWith(RobolectricTestRunner.class)
public class HttpMessageParserTest {

    @Test
    public void readsRequestLineAndHeaders() {
        HttpMessageParser parser = new HttpMessageParser();
        String request = "POST /play HTTP/1.1\r\nContent-Length: 12\r\nX-Apple-Session-ID: abc\r\n\r\n";
        parser.parse(request, request.getBytes(), request.length());
        assertEquals("POST", parser.getMethod());
        assertEquals("/play", parser.getPath());
        assertEquals("12", parser.getHeader("Content-Length"));
        assertEquals("abc", parser.getHeader("X-Apple-Session-ID"));

        String noRequestLine = "garbage\r\n";
        parser.parse(noRequestLine, noRequestLine.getBytes(), noRequestLine.length());
        assertNull(parser.getMethod());
        assertNull(parser.getHeader("Content-Length"));
    }
}
