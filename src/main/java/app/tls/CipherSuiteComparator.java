/*
 * Orders cipher suite name strings character by character from index 4 onward, then by length, so
 * names that differ only in their first four characters compare as equal.
 */
package app.tls;

import java.util.Comparator;

public final class CipherSuiteComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        String str = (String) obj;
        String str2 = (String) obj2;
        int min = Math.min(str.length(), str2.length());
        // The first four characters (the protocol prefix) are ignored.
        for (int i = 4; i < min; i++) {
            char charAt = str.charAt(i);
            char charAt2 = str2.charAt(i);
            if (charAt != charAt2) {
                return charAt < charAt2 ? -1 : 1;
            }
        }
        int length = str.length();
        int length2 = str2.length();
        if (length == length2) {
            return 0;
        }
        // When the shorter name matches the longer one from index 4 up to its end, it sorts first;
        // for example, lengths 10 and 12 give -1.
        return length < length2 ? -1 : 1;
    }
}
