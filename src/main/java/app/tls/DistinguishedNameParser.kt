/*
 * Serves two unrelated jobs over one shared set of fields, and which job applies depends on the
 * constructor. In list mode, the ListUpdateCallback methods forward each update to target with
 * indices shifted by offset, the leading placeholder count. Inserts and removals at either edge
 * become placeholder-to-item or item-to-placeholder changes. In parsing mode, readKeyword,
 * readChar and readHexPair walk target as a CharArray of the DN, using position as the cursor and
 * offset as the length. They throw IllegalStateException when the DN ends early or holds a bad hex
 * digit.
 */
package app.tls

import androidx.recyclerview.widget.ListUpdateCallback
import paging.AttachmentTransferOperation
import paging.DoodleWidget
import paging.SettingAccessoriesFragment
import javax.security.auth.x500.X500Principal

class DistinguishedNameParser : ListUpdateCallback {
    /**
     * In list mode this is the destination list, whose placeholder counts cap how many removed
     * items may become placeholders; in parsing mode it is the DN string, used only in error
     * messages.
     */
    val dn: Any
    /**
     * In list mode, the leading placeholder count, which is added to every index passed on to
     * target.
     */
    var offset: Int
    /**
     * Receives forwarded updates in list mode; in parsing mode it must hold the DN characters as a
     * CharArray.
     */
    var target: Any? = null
    /**
     * Trailing placeholder count in list mode; cursor into target in parsing mode.
     */
    var position = 0
    /**
     * Current item count in list mode, updated after every insert and removal; first index of the
     * last keyword in parsing mode.
     */
    var start = 0

    // placeholder states: 1 = unchanged, 2 = items turned into placeholders, 3 = placeholders turned into items
    var end = 0
    /**
     * State of the trailing placeholders: once it is 2, inserts at the end stop consuming
     * placeholders, and once it is 3, removals at the end stop creating them.
     */
    var state = 0

    /**
     * Stores the DN in RFC 2253 form and its length; position starts at 0.
     */
    constructor(principal: X500Principal) {
        dn = principal.getName("RFC2253")
        offset = (dn as String).length
    }

    /**
     * Takes the placeholder counts and the item count from source; both edges start in state 1.
     */
    constructor(source: AttachmentTransferOperation, destination: AttachmentTransferOperation, callback: ListUpdateCallback) {
        dn = destination
        target = callback
        val sourceModel = source as SettingAccessoriesFragment
        offset = sourceModel.placeholdersBefore
        position = sourceModel.placeholdersAfter
        start = sourceModel.storageCount
        end = 1
        state = 1
    }

    /**
     * Moves never touch placeholders, so both indices only shift past the leading ones.
     */
    override fun onMoved(
        fromPosition: Int,
        toPosition: Int
    ) {
        (target as ListUpdateCallback).onMoved(fromPosition + offset, toPosition + offset)
    }

    override fun onInserted(
        index: Int,
        count: Int
    ) {
        val startingItemModel = start
        val activeItemModel = DoodleWidget.PLACEHOLDER_TO_ITEM
        when {
            // An append at the end first turns trailing placeholders into items. Example: with
            // start 10, offset 2 and position 5, inserting 7 at index 10 changes 5 placeholders at
            // 12, sets position to 0 and inserts the other 2 at 17.
            index >= startingItemModel && state != 2 -> {
                val removePos = Math.min(count, position)
                if (removePos > 0) {
                    state = 3
                    (target as ListUpdateCallback).onChanged(offset + index, removePos, activeItemModel)
                    position -= removePos
                }

                val updatePos = count - removePos
                if (updatePos > 0) {
                    (target as ListUpdateCallback).onInserted(index + removePos + offset, updatePos)
                }
            }
            // Inserts at the front reuse the leading placeholders nearest the items. Example: with
            // offset 3, inserting 5 at index 0 changes 3 placeholders at 0, sets offset to 0 and
            // inserts 2 at 0.
            index <= 0 && end != 2 -> {
                val removePrev = Math.min(count, offset)
                if (removePrev > 0) {
                    end = 3
                    (target as ListUpdateCallback).onChanged(-removePrev + offset, removePrev, activeItemModel)
                    offset -= removePrev
                }

                val updatePrev = count - removePrev
                if (updatePrev > 0) {
                    (target as ListUpdateCallback).onInserted(offset, updatePrev)
                }
            }
            else -> {
                (target as ListUpdateCallback).onInserted(index + offset, count)
            }
        }

        // Keeps start equal to the item count, so the next call can tell whether it reaches the
        // end.
        start += count
    }

