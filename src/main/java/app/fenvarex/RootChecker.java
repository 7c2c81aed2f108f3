/*
 * Looks for signs of a rooted device with three checks that draw on static string lists: files
 * found under listed directories, paths that can be written or read, and package names that a
 * reflected lookup on the Context resolves. loadStrings decodes the lists from FenvaRex.entries
 * and the ResourceTables tables. The static initializer runs it once at class load, and
 * detectBinary runs it again if binaryPaths is still null. Each list is built in its own try
 * block, so a decode failure in one leaves the others filled. Every check logs each hit and
 * returns whether it found any.
 */
package app.fenvarex;

import app.util6.Preconditions;

import android.content.Context;
import android.util.SparseArray;

import com.dormeren.smartms.lib.crypto.CipheringUtil;
import com.dormeren.smartms.lib.security.logger.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class RootChecker {
    /**
     * Directories that detectBinary searches: 19 entries. The field stays null until a load of its
     * group succeeds.
     */
    public static String[] binaryPaths;
    public static String[] knownDangerousApps;
    public static String[] knownRootApps;
    /**
     * Holds one name, decoded from entry 39, which also feeds binaryPaths and rootManagerApps.
     */
    public static String[] primaryManagerApp;
    public static String[] rootCloakingPackages;
    public static String[] rootManagerApps;
    public static String[] writablePaths;

    /**
     * Calls the reflected lookup with the name and a flag of 0. The return value is dropped, so
     * callers learn only whether the call throws.
     */
    public static void invokeWithArg(Method method, Object target, String name) throws IllegalAccessException, InvocationTargetException {
        method.invoke(target, name, 0);
    }

    /**
     * Fills the seven static arrays. The first four groups assign their field only on success, so
     * a failure keeps whatever the field held before. The last three assign through a local that
     * starts null, so a failure clears the field. Some entries feed more than one array: 23 goes
     * to binaryPaths and writablePaths, and 40 goes to binaryPaths and rootManagerApps.
     */
    public static void loadStrings() {
        try {
            // The keys jump from 30 to 38 and from 40 to 48; each value's place comes from its
            // array index, not its key.
            String[] values = new String[19];
            SparseArray table = FenvaRex.entries;
            values[0] = CipheringUtil.decode((byte[][]) table.get(20));
            values[1] = CipheringUtil.decode((byte[][]) table.get(21));
            values[2] = CipheringUtil.decode((byte[][]) table.get(22));
            values[3] = CipheringUtil.decode((byte[][]) table.get(23));
            values[4] = CipheringUtil.decode((byte[][]) table.get(24));
            values[5] = CipheringUtil.decode((byte[][]) table.get(25));
            values[6] = CipheringUtil.decode((byte[][]) table.get(26));
            values[7] = CipheringUtil.decode((byte[][]) table.get(27));
            values[8] = CipheringUtil.decode((byte[][]) table.get(28));
            values[9] = CipheringUtil.decode((byte[][]) table.get(29));
            values[10] = CipheringUtil.decode((byte[][]) table.get(30));
            values[11] = CipheringUtil.decode((byte[][]) table.get(38));
            values[12] = CipheringUtil.decode((byte[][]) table.get(39));
            values[13] = CipheringUtil.decode((byte[][]) table.get(40));
            values[14] = CipheringUtil.decode((byte[][]) table.get(48));
            values[15] = CipheringUtil.decode((byte[][]) table.get(49));
            values[16] = CipheringUtil.decode((byte[][]) table.get(50));
            values[17] = CipheringUtil.decode((byte[][]) table.get(51));
            values[18] = CipheringUtil.decode((byte[][]) table.get(52));
            binaryPaths = values;
        } catch (UnsupportedEncodingException e) {
            Logger.error("RSU", "Error SP !", e);
        }
        try {
            String[] values = new String[8];
            SparseArray table = FenvaRex.entries;
            values[0] = CipheringUtil.decode((byte[][]) table.get(31));
            values[1] = CipheringUtil.decode((byte[][]) table.get(32));
            values[2] = CipheringUtil.decode((byte[][]) table.get(33));
            values[3] = CipheringUtil.decode((byte[][]) table.get(34));
            values[4] = CipheringUtil.decode((byte[][]) table.get(35));
            values[5] = CipheringUtil.decode((byte[][]) table.get(36));
            values[6] = CipheringUtil.decode((byte[][]) table.get(37));
            values[7] = CipheringUtil.decode((byte[][]) table.get(23));
            writablePaths = values;
        } catch (UnsupportedEncodingException e) {
            Logger.error("RSU", "Error PTSNBW !", e);
        }
        try {
            String[] values = new String[1];
            values[0] = CipheringUtil.decode((byte[][]) FenvaRex.entries.get(39));
            primaryManagerApp = values;
        } catch (UnsupportedEncodingException e) {
            Logger.error("RSU", "Error PTSNBR !", e);
        }
        try {
            String[] values = new String[5];
            SparseArray table = FenvaRex.entries;
            values[0] = CipheringUtil.decode((byte[][]) table.get(53));
            values[1] = CipheringUtil.decode((byte[][]) table.get(54));
            values[2] = CipheringUtil.decode((byte[][]) table.get(40));
            values[3] = CipheringUtil.decode((byte[][]) table.get(39));
            values[4] = CipheringUtil.decode((byte[][]) table.get(55));
            rootManagerApps = values;
        } catch (UnsupportedEncodingException e) {
            Logger.error("RSU", "Error PTSNBWV !", e);
        }
        // Starts null, so a failed decode below sets knownRootApps to null instead of keeping an
        // older array.
        String[] rootApps = null;
        try {
            String[] values = new String[8];
            SparseArray table = ResourceTables.lowIdTable;
            values[0] = CipheringUtil.decode((byte[][]) table.get(1));
            values[1] = CipheringUtil.decode((byte[][]) table.get(2));
            values[2] = CipheringUtil.decode((byte[][]) table.get(3));
            values[3] = CipheringUtil.decode((byte[][]) table.get(4));
            values[4] = CipheringUtil.decode((byte[][]) table.get(5));
            values[5] = CipheringUtil.decode((byte[][]) table.get(6));
            values[6] = CipheringUtil.decode((byte[][]) table.get(7));
            values[7] = CipheringUtil.decode((byte[][]) table.get(8));
            rootApps = values;
        } catch (UnsupportedEncodingException e) {
            Logger.error("APP", "getKnownRootAppsPackages Error!", e);
        }
        knownRootApps = rootApps;
        String[] dangerousApps = null;
        try {
            String[] values = new String[16];
            // Keys 9 to 24 here index midIdTable, which is separate from FenvaRex.entries, so they
            // don't refer to the entries with the same numbers used above.
            SparseArray table = ResourceTables.midIdTable;
            values[0] = CipheringUtil.decode((byte[][]) table.get(9));
            values[1] = CipheringUtil.decode((byte[][]) table.get(10));
            values[2] = CipheringUtil.decode((byte[][]) table.get(11));
            values[3] = CipheringUtil.decode((byte[][]) table.get(12));
            values[4] = CipheringUtil.decode((byte[][]) table.get(13));
            values[5] = CipheringUtil.decode((byte[][]) table.get(14));
            values[6] = CipheringUtil.decode((byte[][]) table.get(15));
            values[7] = CipheringUtil.decode((byte[][]) table.get(16));
            values[8] = CipheringUtil.decode((byte[][]) table.get(17));
            values[9] = CipheringUtil.decode((byte[][]) table.get(18));
            values[10] = CipheringUtil.decode((byte[][]) table.get(19));
            values[11] = CipheringUtil.decode((byte[][]) table.get(20));
            values[12] = CipheringUtil.decode((byte[][]) table.get(21));
            values[13] = CipheringUtil.decode((byte[][]) table.get(22));
            values[14] = CipheringUtil.decode((byte[][]) table.get(23));
            values[15] = CipheringUtil.decode((byte[][]) table.get(24));
            dangerousApps = values;
        } catch (UnsupportedEncodingException e) {
            Logger.error("APP", "getKnownDangerousAppsPackages Error!", e);
        }
        knownDangerousApps = dangerousApps;
        String[] cloakingPackages = null;
        try {
            String[] values = new String[10];
            SparseArray table = ResourceTables.highIdTable;
            values[0] = CipheringUtil.decode((byte[][]) table.get(25));
            values[1] = CipheringUtil.decode((byte[][]) table.get(26));
            values[2] = CipheringUtil.decode((byte[][]) table.get(27));
            values[3] = CipheringUtil.decode((byte[][]) table.get(28));
            values[4] = CipheringUtil.decode((byte[][]) table.get(29));
            values[5] = CipheringUtil.decode((byte[][]) table.get(30));
            values[6] = CipheringUtil.decode((byte[][]) table.get(31));
            values[7] = CipheringUtil.decode((byte[][]) table.get(32));
            values[8] = CipheringUtil.decode((byte[][]) table.get(33));
            values[9] = CipheringUtil.decode((byte[][]) table.get(34));
            cloakingPackages = values;
        } catch (UnsupportedEncodingException e) {
            Logger.error("APP", "getKnownRootCloakingPackages Error!", e);
        }
        rootCloakingPackages = cloakingPackages;
    }

    /**
     * The value of i selects the test. 0 flags paths that can be written, 1 flags paths that can
     * be read, and any other value flags nothing and returns false. The loop doesn't stop at the
     * first hit, so every matching path is logged, and null entries are skipped. For example, i=1
     * with one readable path and one missing path logs once and returns true.
     */
    public static boolean checkPaths(int i, String[] paths) {
        if (paths != null) {
            boolean found = false;
            for (String path : paths) {
                if (path != null) {
                    File file = new File(path);
                    if (i == 0) {
                        if (file.canWrite()) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("checkForWritableReadablePaths : ");
                            sb.append(path);
                            sb.append(" Can be Write");
                            Logger.warn("RSU", sb.toString());
                            found = true;
                        }
                    } else if (i == 1 && file.canRead()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("checkForWritableReadablePaths : ");
                        sb.append(path);
                        sb.append(" Can be Read");
                        Logger.warn("RSU", sb.toString());
                        found = true;
                    }
                }
            }
            return found;
        }
        // A null array counts as no finding.
        Logger.warn("RSU", "checkForWritableReadablePaths is null !");
        return false;
    }

    /**
     * Checks each directory in binaryPaths for a file called name. It logs every directory where
     * the file exists and returns true if any did.
     */
    public static boolean detectBinary(String name) {
        boolean found = false;
        // Retries the load when the class-load attempt left binaryPaths null. A second failure
        // leaves it null, and the else branch below reports that.
        if (binaryPaths == null) {
            loadStrings();
        }
        String[] paths = binaryPaths;
        if (paths != null) {
            for (String dir : paths) {
                // File(parent, child) resolves name against the directory, so an entry works with
                // or without a trailing separator.
                File file = new File(dir, name);
                if (file.exists()) {
                    Logger.error("RSU", dir + name + " binary detected!");
                    found = true;
                }
            }
        } else {
            Logger.warn("RSU", "SP is null !");
        }
        return found;
    }

    /**
     * Decodes two method names from entries 56 and 57. It calls the first, with no arguments, on
     * the Context, then calls the second on the result once per package. A package counts as found
     * when that call returns without throwing. The loop doesn't stop early, so every such package
     * is logged.
     */
    public static boolean detectRootManagers(Context context, String[] packages) {
        if (packages == null) {
            Logger.error("RSU", " packages == null");
            return false;
        }
        boolean found = false;
        try {
            // Both method names are looked up by reflection from the encoded table.
            Class<?> cls = context.getClass();
            SparseArray table = FenvaRex.entries;
            String getterName = CipheringUtil.decode((byte[][]) table.get(56));
            String lookupName = CipheringUtil.decode((byte[][]) table.get(57));
            if (getterName == null || lookupName == null) {
                // A name that decodes to nothing names no method: the same as a failed lookup.
                throw new NoSuchMethodException("method name not decoded");
            }
            Method method = cls.getMethod(getterName, new Class[0]);
            Object target = method.invoke(context, new Object[0]);
            // The lookup is matched by name and a (String, int) signature, which fits the name and
            // the 0 that invokeWithArg passes.
            Method lookupMethod = target.getClass().getMethod(lookupName, new Class[]{String.class, Integer.TYPE});
            for (String packageName : packages) {
                try {
                    invokeWithArg(lookupMethod, target, packageName);
                    Logger.error("RSU", " ROOT management app detected! : " + Preconditions.toPlainString(packageName));
                    found = true;
                } catch (InvocationTargetException | IllegalAccessException ignored) {
                    // The lookup fails for packages that are not installed.
                }
            }
        } catch (UnsupportedEncodingException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // Exceptions reach this catch only from steps before the loop, so found is still false
            // here.
            Logger.error("RSU", "Error!", e);
            return found;
        }
        return found;
    }

    static {
        // Runs once when the class is initialised, so each array is set, or left null after a
        // decode failure, before any check reads it.
        loadStrings();
    }
}
