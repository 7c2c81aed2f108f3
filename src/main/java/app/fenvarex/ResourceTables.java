package app.fenvarex;

import android.util.SparseArray;

public abstract class ResourceTables {
    // Byte tables keyed by numeric id, read by RootChecker.loadStrings: 1-8, 9-24 and 25-34.
    public static final SparseArray lowIdTable;
    public static final SparseArray midIdTable;
    public static final SparseArray highIdTable;

    static {
	lowIdTable = new SparseArray();
	lowIdTable.append(1, new byte[][] {});
	lowIdTable.append(2, new byte[][] {});
	lowIdTable.append(3, new byte[][] {});
	lowIdTable.append(4, new byte[][] {});
	lowIdTable.append(5, new byte[][] {});
	lowIdTable.append(6, new byte[][] {});
	lowIdTable.append(7, new byte[][] {});
	lowIdTable.append(8, new byte[][] {});
	midIdTable = new SparseArray();
	midIdTable.append(9, new byte[][] {});
	midIdTable.append(10, new byte[][] {});
	midIdTable.append(11, new byte[][] {});
	midIdTable.append(12, new byte[][] {});
	midIdTable.append(13, new byte[][] {});
	midIdTable.append(14, new byte[][] {});
	midIdTable.append(15, new byte[][] {});
	midIdTable.append(16, new byte[][] {});
	midIdTable.append(17, new byte[][] {});
	midIdTable.append(18, new byte[][] {});
	midIdTable.append(19, new byte[][] {});
	midIdTable.append(20, new byte[][] {});
	midIdTable.append(21, new byte[][] {});
	midIdTable.append(22, new byte[][] {});
	midIdTable.append(23, new byte[][] {});
	midIdTable.append(24, new byte[][] {});
	highIdTable = new SparseArray();
	highIdTable.append(25, new byte[][] {});
	highIdTable.append(26, new byte[][] {});
	highIdTable.append(27, new byte[][] {});
	highIdTable.append(28, new byte[][] {});
	highIdTable.append(29, new byte[][] {});
	highIdTable.append(30, new byte[][] {});
	highIdTable.append(31, new byte[][] {});
	highIdTable.append(32, new byte[][] {});
	highIdTable.append(33, new byte[][] {});
	highIdTable.append(34, new byte[][] {});
	}
}
