package au.com.garvilor.android.weatherzonelib.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Class: FlushedInputStream.java
 * Package: au.com.garvilor.android.weatherzonelib.io
 * Description: Input stream whose skip keeps going until the requested bytes are skipped or the stream ends
 */

public class FlushedInputStream extends FilterInputStream {
    /**
     * Constructor for FlushedInputStream
     *
     * @param inputStream InputStream
     */
    public FlushedInputStream(InputStream inputStream) {
        // All skip calls pass through the overriding skip below.
        super(inputStream);
    }

    /**
     * skip method override
     *
     * @param n skip number
     * @return number skipped
     * @throws IOException if the underlying stream cannot be read
     */
    @Override
    public long skip(long n) throws IOException {
        // Keeps skipping until n bytes are consumed or the stream ends. The wrapped stream's skip
        // may return 0 before the end, and that alone does not mean end of stream. Returns 0 when
        // n is 0 or negative.
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n) {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            // A zero skip is ambiguous, so read one byte to tell a stall from the end. A result of
            // -1 means the end.
            if (bytesSkipped == 0L) {
                int currentByte = read();
                if (currentByte < 0) {
                    break;
                } else {
                    bytesSkipped = 1; // we read one byte
                }
            }
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
    }
}