    override fun onRemoved(
        index: Int,
        count: Int
    ) {
        val startingItemModel = start
        val activeItemModel = DoodleWidget.ITEM_TO_PLACEHOLDER
        when {
            // A removal reaching the end turns items into placeholders until the trailing count
            // reaches the destination's placeholdersAfter. Example: with a limit of 4, position 1
            // and 5 items removed at index 8, 3 change at 8 + offset, position becomes 4, and 2
            // are removed at 11 + offset.
            index + count >= startingItemModel && state != 3 -> {
                val removedAfter = Math.min((dn as SettingAccessoriesFragment).placeholdersAfter - position, count).coerceAtLeast(0)

                if (removedAfter > 0) {
                    (target as ListUpdateCallback).onChanged(index + offset, removedAfter, activeItemModel)
                    state = 2
                    position += removedAfter
                }

                val updateAfter = count - removedAfter
                if (updateAfter > 0) {
                    (target as ListUpdateCallback).onRemoved(index + removedAfter + offset, updateAfter)
                }
            }
            // Removals away from the front, or after the front has turned placeholders into items,
            // pass straight through.
            index > 0 || end == 3 -> {
                (target as ListUpdateCallback).onRemoved(index + offset, count)
            }
            else -> {
                // The surplus is removed first, at offset, so the remaining items sit at offset
                // and are changed there. Example: with a limit of 5, offset 2 and 4 items removed
                // at index 0, 1 is removed at 2, 3 change at 2, and offset becomes 5.
                val removeBefore = Math.min((dn as SettingAccessoriesFragment).placeholdersBefore - offset, count).coerceAtLeast(0)

                val updateBefore = count - removeBefore
                if (updateBefore > 0) {
                    (target as ListUpdateCallback).onRemoved(offset, updateBefore)
                }

                if (removeBefore > 0) {
                    end = 2
                    (target as ListUpdateCallback).onChanged(offset, removeBefore, activeItemModel)
                    offset += removeBefore
                }
            }
        }

        start -= count
    }

    override fun onChanged(
        index: Int,
        count: Int,
        payload: Any?
    ) {
        // Only the index shifts; the payload passes through unchanged.
        val shiftedIndex = index + offset
        (target as ListUpdateCallback).onChanged(shiftedIndex, count, payload)
    }

    /**
     * Reads one escaped value just after position and leaves position on its last consumed
     * character. A hex escape that is not a valid UTF-8 sequence gives '?'.
     */
    fun readChar(): Char {
        ++position
        if (position == offset) {
            throw IllegalStateException("Unexpected end of DN: $dn")
        } else {
            val chars = target as CharArray
            val ch = chars[position]
            return when(ch) {
                '"', '#', '%', '*', '+', ',', ';', '<', '=', '>', '\\', '_' -> ch
                ' ' -> ch
                else -> {
                    // hex-encoded byte, possibly the first of a UTF-8 sequence
                    var code = readHexPair(position)
                    // Moves onto the second hex digit.
                    ++position
                    when {
                        code >= 128 -> {
                            // Bytes 128 to 191 and 248 to 255 cannot start a UTF-8 sequence.
                            if (code >= 192 && code <= 247) {
                                val followingBytes: Int
                                // Each lead byte keeps its payload bits: 5 in a two-byte sequence,
                                // 4 in a three-byte one and 3 in a four-byte one.
                                when (code) {
                                    in 192..223 -> {
                                        code = code and 31
                                        followingBytes = 1
                                    }
                                    in 224..239 -> {
                                        code = code and 15
                                        followingBytes = 2
                                    }
                                    else -> {
                                        code = code and 7
                                        followingBytes = 3
                                    }
                                }

                                // Each continuation byte must follow as another backslash and hex
                                // pair; a missing backslash or the end of the DN yields '?' rather
                                // than an exception.
                                for(byteIndex in 0 until followingBytes) {
                                    position++
                                    if (position == offset || (target as CharArray)[position] != '\\') {
                                        return '?'
                                    }

                                    ++position
                                    val nextByte = readHexPair(position)
                                    ++position
                                    if (nextByte and 192 != 128) {
                                        return '?'
                                    }

                                    // Appends 6 bits per byte. Example: \C3\A9 gives 195 and 31 =
                                    // 3, then 3 shl 6 or (169 and 63) = 233, which is é.
                                    code = code shl 6 or (nextByte and 63)
                                }

                                return code.toChar()
                            } else {
                                return '?'
                            }
                        }
                        else -> {
                            return code.toChar()
                        }
                    }
                }
            }
        }
    }

