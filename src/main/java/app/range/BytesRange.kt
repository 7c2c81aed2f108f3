/*
 * Value type for a start/end pair, with equality, hashing and start-end printing.
 */
package app.range

import app.contacts4.ContactHelper
import java.util.regex.Pattern

class BytesRange(
    val start: Int,
    val end: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (BytesRange::class.java != other?.javaClass) {
            return false
        }
        other as BytesRange
        return start == other.start && end == other.end
    }

    /**
     * Combines both fields, so 1-2 hashes to 33 and 2-1 to 63.
     */
    override fun hashCode() = start * 31 + end

    override fun toString() = String.format(
        null,
        "%s-%s",
        ContactHelper.formatIntOrEmpty(start),
        ContactHelper.formatIntOrEmpty(end)
    )

    /**
     * The pattern splits on hyphen, slash or space, so "bytes 0-99/200" yields bytes, 0, 99 and
     * 200.
     */
    companion object {
        /** Splits a Content-Range header value into its unit, first, last and total parts. */
        val headerParsingRegEx: Pattern by lazy { Pattern.compile("[-/ ]") }
    }

}
