/*
 * Keeps a pool of reusable byte arrays whose lengths add up to at most 4096 bytes. Each returned
 * array goes into two lists. The first is in arrival order and is used to evict the oldest arrays
 * when the total goes over the limit. The second is ordered by SIZE_COMPARATOR, and obtainBuffer
 * scans it from the front for the first array long enough. Both methods lock the pool, so the two
 * lists and totalSize stay in step.
 */
package app.net.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import app.sorting.SwitchComparator;

public final class ByteArrayPool {

    public static final SwitchComparator SIZE_COMPARATOR = new SwitchComparator(28);
    public final LinkedList recentBuffers = new LinkedList();
    public final ArrayList sortedBuffers = new ArrayList(64);
    public final int sizeLimit = 4096;
    public int totalSize = 0;

    public final synchronized void returnBuffer(byte[] data) {
        // A null array is ignored, and so is any array longer than sizeLimit, because it could
        // never fit in the pool.
        if (data != null && data.length <= sizeLimit) {
            this.recentBuffers.add(data);
            int pos = Collections.binarySearch(this.sortedBuffers, data, SIZE_COMPARATOR);
            // binarySearch returns -(insertionPoint) - 1 when no equal entry exists, so -3 becomes
            // index 2; a match inserts next to the equal entry.
            if(pos < 0) {
                pos = -pos - 1;
            }

            this.sortedBuffers.add(pos, data);
            this.totalSize += data.length;
            synchronized(this) {
                // Evict the oldest buffers until the pool fits its limit again
                while(this.totalSize > this.sizeLimit) {
                    // Arrays are appended, so index 0 is always the oldest one still pooled.
                    byte[] removed = (byte[])this.recentBuffers.remove(0);
                    // List.remove(Object) uses equals, which for arrays means the same instance.
                    this.sortedBuffers.remove(removed);
                    this.totalSize -= removed.length;
                }
            }

        }
    }
    /**
     * A returned array can be longer than size, and its contents are not cleared; an empty pool or
     * no large-enough array gives a fresh array.
     */
    public final synchronized byte[] obtainBuffer(int size) {
        int i = 0;

        while(true) {
            if(i < this.sortedBuffers.size()) {
                byte[] buf = (byte[])this.sortedBuffers.get(i);
                if(buf.length < size) {
                    ++i;
                    continue;
                }

                // The array leaves both lists and the total, so the caller now owns it alone.
                this.totalSize -= buf.length;
                this.sortedBuffers.remove(i);
                this.recentBuffers.remove(buf);
                return buf;
            }

            return new byte[size];
        }
    }}
