package strings;

/**
 * Cuts a fixed number of characters off both ends of a string (the quote or marker pair that
 * StringUtil finds around a URL or a normalised text).
 */
public final class Substrings {

    private Substrings() {
    }

    /** Returns s without its first head and its last tail characters. */
    public static String strip(int head, int tail, String s) {
        return s.substring(head, s.length() - tail);
    }
}
