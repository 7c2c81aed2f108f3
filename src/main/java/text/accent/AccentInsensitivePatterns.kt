/*
 * Builds accent-insensitive match patterns from search text by swapping each character for a
 * bracketed class of its accented variants. ACCENT_GROUPS pairs a regex, which recognises any one
 * member of a group, with the raw character list that becomes the output class.
 * toAccentInsensitiveQuery splits the text into space-separated terms and joins the per-term
 * output of toAccentClasses with "*[ ]". escapeLikeWildcards is separate and passes '_' and '%'
 * through StringUtil.prefixMatches. The table is built once when the object initialises and is
 * only read afterwards.
 */
package text.accent

import app.media.StringUtil
import java.util.Locale

object AccentInsensitivePatterns {

    // Compiled character expression regexes
    val ACCENT_GROUPS: HashMap<Regex, String> =
    hashMapOf(
                accentGroup(
                    "aA\u00C0-\u00C5\u00E0-\u00E5\u0100-\u0105" + "\u01CD\u01CE\u01DE-\u01E1\u01FA-\u01FB\u0200-\u0203" + "\u0226\u0227\u023A\u0250-\u0252\u1E00\u1E01\u1E9A\u1EA0-\u1EB7" + "\u00E6\u00C6"
                ),
                accentGroup("bB\u00DF\u0180-\u0185\u0243\u0253\u1E02-\u1E07"),
                accentGroup("cC\u00E7\u00C7\u0106-\u010D\u0186-\u0188\u023B\u023C\u0254\u1E08\u1E09"),
                accentGroup("dD\u00D0\u00F0\u010E-\u0111\u0189-\u018D\u0221\u0256\u0257\u1E0A-\u1E13"),
                accentGroup(
                    "eE\u00C8-\u00CB\u00E8-\u00EB\u0112-\u011B\u018E-\u0190\u01DD" + "\u0204-\u0207\u0228\u0229\u0246\u0247\u0258-\u025E\u1E14-\u1E1D" + "\u1EB8-\u1EC7" + "\u00E6\u0153\u00C6\u0152"
                ),
                accentGroup("fF\u0191\u0192\u1E1E\u1E1F"),
                accentGroup("gG\u011C-\u0123\u0193\u01E4-\u01E7\u01F4\u01F5\u1E20\u1E21"),
                accentGroup("hH\u0124-\u0127\u0195\u01F6\u021E\u021F\u1E22-\u1E2B\u1E96"),
                accentGroup(
                    "iI\u00CC-\u00CF\u00EC-\u00EF\u0128-\u0131\u0196\u0197\u01CF\u01D0" + "\u0208-\u020B\u0268\u026A\u1E2C-\u1E2F\u1EC8-\u1ECB"
                ),
                accentGroup("jJ\u0134\u0135\u01F0\u0237\u0248\u0249\u025F"),
                accentGroup("kK\u0136-\u0138\u0198\u0199\u01E8\u01E9\u1E30-\u1E35"),
                accentGroup("lL\u0139-\u0142\u019A\u0234\u023D\u026B-\u026D\u1E36-\u1E3D"),
                accentGroup("mM\u019C\u026F-\u0271\u1E3E-\u1E43"),
                accentGroup(
                    "nN\u00D1\u00F1\u0143-\u014B\u019D\u019E\u01F8\u01F9\u0220\u0235\u0272-\u0274\u1E44-\u1E4B" + "\uA791\uA7A5\u1D70\u1D87\uA790\uA7A4"
                ),
                accentGroup(
                    "oO\u00D2-\u00D6\u00D8\u00F2-\u00F6\u00F8\u014C-\u0151\u019F-\u01A1" + "\u01D1\u01D2\u01EA-\u01ED\u01FE\u01FF\u020C-\u020F\u022A-\u0231" + "\u1E4C-\u1E53\u1ECC-\u1EE3\u0153\u0152"
                ),
                accentGroup("pP\u01A4\u01A5\u1E54-\u1E57"),
                accentGroup("rR\u0154-\u0159\u01A6\u0210-\u0213\u024C\u024D\u1E58-\u1E5F"),
                accentGroup("sS\u015A-\u0161\u01A7\u01A8\u0218\u0219\u023F\u1E60-\u1E69"),
                accentGroup("tT\u0162-\u0167\u01AB-\u01AE\u021A\u021B\u023E\u1E6A-\u1E71\u1E97"),
                accentGroup(
                    "uU\u00D9-\u00DC\u00F9-\u00FC\u0168-\u0173\u01AF-\u01B1" + "\u01D3-\u01DC\u0214-\u0217\u0244\u1E72-\u1E7B\u1EE4-\u1EF1"
                ),
                accentGroup("vV\u01B2\u0245\u1E7C-\u1E7F"),
                accentGroup("wW\u0174\u0175\u1E80-\u1E89\u1E98"),
                accentGroup("xX\u1E8A-\u1E8D"),
                accentGroup(
                    "yY\u00DD\u00FD\u00FF\u0176-\u0178\u0194\u01B3\u01B4" + "\u0232\u0233\u024E\u024F\u1E8E\u1E8F\u1EF2-\u1EF9\u1EFE\u1EFF\u1E99"
                ),
                accentGroup("zZ\u0179-\u017E\u01B5\u01B6\u0240\u1E90-\u1E95\u0225\u2C6C\u1D8E\u1D76\u0290\u0291\u0224\u2C6B\u2C7F"),
                accentGroup("\u03B1\u0391\u0386\u0391\u03AC\u03B1\u1F00-\u1F0F\u1F70\u1F71\u1F80-\u1F8F\u1FB0-\u1FB4\u1FB6-\u1FBC"),
                accentGroup("\u03B5\u0395\u0388\u0395\u03AD\u03B5\u1F10-\u1F15\u1F18-\u1F1D\u1F72\u1F73\u1FC8\u1FC9"),
                accentGroup(
                    "\u03B7\u0397\u0389\u0397\u03AE\u03B7\u1F20-\u1F2F\u1F74\u1F75\u1F90-\u1F9F\u1F20-\u1F2F\u1F74\u1F75\u1F90-\u1F9F\u1FC2" + "\u1FC3\u1FC4\u1FC6\u1FC7\u1FCA\u1FCB\u1FCC"
                ),
                accentGroup("\u03B9\u0399\u038A\u0390\u0399\u03AA\u03AF\u03B9\u03CA\u1F30-\u1F3F\u1F76\u1F77\u1FD0-\u1FD3\u1FD6-\u1FDB"),
                accentGroup("\u03BF\u039F\u038C\u039F\u03BF\u03CC\u1F40-\u1F45\u1F48-\u1F4D\u1F78\u1F79\u1FF8\u1FF9"),
                accentGroup("\u03C3\u03A3\u03A3\u03C2\u03C3"),
                accentGroup("\u03C2\u03A3\u03A3\u03C2\u03C3"),
                accentGroup(
                    "\u03C5\u03A5\u038E\u03A5\u03AB\u03C5\u03CB\u03CD\u1F50-\u1F57\u1F59\u1F5B\u1F5D\u1F5F\u1F7A\u1F7B" + "\u1FE0-\u1FE3\u1FE6-\u1FEB"
                ),
                accentGroup(
                    "\u03C9\u03A9\u038F\u03A9\u03C9\u03CE\u1F60-\u1F6F\u1F7C\u1F7D\u1FA0-\u1FAF\u1FF2-\u1FF4\u1FF6" + "\u1FF7\u1FFA-\u1FFC"
                )
    )


