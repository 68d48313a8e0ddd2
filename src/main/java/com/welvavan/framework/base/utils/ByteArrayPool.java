package com.welvavan.framework.base.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Helps to pool of byte arrays with cache that have an upper limit.
 */
public class ByteArrayPool
{

    /** The buffer pool, arranged both by last use and by buffer size */
    private List<byte[]> lruBuffers = new LinkedList<byte[]>();

    /**
     * Holds the same arrays as lruBuffers, kept ascending by length for best-fit lookup. Every add
     * or remove must touch both lists.
     */
    private List<byte[]> sortedBuffers = new ArrayList<byte[]>(64);

    private final int maxSize;

    private int totalSize = 0;

    protected static final Comparator<byte[]> BY_LENGTH_COMPARATOR = new Comparator<byte[]>()
    {
        @Override
        public int compare(byte[] lhs, byte[] rhs)
        {
            return lhs.length - rhs.length;
        }
    };

    /**
     * @param sizeLimit the maximum size of the pool, in bytes
     */
    public ByteArrayPool(int sizeLimit)
    {
        maxSize = sizeLimit;
    }

    /**
     * Returns a buffer from the pool if one is available in the requested size, or allocates a new one if a pooled one is not
     * available.
     * 
     * @param len the size of the requested buffer
     * @return a byte[] buffer is always returned
     */
    public synchronized byte[] getBuffer(int len)
    {
        // Takes the smallest pooled array with length >= len, so callers may get a longer buffer
        // than asked for.
        for (int i = 0; i < sortedBuffers.size(); i++)
        {
            byte[] buf = sortedBuffers.get(i);
            if (buf.length >= len)
            {
                totalSize -= buf.length;
                sortedBuffers.remove(i);
                // Arrays compare by identity, so this removes exactly this instance.
                lruBuffers.remove(buf);
                return buf;
            }
        }
        return new byte[len];
    }

    /**
     * Returns a buffer to the pool, throwing away old buffers if the pool is too full.
     * 
     * @param buf the buffer to return
     */
    public synchronized void returnBuffer(byte[] buf)
    {
        // A buffer larger than the whole limit is dropped rather than pooled.
        if (buf == null || buf.length > maxSize)
        {
            return;
        }

        lruBuffers.add(buf);

        int pos = Collections.binarySearch(sortedBuffers, buf, BY_LENGTH_COMPARATOR);
        if (pos < 0)
        {
            // Converts binarySearch's -(insertion point) - 1 back to the insertion point, keeping
            // the list sorted.
            pos = -pos - 1;
        }
        sortedBuffers.add(pos, buf);
        totalSize += buf.length;
        trim();
    }

    /**
     * Removes buffers from the beginning of the LRU buffer list until the total size is within bounds.
     */
    private synchronized void trim()
    {
        // Evicts the oldest returned buffers first. With maxSize 4096 and a 2000-byte buffer
        // pooled, returning a 3000-byte one makes 5000, so the 2000-byte one goes.
        while (totalSize > maxSize)
        {
            byte[] buf = lruBuffers.remove(0);
            sortedBuffers.remove(buf);
            totalSize -= buf.length;
        }
    }

}
