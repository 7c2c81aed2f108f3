/*
 * Builds a static lookup, once at class load, from integer keys 1 through 26 to arrays of byte
 * arrays; each array stored here is empty, so a lookup returns a zero-length outer array.
 */
package app.keystore;

import android.util.SparseArray;

public abstract class ByteArrayTable
{
    /**
     * SparseArray keeps its keys sorted, and get returns null for any key outside 1 through 26.
     */
    public static final SparseArray<byte[][]> entries;
    
    static
    {
        entries = new SparseArray<>();

        entries.append(1, new byte[][] {});
        entries.append(2, new byte[][] {});
        entries.append(3, new byte[][] {});
        entries.append(4, new byte[][] {});
        entries.append(5, new byte[][] {});
        entries.append(6, new byte[][] {});
        entries.append(7, new byte[][] {});
        entries.append(9, new byte[][] {});
        // Key 8 comes after 9, so append cannot simply add it at the end and does a sorted insert
        // instead, which keeps the keys in order.
        entries.append(8, new byte[][] {});
        entries.append(10, new byte[][] {});
        entries.append(11, new byte[][] {});
        entries.append(12, new byte[][] {});
        entries.append(13, new byte[][] {});
        entries.append(14, new byte[][] {});
        entries.append(15, new byte[][] {});
        entries.append(16, new byte[][] {});
        entries.append(17, new byte[][] {});
        entries.append(18, new byte[][] {});
        entries.append(19, new byte[][] {});
        entries.append(20, new byte[][] {});
        entries.append(21, new byte[][] {});
        entries.append(22, new byte[][] {});
        entries.append(23, new byte[][] {});
        entries.append(24, new byte[][] {});
        entries.append(25, new byte[][] {});
        entries.append(26, new byte[][] {});
    }
}
