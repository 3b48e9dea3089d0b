package com.google.android.gms.common.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nullable;

/**
 * Shared i/o-related utility methods.
 */
public final class IoUtils {

    /**
     * Default buffer size for each internal copy loop.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * Copies the contents of an {@code InputStream} into an {@code OutputStream} using a buffer
     * of the default size.
     *
     * @param in the {@code InputStream} to read from
     * @param out the {@code OutputStream} to write to
     * @param closeStreams whether to close the streams after copying
     * @return the number of bytes copied
     * @throws IOException if an I/O error occurs
     */
    public static long copyStream(InputStream in, OutputStream out,
            boolean closeStreams) throws IOException {
        // Always copies through a 1024-byte buffer.
        return copyStreamBuffered(in, out, closeStreams, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Copies the contents of an {@code InputStream} into an {@code OutputStream} using a buffer
     * of the given size.
     */
    public static long copyStreamBuffered(InputStream in, OutputStream out,
            boolean closeStreams, int bufferSize) throws IOException {
        // bufferSize must be at least 1. A negative size throws, and with zero every read returns
        // 0, so the loop never ends.
        byte[] buf = new byte[bufferSize];
        long total = 0;
        try {
            while (true) {
                // A read may return fewer bytes than asked for. Only -1 ends the loop, so a short
                // or zero-length read just goes round again.
                int r = in.read(buf, 0, bufferSize);
                if (r == -1) {
                    break;
                }
                // Only the bytes actually read are counted, so the total matches what was written.
                total += r;
                out.write(buf, 0, r);
            }
            return total;
        } finally {
            if (closeStreams) {
                // The input is closed first. An IOException from one close neither skips the other
                // close nor hides an exception from the copy.
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }

    /**
     * Closes the given {@link Closeable} closeable, swallowing any IOException that's thrown in the
     * process.
     *
     * <p>Note that this only catches IOExceptions, so you'll need to have some means of handling a
     * RuntimeException or Error.
     *
     * @param closeable a Closeable that will be closed
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        // A null closeable is accepted and ignored.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Quietly.
            }
        }
    }

    /**
     * Copies all the bytes from the InputStream to a byte array.
     *
     * @param inputStream the stream to read from
     * @param closeStreams whether to close the stream after reading
     * @return the resulting byte array
     * @throws IOException if an I/O error occurs
     */
    public static byte[] readToByteArray(InputStream inputStream, boolean closeStreams)
            throws IOException {
        // The whole stream is held in memory, so its size is bounded by the heap.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // If closeStreams is true, this closes the ByteArrayOutputStream as well; closing it has
        // no effect, so toByteArray below still works.
        copyStream(inputStream, outputStream, closeStreams);
        return outputStream.toByteArray();
    }

    /**
     * Closes a Closeable and logs any IOException that occurs.
     *
     * @param closeable   The Closeable to close (can be null).
     * @param where       The tag used in the log entry.
     * @param description The message of the log entry.
     */
    public static void close(@Nullable Closeable closeable, String where, String description) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Unlike closeQuietly, the failure is logged at debug level under the given tag,
                // and it is still not rethrown.
                Log.d(where, description, e);
            }
        }
    }

}
