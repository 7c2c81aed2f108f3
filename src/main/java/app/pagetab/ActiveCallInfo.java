package app.pagetab;

/**
 * Page described by an index and two optional keys.
 * Compares as 0 only when all three parts are equal, otherwise as -1.
 */
public final class ActiveCallInfo implements Comparable {

    public String name;
    public String key;
    public final int index;

    public ActiveCallInfo(int index) {
        this.index = index;
    }

    /** The page type (the tab kind) the info was made for. */
    public int getType() {
        return index;
    }

    @Override
    public final int compareTo(Object obj) {
        int compareInt;
        int compareString1;
        int compareString2;

        // Throws ClassCastException for any argument that is not an ActiveCallInfo.
        ActiveCallInfo s = (ActiveCallInfo) obj;
        compareInt = (index == s.index) ? 1 : 0;
        compareString1 = (name == null) ? ((s.name == null) ? 1 : 0) : ((name.equals(s.name)) ? 1 : 0);
        compareString2 = (key == null) ? ((s.key == null) ? 1 : 0) : ((key.equals(s.key)) ? 1 : 0);

        // Any mismatch gives -1. A null name or key matches only another null.
        if (compareInt == 0 || compareString1 == 0 || compareString2 == 0) return -1;
        return 0;
    }
}
