/*
 * Unit tests for Header, which keeps fields in order by position and also looks them up by name
 * without regard to case. They check that add, set, removeAll and clone keep the positional view
 * and the by-name view in agreement.
 */
package com.huawei.svn.sdk.thirdpart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class HeaderTest {

    @Test
    public void keysMatchInAnyCaseAndTheLastValueWins() {
        Header header = new Header();
        header.add("Accept", "text/html");
        header.add("ACCEPT", "text/plain");
        // A null value is dropped: it does not count in length and cannot be looked up.
        header.add("X-Skip", null);
        assertEquals("text/plain", header.get("accept"));
        // getFieldMap groups both values under the spelling that was added first, in the order
        // they were added.
        assertEquals(Arrays.asList("text/html", "text/plain"), header.getFieldMap().get("Accept"));
        assertEquals(2, header.length());
        assertNull(header.get("X-Skip"));
    }

    @Test
    public void statusLineTakesPositionZero() {
        Header header = new Header();
        header.add("Server", "local");
        // The status line takes index 0 with a null key and shifts other fields up by one; an
        // index past the end or below zero gives null.
        header.setStatusLine("HTTP/1.1 200 OK");
        assertEquals("HTTP/1.1 200 OK", header.get(0));
        assertNull(header.getKey(0));
        assertEquals("Server", header.getKey(1));
        assertEquals("local", header.get(1));
        assertNull(header.get(2));
        assertNull(header.get(-1));
    }

    @Test
    public void removeAllInAnotherCaseKeepsBothViewsInStep() {
        Header header = new Header();
        header.add("Content-Type", "text/html");
        header.add("Host", "a");
        header.add("content-type", "text/plain");
        header.removeAll("CONTENT-TYPE");
        assertNull(header.get("Content-Type"));
        assertEquals(1, header.length());
        assertEquals("Host", header.getKey(0));

        // set replaces the existing Host entry in place instead of adding a second one, even
        // though the name's case differs.
        header.set("host", "b");
        assertEquals(1, header.length());
        assertEquals("b", header.get("Host"));
        assertEquals("b", header.get(0));
    }

    @Test
    public void cloneChangesApartFromItsOriginal() throws Exception {
        Header original = new Header();
        original.add("A", "1");
        // Fields added to the copy do not appear in the original, so clone does not share the
        // field storage.
        Header copy = (Header) original.clone();
        copy.add("A", "2");
        copy.add("B", "3");
        assertEquals("1", original.get("A"));
        assertEquals(1, original.length());
        assertEquals("2", copy.get("A"));
        assertEquals(3, copy.length());
    }
}