    /**
     * Combines the hex digits at index and index + 1 (0-9, a-f or A-F) into one byte, for example
     * '4','a' gives 4 shl 4 or 10 = 74. It throws on any other character, or if the pair would
     * pass the end.
     */
    fun readHexPair(index: Int): Int {
        if (index + 1 >= offset) {
            throw IllegalStateException("Malformed DN: $dn")
        } else {
            var b1 = (target as CharArray)[index].code
            b1 = if (b1 in 48..57) {
                b1 - 48
            } else if (b1 in 97..102) {
                b1 - 97 + 10
            } else {
                if (b1 < 65 || b1 > 70) {
                    throw IllegalStateException("Malformed DN: $dn")
                }
                b1 - 65 + 10
            }

            val chars = target as CharArray
            val ch = chars[index + 1].code
            val b2 = if (ch in 48..57) {
                ch - 48
            } else if (ch in 97..102) {
                ch - 97 + 10
            } else {
                if (ch < 65 || ch > 70) {
                    throw IllegalStateException("Malformed DN: $dn")
                }
                ch - 65 + 10
            }
            return b1 shl 4 or b2
        }
    }

    /**
     * Returns null once only spaces remain; otherwise it leaves position on the first non-space
     * character of the value. The first character always joins the keyword, and a keyword that is
     * not followed by '=' throws.
     */
    fun readKeyword(): String? {
        val chars = target as CharArray

        // offset holds the length of the DN.
        val length = offset

        // skip leading spaces.
        while((position < offset) && (chars[position] == ' ')) {
            ++position
        }

        if (position == length) {
            return null
        } else {
            start = position
            ++position

            // lookup for symbols that will separate key from value.
            while(position < length && chars[position] != '=' && chars[position] != ' ') {
                ++position
            }

            val dnString = dn as String
            // the keyword must not run to the end of the DN.
            if (position >= length) {
                throw IllegalStateException("Unexpected end of DN: $dnString")
            } else {
                end = position

                // skip spaces between the keyword and '='.
                if (chars[position] == ' ') {
                    while(position < length && chars[position] == ' ') {
                        ++position
                    }

                    if (position == length || (chars[position] != '=')) {
                        throw IllegalStateException("Unexpected end of DN: $dnString")
                    }
                }

                ++position

                // skip spaces after '='.
                while(position < length && chars[position] == ' ') {
                    ++position
                }

                // strip an "OID." prefix from the keyword.
                var keyword: String
                // The prefix must be followed by at least one character; for OID.1.2, start moves
                // 4 ahead and the keyword is 1.2.
                if (end - start > 4 && chars[start + 3] == '.' && (chars[start] == 'O' || chars[start] == 'o') && (chars[start + 1] == 'I' || chars[start + 1] == 'i') && (chars[start + 2] == 'D' || chars[start + 2] == 'd')) {
                    start += 4
                    keyword = String(chars, start, end - start)
                } else {
                    keyword = String(chars, start, end - start)
                }

                return keyword
            }
        }
    }
}