    fun accentGroup(chars: String): Pair<Regex, String> {
        return Regex("[" + chars + "]") to  chars
    }

    /**
     * Turns each code point into a bracketed class ('^' and ']' stand alone), so "ab" yields one
     * class for a-variants then one for b-variants. Returns null for null or empty input.
     */
    fun toAccentClasses(input: String?): String? {
        // Null and empty both give null, unlike toAccentInsensitiveQuery, which returns empty
        // input unchanged.
        if ((input == null) || (input.isEmpty())) {
            return null
        }
        val len = input.length
        val accented = StringBuilder()
        var i = 0
        var offset = 0
        // i counts code points while offset counts chars, so a supplementary character is read
        // whole by codePointAt and offset moves past both of its surrogates at the end of the
        // step.
        val codePointCount = input.codePointCount(0, len)
        while (i < codePointCount) {
            val codePoint = input.codePointAt(offset)
            val matcher = StringUtil.COMBINING_MARKS
            val lowerChar = String(
                Character.toChars(
                    codePoint
                )
            )
            val chars = lowerChar
                .lowercase(Locale.getDefault())
            val cls = ACCENT_GROUPS.entries.firstOrNull { it.key.matches(chars) }?.value
                ?: (chars.lowercase(Locale.getDefault()) + chars.uppercase(Locale.getDefault()))
            // The patterns are SQLite GLOB: a leading '^' would negate the class and a leading ']'
            // is a member, so "[^^]" and "[]]]" miss; outside a class both stand for themselves.
            if (cls.startsWith("^") || cls.startsWith("]")) accented.append(chars) else accented.append("[").append(cls).append("]")
            offset += Character.charCount(codePoint)
            i++
        }
        return accented.toString()
    }

