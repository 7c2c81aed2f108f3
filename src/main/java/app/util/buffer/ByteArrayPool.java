/*
 * Pool of reusable byte arrays, capped at 4096 bytes in total. Each returned buffer goes into two
 * lists: sortedBuffers, kept in COMPARATOR order for lookups, and freeBuffers, kept in return
 * order so trim can evict the oldest first. Every method is synchronized on the pool, which keeps
 * the lists and currentSize consistent.
 */
package app.util.buffer;

import app.contacts5.ContactComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public final class ByteArrayPool {


    public static final ContactComparator COMPARATOR = new ContactComparator(17);

    public final int sizeLimit;
    public final ArrayList sortedBuffers;
    public final LinkedList freeBuffers;
    /**
     * currentSize is the summed length of the pooled arrays only; handed-out arrays are not
     * counted.
     */
    public int currentSize;

    public ByteArrayPool() {
        freeBuffers = new LinkedList();
        sortedBuffers = new ArrayList(64);
        sizeLimit = 4096;
        currentSize = 0;
    }

    public final synchronized byte[] getBuf(int size) {
        for (int index = 0; index < sortedBuffers.size(); index++) {
            byte[] buffer = (byte[]) sortedBuffers.get(index);

            // This takes the first buffer in sortedBuffers order whose length is at least size. A
            // request for 100 may therefore get a 4096-byte array, so callers must not rely on the
            // exact length.
            if (buffer.length >= size) {
                currentSize -= buffer.length;
                sortedBuffers.remove(index);
                freeBuffers.remove(buffer);
                return buffer;
            }
        }
        // With no fit a new array is allocated; it enters the pool only if returned later.
        return new byte[size];
    }

    public final synchronized void returnBuf(byte[] buf) {
        if (buf == null) {
            return;
        }

        // Arrays longer than 4096 bytes are never pooled.
        if (buf.length > sizeLimit) {
            return;
        }

        freeBuffers.add(buf);

        // A negative binarySearch result encodes the insertion point as minus the point minus one.
        // For example, -3 becomes index 2, which keeps the list in COMPARATOR order.
        int pos = Collections.binarySearch(sortedBuffers, buf, COMPARATOR);
        if (pos < 0) {
            pos = -pos - 1;
        }

        sortedBuffers.add(pos, buf);
        currentSize += buf.length;
        trim();
    }

    public final synchronized void trim() {
        // Removes buffers in the order they were returned until the total is within the limit. For
        // example, at 5000 bytes it keeps dropping the oldest arrays until at most 4096 bytes
        // remain.
        while (currentSize > sizeLimit) {
            byte[] buf = (byte[]) freeBuffers.remove(0);
            sortedBuffers.remove(buf);
            currentSize -= buf.length;
        }
    }
}
