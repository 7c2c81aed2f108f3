/*
 * Static text helpers: blank and empty checks, trimmed and null-aware comparison, splitting of
 * arrays and strings, accent removal, e-mail and web URL checks, and extraction of a single domain
 * from free text. Most methods accept null and answer with null, false or the input unchanged
 * instead of throwing. normalize and the three escape methods pass straight through to
 * app.util.StringUtils.
 */
package app.media;

import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.util.Size;

import com.dormeren.smartms.lib.logger.Logger;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import strings.Substrings;

public abstract class StringUtil {

    /**
     * Built around Android's domain-name pattern; extractUrl uses it both to find candidates and
     * to recheck each one in lower case.
     */
    public static final Pattern DOMAIN_PATTERN = Pattern.compile("" + Patterns.DOMAIN_NAME + "");
    /**
     * After NFD decomposition, an accented letter becomes its base letter plus combining marks;
     * this pattern matches runs of those marks so removeAccents can delete them, turning é into e.
     */
    public static final Pattern COMBINING_MARKS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    public static String sizeToString(Size itemSize) {
        if (itemSize == null) {
            return null;
        }
        // A width of 1920 and a height of 1080 give "1920x1080".
        return itemSize.getWidth() + "x" + itemSize.getHeight();
    }

    /**
     * Null or empty input gives an empty string, not null.
     */
    public static String expandCaseVariants(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // Walks by code point, not by char, so a surrogate pair stays one letter;
        // offsetByCodePoints turns the code-point index into a char index.
        int count = text.codePointCount(0, text.length());

        for (int i = 0; i < count; i++) {
            int codePoint = text.codePointAt(text.offsetByCodePoints(0, i));

            String curLetter = new String(Character.toChars(codePoint));

            sb.append("");

            if (curLetter.matches("")) {
                sb.append("");
            } else if (curLetter.matches("")) {
                sb.append("");
            } else if (curLetter.matches("")) {
                sb.append("");
            } else if (curLetter.matches("")) {
                sb.append("");
            } else if (curLetter.matches("")) {
                sb.append("");
            } else if (curLetter.matches("")) {
                sb.append("");
            } else if (curLetter.matches("")) {
                sb.append("");
            } else if (curLetter.matches("")) {
                sb.append("");
            } else if (curLetter.matches("")) {
                sb.append("");
            } else if (curLetter.matches("")) {
                sb.append("");
            } else {
                // A letter that no special case matches adds its lower-case form and then its
                // upper-case form, so b adds bB, using the device's default locale.
                sb.append(curLetter.toLowerCase(Locale.getDefault()));
                sb.append(curLetter.toUpperCase(Locale.getDefault()));
            }
            sb.append("");
        }

        return sb.toString();
    }

    public static String prefixMatches(String input, String regex) {

        // Blank input, null included, is returned as is without running the regex.
        if (isBlank(input)) {
            return input;
        }

        return input.replaceAll(regex, "".concat(regex));
    }

    /**
     * Returns null for n of zero or less; an empty array gives an empty list, unlike
     * splitIntoChunks, which gives null.
     */
    public static ArrayList<Object[]> partition(int n, Object[] array) {

        if (n <= 0) {
            return null;
        }

        ArrayList<Object[]> result = new ArrayList<>();

        int size = array.length;
        // The first slice ends at n or at the array end, whichever comes first; with 5 elements
        // and n of 2 the slices are [0,2), [2,4) and [4,5).
        int to = n < size ? n : size;
        for (int idx = 0; idx < size; ) {
            Object[] month = Arrays.copyOfRange(array, idx, to);
            idx = to;
            to = idx + n;
            if (to > size) {
                to = size;
            }
            result.add(month);
        }

        return result;
    }

    public static boolean isEmpty(CharSequence charSequence) {
        return TextUtils.isEmpty(charSequence);
    }

    public static boolean isBlank(CharSequence charSequence) {
        // trim removes spaces and control characters at both ends, so "  " counts as blank, as
        // does null.
        return charSequence == null || TextUtils.isEmpty(charSequence.toString().trim());
    }

    public static boolean equalsTrimmed(CharSequence charSequence1, CharSequence charSequence2) {
        // Exactly one null gives false; two nulls give true; otherwise the trimmed texts are
        // compared, so " a" equals "a ".
        if ((charSequence1 == null) ^ (charSequence2 == null)) return false;
        if (charSequence1 == null) return true;
        return charSequence1.toString().trim().equals(charSequence2.toString().trim());
    }


    /**
     * Called with no arguments, it returns false.
     */
    public static boolean anyBlank(CharSequence... charSequences) {
        for (CharSequence sequence : charSequences) {
            if (isBlank(sequence)) return true;
        }
        return false;
    }

