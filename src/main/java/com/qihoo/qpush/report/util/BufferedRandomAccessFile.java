/*
 * Reads a RandomAccessFile one byte at a time through an in-memory block of bufferSize bytes,
 * refilling the block from the underlying file whenever it is drained. getFilePointer is
 * overridden to report the logical read position inside the block, not the underlying file offset.
 */
package com.qihoo.qpush.report.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *   RandomAccessFile的缓存读取实现类，按照指定长度，按块读取，一次性存入缓冲区，
 *   后续读取均从缓冲区中读取。
 *   默认缓冲区长度为512，即一次性读取512byte到缓冲区中
 */
public class BufferedRandomAccessFile extends RandomAccessFile {
    public byte buffer[];
    public int bufferLimit;
    public int bufferPos;
    /**
     * Offset just past the last buffered byte; each fill adds the count read, so it tracks the
     * underlying file pointer.
     */
    public long bufferStart;
    public final int bufferSize;

    public BufferedRandomAccessFile(String file, String mode)
            throws IOException {
        this(file, mode, 512);
    }

    public BufferedRandomAccessFile(String file, String mode, int size)
            throws IOException {
        super(file, mode);
        this.bufferLimit = 0;
        this.bufferPos = 0;
        this.bufferStart = 0L;
        // resetBuffer touches only the counters, so it can run before the array is allocated.
        resetBuffer();
        this.bufferSize = size;
        this.buffer = new byte[size];
    }

    /**
     *  填充缓冲区，从当前文件位置开始向buffer中填充最多bufferSize个字节的数据
     * @return 当前填充数据的长度
     * @throws IOException 文件read异常
     */
    private int fillBuffer() throws IOException {
        int pos = super.read(this.buffer, 0, this.bufferSize);
        if (pos >= 0) {
            this.bufferStart += pos;
            this.bufferLimit = pos;
            this.bufferPos = 0;
        }
        return pos;
    }

    private void resetBuffer() throws IOException {
        this.bufferLimit = 0;
        this.bufferPos = 0;
        this.bufferStart = super.getFilePointer();
    }

    /**
     * @return 返回当前文件的指针位置
     */
    public long getFilePointer() {
        // Example: after one 512-byte fill from offset 0 and 10 reads, 512 - 512 + 10 gives 10.
        return (this.bufferStart - this.bufferLimit + this.bufferPos);
    }

    /**
     * 单字节读取数据
     * @return 读取到数据缓冲区中的单字节数据
     * @throws IOException 文件read异常
     */
    public final int read() throws IOException {
        if((this.bufferPos >= this.bufferLimit) && (fillBuffer()<0))
        {
            return -1;
        }
        // A fill that returned 0 bytes leaves bufferLimit at 0, which is reported as end of file;
        // the mask maps a signed byte to 0 through 255.
        return this.bufferLimit==0?-1:(this.buffer[this.bufferPos++] & 0xFF);
    }

}
