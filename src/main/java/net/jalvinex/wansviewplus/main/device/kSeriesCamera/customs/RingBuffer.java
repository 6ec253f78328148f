/*
 * Stores bytes in a fixed 64 KiB circular array between a read position and a write position.
 * Equal positions mean empty, and one byte is always left unused, so at most 65535 bytes can be
 * held. A write is all-or-nothing: it is rejected whole when the free space is too small. Both
 * write and read split their copy in two when the data crosses the end of the array.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs;

import java.util.Arrays;

public class RingBuffer
{
    public byte[] buffer;
    /**
     * 64 * 1024 = 65536 bytes; size and freeSpace use this field, so it and the array length must
     * match.
     */
    public int capacity = 64 * 1024;
    public int readPos = 0;
    public int writePos = 0;

    public RingBuffer()
    {
        readPos = 0;
        writePos = 0;
        buffer = new byte[capacity];
    }

    /**
     * Append to write list, return false if write fail
     */
    public boolean write(byte[] src, int len)
    {
        if (len > freeSpace())
        {
            return false;
        }
        // When the reader is ahead of the writer, the free region is one block from writePos up to
        // readPos, and the length check above keeps the copy inside it.
        if (readPos > writePos)
        {
            // special case [write .. read]
            System.arraycopy(src, 0, buffer, writePos, len);
            writePos += len;
        }
        else if (capacity - writePos >= len)
        {
            System.arraycopy(src, 0, buffer, writePos, len);
            writePos += len;
        }
        else
        {
            // Wraps around: with writePos 65530 and len 10, 6 bytes go at the end, 4 go at the
            // start, and writePos becomes 4.
            int firstLen = capacity - writePos;
            int secondLen = len - firstLen;
            System.arraycopy(src, 0, buffer, writePos, firstLen);
            System.arraycopy(src, firstLen, buffer, 0, secondLen);
            writePos = secondLen;
        }
        return true;
    }

    public int size()
    {
        // Adding capacity keeps the result non-negative after wrap, e.g. readPos 65530 and
        // writePos 4 give (4 - 65530 + 65536) % 65536 = 10.
        return (writePos - readPos + capacity) % capacity;
    }

    /**
     * Read from read list
     */
    public byte[] read(int len)
    {
        // The caller must ask for no more than size() bytes; len is not checked against the stored
        // amount.
        byte[] out = new byte[len];
        if (readPos < writePos)
        {
            System.arraycopy(buffer, readPos, out, 0, len);
            readPos += len;
        }
        else if (capacity - readPos >= len)
        {
            System.arraycopy(buffer, readPos, out, 0, len);
            readPos += len;
        }
        else
        {
            int firstLen = capacity - readPos;
            int secondLen = len - firstLen;
            System.arraycopy(buffer, readPos, out, 0, firstLen);
            System.arraycopy(buffer, 0, out, firstLen, secondLen);
            readPos = secondLen;
        }
        return out;
    }

    public int freeSpace()
    {
        // One byte is held back so a full buffer never looks like an empty one: an empty buffer
        // reports 65535, not 65536.
        return capacity - size() - 1;
    }

    public void clear()
    {
        readPos = writePos = 0;
        Arrays.fill(buffer, (byte) 0);
    }
}