    /**
     * @param s Input string.
     * @return Returns the input string with special accent characters replaced by accent character sets
     */
    fun toAccentInsensitiveQuery(s: String?): String? {
        var input = s
        // Null or empty input is returned unchanged, so callers may get null or "".
        if ((input == null) || (input.isEmpty())) {
            return input
        }

        input = input.trim()
        // Only the space character splits, so tabs and other whitespace stay inside a term.
        val split = input.split(" ")
        if (split.isEmpty()) {
            return null
        }
        // A single term is returned as classes with no separator.
        if (split.size == 1) {
            return toAccentClasses(split.get(0))
        }
        // Repeated spaces leave empty pieces: "a  b" splits into "a", "" and "b", and the empty
        // piece is dropped before any classes are built.
        val trimmed = ArrayList<String>()
        for (eachSplit in split) {
            trimmed.add(eachSplit.trim())
        }
        val filtered = ArrayList<String>()
        for (eachTrimmed in trimmed) {
            if (eachTrimmed.length > 0) {
                filtered.add(eachTrimmed)
            }
        }
        val accentInsensitives = StringBuilder()
        var i = 0
        // Every term except the last is followed by "*[ ]", which in GLOB is any run of characters
        // and then one literal space. "ca fe" therefore matches text with "ca", anything, a space,
        // then "fe", each letter widened to its class.
        for (term in filtered) {
            var lastTerm = false
            val i2 = i + 1
            // i is compared against filtered, not split, so the last non-empty term never gets the
            // separator.
            if (i == filtered.lastIndex) {
                lastTerm = true
            }
            if (lastTerm) {
                accentInsensitives.append(toAccentClasses(term))
            } else {
                accentInsensitives.append(toAccentClasses(term)).append("*[ ]")
            }
            i = i2
        }
        val string = accentInsensitives.toString()
        // Falls back to the trimmed input when the built pattern is blank.
        return if (StringUtil.isBlank(string)) input else string
    }

    /**
     * Runs StringUtil.prefixMatches for "_" and for "%" when either is present. Null or empty
     * input is returned unchanged.
     */
    fun escapeLikeWildcards(s: String?): String? {
        // Null or empty input is returned unchanged.
        if ((s == null) || (s.isEmpty())) {
            return s
        }
        var inputVar: String = s
        // The two wildcards are handled one after the other, so for "50%_off" the "%" pass runs on
        // the output of the "_" pass; contains is case-sensitive because ignoreCase is false.
        if (inputVar.contains("_", false)) {
            inputVar = StringUtil.prefixMatches(inputVar, "_")
        }
        if (inputVar.contains("%", false)) {
            inputVar = StringUtil.prefixMatches(inputVar, "%")
        }
        return inputVar
    }
}
