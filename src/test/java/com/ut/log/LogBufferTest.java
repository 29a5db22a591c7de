package com.ut.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * UT log records through the process buffer into the store and back.
 */
@RunWith(RobolectricTestRunner.class)
public class LogBufferTest {

    @Test
    public void recordsGoThroughTheBufferIntoTheStoreAndBackOldestFirst() {
        LogBuffer buffer = LogBuffer.getInstance();
        long before = System.currentTimeMillis();
        buffer.add(new LogRecord("1", Arrays.asList("ut", "tv"), "2101", "{\"page\":\"home\",\"arg1\":\"play\"}", "x"));
        buffer.add(new LogRecord("3", null, "19999", "login_event", null));

        List<LogRecord> first = buffer.get(1);
        assertEquals(1, first.size());
        LogRecord record = first.get(0);
        assertEquals("2101", record.eventId);
        assertEquals("1", record.priority);
        assertEquals(Arrays.asList("ut", "tv"), record.streamId);
        assertEquals("x", record.extra);
        assertTrue(Long.parseLong(record.time) >= before);
        // kept encrypted, given back as it was recorded
        assertNotEquals("{\"page\":\"home\",\"arg1\":\"play\"}", record.getStoredContent());
        assertEquals("{\"page\":\"home\",\"arg1\":\"play\"}", record.getContent());

        assertTrue(buffer.delete(first));
        List<LogRecord> rest = buffer.get(10);
        assertEquals(1, rest.size());
        assertEquals("19999", rest.get(0).eventId);
        assertEquals("login_event", rest.get(0).getContent());
        assertNotNull(rest.get(0).time);
        assertTrue(buffer.delete(rest));
        assertEquals(0, buffer.get(10).size());
    }
}
