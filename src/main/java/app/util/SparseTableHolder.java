/*
 * Holds one static SparseArray, filled once when the class loads, that maps each integer key from
 * 1 through 8 to its own empty two-dimensional byte array.
 */
package app.util;

import android.util.SparseArray;

public abstract class SparseTableHolder {
   public static final SparseArray byteTables;

   static {
      byteTables = new SparseArray();
      byteTables.append(1, new byte[][]{});
      byteTables.append(2, new byte[][]{});
      byteTables.append(3, new byte[][]{});
      byteTables.append(4, new byte[][]{});
      byteTables.append(5, new byte[][]{});
      byteTables.append(6, new byte[][]{});
      byteTables.append(7, new byte[][]{});
      byteTables.append(8, new byte[][]{});
   }
}
