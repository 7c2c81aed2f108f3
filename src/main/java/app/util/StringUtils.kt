package app.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import java.text.Normalizer
import java.util.regex.Pattern

/** The app's string helpers: emptiness and equality checks, joining, escaping for SQL LIKE. */
object StringUtils {

    /** Escape character put before a LIKE wildcard; the queries name it in their ESCAPE clause. */
    private const val LIKE_ESCAPE = "\u00a7"

    private val COMBINING_MARKS: Pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")

    /** The pattern of the combining marks that the normalizing helpers strip from a text. */
    @JvmField
    val PATTERN: Pattern = COMBINING_MARKS

    private const val ALL_PATTERN_FLAGS = Pattern.UNIX_LINES or Pattern.CASE_INSENSITIVE or Pattern.COMMENTS or
        Pattern.MULTILINE or Pattern.LITERAL or Pattern.DOTALL or Pattern.UNICODE_CASE or Pattern.CANON_EQ or
        Pattern.UNICODE_CHARACTER_CLASS

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.length == 0

    @JvmStatic
    fun isNullOrEmpty(text: CharSequence?): Boolean = isEmpty(text)

    @JvmStatic
    fun isEmptyOrNull(text: CharSequence?): Boolean = isEmpty(text)

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !isEmpty(text)

    @JvmStatic
    fun isNotNullOrEmpty(text: CharSequence?): Boolean = !isEmpty(text)

    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()

    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = !isBlank(text)

    /** A value is valid when it holds something other than blanks. */
    @JvmStatic
    fun isValid(text: CharSequence?): Boolean = !isBlank(text)

    @JvmStatic
    fun isEqual(first: CharSequence?, second: CharSequence?): Boolean = TextUtils.equals(first, second)

    @JvmStatic
    fun areEqual(first: CharSequence?, second: CharSequence?): Boolean = TextUtils.equals(first, second)

    /** True when both numbers are given and name the same phone number. */
    @JvmStatic
    fun isSameNumber(first: String?, second: String?): Boolean =
        first != null && second != null && PhoneNumberUtils.compare(first, second)

    @JvmStatic
    fun isNumeric(text: CharSequence?): Boolean = !isEmpty(text) && text!!.all { Character.isDigit(it) }

    /** The digits of the text, in order, as one string ("4.2.6" gives "426"). */
    @JvmStatic
    fun extractDigits(text: String?): String? = text?.filter { Character.isDigit(it) }

    @JvmStatic
    fun trim(text: CharSequence?): CharSequence? = text?.trim()

    /** The text without accents, so "Élodie" becomes "Elodie". */
    @JvmStatic
    fun normalize(text: String?): String? {
        if (text == null) {
            return null
        }
        return COMBINING_MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("")
    }

    /** The term the normalized names are searched with: the text without accents. */
    @JvmStatic
    fun toSearchTerm(text: String): String = normalize(text)!!

    /** Size of the text in bytes once encoded as UTF-8. */
    @JvmStatic
    fun getByteCount(text: String?): Int = text?.toByteArray(Charsets.UTF_8)?.size ?: 0

    @JvmStatic
    fun getByteSize(text: String?): Int = getByteCount(text)

    @JvmStatic
    fun getByteLength(text: String?): Int = getByteCount(text)

    @JvmStatic
    fun getTextSize(text: String?): Int = getByteCount(text)

    /** The format string filled with the arguments, in the default locale. */
    @JvmStatic
    fun format(format: String, vararg args: Any?): String = String.format(format, *args)

    @JvmStatic
    fun contains(text: CharSequence?, part: CharSequence, ignoreCase: Boolean): Boolean =
        text != null && text.contains(part, ignoreCase)

    /** The text before the first delimiter, or the whole text when there is none. */
    @JvmStatic
    fun substringBefore(text: String, delimiter: Char): String = text.substringBefore(delimiter)

    @JvmStatic
    fun removePrefix(prefix: String, text: String): String = text.removePrefix(prefix)

    /** first + separator + second, e.g. ("de Vries", ";", "Ann") gives "de Vries;Ann". */
    @JvmStatic
    fun joinWithSeparator(first: String?, separator: String, second: String?): String = concat(first, separator, second)

    /** The digits of a version text, e.g. "4.2.6" gives "426". */
    @JvmStatic
    fun normalizeNumber(text: String?): String? = extractDigits(text)

    /** Puts the parts together in order, as string concatenation does. */
    @JvmStatic
    fun concat(vararg parts: Any?): String {
        val sb = StringBuilder()
        for (part in parts) {
            sb.append(part)
        }
        return sb.toString()
    }

    @JvmStatic
    fun concatStrings(vararg parts: Any?): String = concat(*parts)

    @JvmStatic
    fun join(vararg parts: Any?): String = concat(*parts)

    @JvmStatic
    fun withSuffix(text: String?, suffix: String): String = concat(text, suffix)

    @JvmStatic
    fun appendSuffix(text: String?, suffix: String): String = concat(text, suffix)

    /** prefix + text + suffix, e.g. surround(';', "L", name) gives "Lname;". */
    @JvmStatic
    fun surround(suffix: Char, prefix: String, text: String): String = concat(prefix, text, suffix)

    @JvmStatic
    fun startsWith(text: CharSequence, c: Char): Boolean = text.length > 0 && text[0] == c

    @JvmStatic
    fun split(text: String, vararg delimiters: String): List<String> = text.split(*delimiters)

    /** Puts the escape character before each occurrence of the LIKE wildcard. */
    @JvmStatic
    fun escape(text: String, wildcard: String): String = text.replace(wildcard, LIKE_ESCAPE + wildcard)

    @JvmStatic
    fun escapeLikeWildcard(text: String, wildcard: String): String = escape(text, wildcard)

    @JvmStatic
    fun escapeWildcard(text: String, wildcard: String): String = escape(text, wildcard)

    /** A builder for a statement, started with its first part. */
    @JvmStatic
    fun newQueryBuilder(db: Any?, start: String): StringBuilder = StringBuilder(start)

    /** Rejects flag bits that Pattern does not know. */
    @JvmStatic
    fun checkFlags(flags: Int) {
        if (flags and ALL_PATTERN_FLAGS.inv() != 0) {
            throw IllegalArgumentException("Unknown flag 0x" + Integer.toHexString(flags))
        }
    }

    /** The user's default shared preferences. */
    @JvmStatic
    fun getUserSharedPreference(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /** The text ending with the suffix: the suffix is added once when the text lacks it (null stays null). */
    @JvmStatic
    fun terminateWith(text: String?, suffix: String): String? =
        if (text == null || text.endsWith(suffix)) text else text + suffix
}
