/*
 * Builds, once at class load, a shared map from int ids 1 through 57 to byte[][] values, filled
 * entirely in the static initializer; every value is a zero-length outer array.
 */
package app.fenvarex;

import android.util.SparseArray;

/**
 * Being abstract and holding only the static map, the class is never instantiated and is read as
 * FenvaRex.entries.
 */
public abstract class FenvaRex {
    // Byte tables keyed by numeric id.
    public static final SparseArray entries;

    static {
	// With the raw SparseArray type, get() returns Object, so readers must cast to byte[][]; an id
	// not in the map yields null rather than an empty array.
	entries = new SparseArray();
	entries.append(1, new byte[][] {});
	entries.append(2, new byte[][] {});
	entries.append(3, new byte[][] {});
	entries.append(4, new byte[][] {});
	// Key 41 comes before 5 through 40, and append adds at the end only when the key exceeds every
	// stored key, so those smaller keys fall back to sorted insertion and the keys still end up
	// ascending.
	entries.append(41, new byte[][] {});
	entries.append(5, new byte[][] {});
	entries.append(6, new byte[][] {});
	entries.append(7, new byte[][] {});
	entries.append(8, new byte[][] {});
	entries.append(9, new byte[][] {});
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
	entries.append(27, new byte[][] {});
	entries.append(28, new byte[][] {});
	entries.append(29, new byte[][] {});
	entries.append(30, new byte[][] {});
	entries.append(31, new byte[][] {});
	entries.append(32, new byte[][] {});
	entries.append(33, new byte[][] {});
	entries.append(34, new byte[][] {});
	entries.append(35, new byte[][] {});
	entries.append(36, new byte[][] {});
	entries.append(37, new byte[][] {});
	entries.append(38, new byte[][] {});
	entries.append(39, new byte[][] {});
	entries.append(40, new byte[][] {});
	// 42 is larger than the current maximum, 41, so appends go straight to the end again from
	// here.
	entries.append(42, new byte[][] {});
	entries.append(43, new byte[][] {});
	entries.append(44, new byte[][] {});
	entries.append(45, new byte[][] {});
	entries.append(46, new byte[][] {});
	entries.append(47, new byte[][] {});
	entries.append(48, new byte[][] {});
	entries.append(49, new byte[][] {});
	entries.append(50, new byte[][] {});
	entries.append(51, new byte[][] {});
	entries.append(52, new byte[][] {});
	entries.append(53, new byte[][] {});
	entries.append(54, new byte[][] {});
	entries.append(55, new byte[][] {});
	entries.append(56, new byte[][] {});
	// 57 is the largest key, leaving 57 entries, one for each id from 1 to 57.
	entries.append(57, new byte[][] {});
	}
}