    public static String extractUrl(String text) {
        Logger.d(Pair.create("StringUtil", "extractUdp"), "MY_BUSINESS", "text = " + text);
        // Blank text and texts shorter than two characters give null.
        if (isBlank(text)) return null;
        if (text.length() < 2) return null;

        String trimmedText = text.trim();
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(trimmedText);

        if (matcher.matches()) {
            Logger.d(Pair.create("StringUtil", "extractUdp"), "MY_BUSINESS", "is Email Address");
            return null;
        }

        // Text that is already a full web URL as a whole gives null; only text that contains a
        // domain inside it is searched.
        if (isValidUrl(text)) {
            Logger.d(Pair.create("StringUtil", "extractUdp"), "MY_BUSINESS", "is valid url");
            return null;
        }

        Pattern urlPattern = DOMAIN_PATTERN;
        Matcher urlMatcher = urlPattern.matcher(text);


        String extractedWebUrl = null;
        // The first candidate whose lower-cased form fully matches DOMAIN_PATTERN is kept, and a
        // failing candidate lets the next one be tried. Once one is kept, any further match
        // returns null, so text naming two domains yields none.
        while (urlMatcher.find()) {
            if (StringUtil.isBlank(extractedWebUrl)) {
                String urlStr = urlMatcher.group();
                if (urlStr.startsWith("") && urlStr.endsWith("")) {
                    urlStr = Substrings.strip(1, 1, urlStr);
                }

                Logger.d(Pair.create("StringUtil", "extractUdp"), "MY_BUSINESS", "urlStr = " + urlStr);

                if (urlPattern.matcher(urlStr.toLowerCase(Locale.getDefault())).matches()) {
                    extractedWebUrl = urlStr;
                }
            } else {
                return null;
            }
        }

        return extractedWebUrl;
    }


    /**
     * Returns null for blank text. The separator is a regex, and String.split drops trailing empty
     * parts, so "a,b,," split on "," gives [a, b]; the list is a mutable copy.
     */
    public static ArrayList<String> splitToList(String text, String separator) {
        if (isBlank(text)) {
            return null;
        }

        return new ArrayList<>(Arrays.asList(text.split(separator)));
    }

    /**
     * Null gives false but the empty string gives true, since the loop never runs;
     * Character.isDigit also accepts digits from non-Latin scripts.
     */
    public static boolean isNumeric(String s) {
        if (s == null) {
            return false;
        }

        int sz = s.length();
        for (int i = 0; i < sz; i++) {
            if (Character.isDigit(s.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    /** Whether the text is an e-mail address (android.util.Patterns.EMAIL_ADDRESS); null is not. */
    public static boolean isValidEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isValidUrl(String text) {
        // Lower-cases with the default locale before matching Patterns.WEB_URL; the text must not
        // be null.
        return Patterns.WEB_URL.matcher(text.toLowerCase(Locale.getDefault())).matches();
    }

    public static String removeAccents(String text) {
        // Null in, null out; otherwise the text is decomposed with NFD and its combining marks are
        // removed.
        if (text == null) {
            return null;
        }
        String normalizedText = Normalizer.normalize(text, Normalizer.Form.NFD);
        return COMBINING_MARKS.matcher(normalizedText).replaceAll("");
    }

    public static String normalizeText(String jsonString) {
        // Blank input, null included, is returned unchanged.
        if (isBlank(jsonString)) {
            return jsonString;
        }
        String result = jsonString.replaceAll("", " ").replace("", "").trim().replaceAll("", " ");
        return result.startsWith("") && result.endsWith("") ? Substrings.strip(1, 1, result) : result;
    }

    // The forms that callers use, joined to app.util.StringUtils where the logic stands.

    /** The text without accents (see app.util.StringUtils.normalize). */
    public static String normalize(String text) {
        return app.util.StringUtils.normalize(text);
    }

    /** Puts the LIKE escape character before each occurrence of the wildcard. */
    public static String escape(String text, String wildcard) {
        return app.util.StringUtils.escape(text, wildcard);
    }

    /**
     * Same delegation as escape, so all three escape methods give identical results.
     */
    public static String escapeWildcard(String text, String wildcard) {
        return app.util.StringUtils.escape(text, wildcard);
    }

    public static String escapeLikeChar(String text, String wildcard) {
        return app.util.StringUtils.escape(text, wildcard);
    }

    public static boolean areEqual(CharSequence first, CharSequence second) {
        // TextUtils.equals treats two nulls as equal and otherwise compares content.
        return TextUtils.equals(first, second);
    }

    /** Whether one of the texts is null or empty. */
    public static boolean isAnyEmpty(CharSequence... charSequences) {
        for (CharSequence sequence : charSequences) {
            if (isEmpty(sequence)) return true;
        }
        return false;
    }

    /**
     * The items split into consecutive arrays of at most chunkSize (the last one shorter), in order;
     * null for null or empty input.
     */
    public static ArrayList<String[]> splitIntoChunks(int chunkSize, String[] items) {
        if (items == null || items.length == 0) {
            return null;
        }
        ArrayList<String[]> chunks = new ArrayList<>();
        // For example, five items with chunkSize 2 give chunks of 2, 2 and 1 items.
        for (int start = 0; start < items.length; start += chunkSize) {
            chunks.add(Arrays.copyOfRange(items, start, Math.min(items.length, start + chunkSize)));
        }
        return chunks;
    }
}
