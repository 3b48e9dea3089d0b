/*
 * Checks the IoUtils stream helpers under Robolectric. The copies must loop until end of stream,
 * return the byte count, and close both ends only when the flag asks. A failing read must still
 * close both ends and let the read's exception through. The close helpers must swallow IOException
 * and accept null. Two stream subclasses record close calls, one also forces many short reads, and
 * ShadowLog captures what the logging close writes.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class IoUtilsTest {

    /** Gives at most two bytes a read, and remembers being closed. */
    private static class TrickleStream extends ByteArrayInputStream {
        boolean closed;

        TrickleStream(byte[] data) {
            super(data);
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) {
            // Capping each bulk read at two bytes means a 3000-byte copy needs at least 1500
            // reads, so a copy that stops early or ignores the returned count fails the
            // byte-for-byte check.
            return super.read(b, off, Math.min(len, 2));
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /**
     * Its close only records the call, and the bytes stay readable, so toByteArray still works in
     * the asserts after a copy has closed it.
     */
    private static class ClosingSink extends ByteArrayOutputStream {
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    private static byte[] bytes(int count) {
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            // 7 shares no factor with 256, so the low byte runs through all 256 values before
            // repeating (i = 37 gives 259, stored as 3). A dropped or repeated chunk therefore
            // changes the array.
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    // Job 9: the copies take every byte, count them, and close both streams only when asked.
    @Test
    public void copiesCountEveryByteAndCloseWhenAsked() throws IOException {
        byte[] data = bytes(3000);
        TrickleStream in = new TrickleStream(data);
        ClosingSink out = new ClosingSink();
        assertEquals(3000, IoUtils.copyStream(in, out, false));
        assertArrayEquals(data, out.toByteArray());
        assertFalse(in.closed || out.closed);

        in = new TrickleStream(data);
        out = new ClosingSink();
        assertEquals(3000, IoUtils.copyStreamBuffered(in, out, true, 5));
        assertArrayEquals(data, out.toByteArray());
        assertTrue(in.closed && out.closed);

        assertArrayEquals(data, IoUtils.readToByteArray(new TrickleStream(data), true));
        // An empty stream must give a zero-length array, not null, or .length would throw.
        assertEquals(0, IoUtils.readToByteArray(new ByteArrayInputStream(new byte[0]), false).length);
    }

    // Rules: a failing copy still closes both streams when asked, and the failure comes through.
    @Test
    public void failingCopyStillClosesBothStreams() {
        final boolean[] inClosed = {false};
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }

            @Override
            public void close() throws IOException {
                inClosed[0] = true;
                throw new IOException("close failed too");
            }
        };
        ClosingSink out = new ClosingSink();
        try {
            // Only the single-byte read is overridden, so InputStream's bulk read calls it and
            // throws on the first byte. Close throws too, yet the caught message must be the
            // read's, and the sink must be closed even though the input's close failed.
            IoUtils.copyStream(failing, out, true);
            fail();
        } catch (IOException e) {
            assertEquals("broken", e.getMessage());
        }
        assertTrue(inClosed[0] && out.closed);
    }

    // Rules: closeQuietly and close swallow an IOException, close logs it, and both accept null.
    @Test
    public void closingSwallowsFailuresAndAcceptsNull() {
        Closeable failing = new Closeable() {
            @Override
            public void close() throws IOException {
                throw new IOException("cannot close");
            }
        };
        IoUtils.closeQuietly(failing);
        IoUtils.closeQuietly(null);
        IoUtils.close(null, "IoUtilsTest", "nothing");
        // Neither null call may log under this tag, so the list is still empty here and the next
        // call's entry sits at index 0.
        assertTrue(ShadowLog.getLogsForTag("IoUtilsTest").isEmpty());

        IoUtils.close(failing, "IoUtilsTest", "closing failed");
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("IoUtilsTest").get(0);
        assertEquals("closing failed", logged.msg);
        assertEquals("cannot close", logged.throwable.getMessage());

        ClosingSink sink = new ClosingSink();
        IoUtils.closeQuietly(sink);
        assertTrue(sink.closed);
    }
}
