/*
 * Adds a 512-byte read buffer to RandomAccessFile for single-byte reads, while keeping
 * getFilePointer consistent with the bytes already handed out.
 */
package com.qihoo.sdk.report.base;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class BufferedRandomAccessFile extends RandomAccessFile {
    public byte[] buffer;
    public int bufferLength = 0;
    public int bufferPos = 0;
    /**
     * Despite its name, this holds the underlying file offset just past the last byte loaded into
     * the buffer.
     */
    public long bufferStart = 0L;
    public final int bufferSize;

    public BufferedRandomAccessFile(String path, String mode) throws IOException {
        super(path, mode);
        bufferSize = 512;
        buffer = new byte[bufferSize];
        bufferStart = super.getFilePointer();
    }

    // Logical position: end of the buffered block minus the bytes not yet consumed.
    public final long getFilePointer() {
        // For example, after one 512-byte refill from offset 0 and three reads, this gives 512 -
        // 512 + 3 = 3.
        return bufferStart - (long) bufferLength + (long) bufferPos;
    }

    public final int read() throws IOException {
        if (bufferPos >= bufferLength) {
            // Refills only once every buffered byte has been consumed. At end of file the old
            // buffer state is kept and -1 is returned.
            int bufferredCount = super.read(buffer, 0, bufferSize);

            if (bufferredCount >= 0) {
                bufferStart += (long) bufferredCount;
                bufferLength = bufferredCount;
                bufferPos = 0;
            }

            if (bufferredCount < 0) {
                return -1;
            }
        }

        if (bufferLength == 0) {
            return -1;
        }

        return buffer[bufferPos++] & 0xFF;
    }
}
