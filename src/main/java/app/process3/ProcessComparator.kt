/*
 * Orders process and template entries for sorting, with the ordering fixed by an integer kind
 * given at construction. Kind 0 orders history rows, which may be ProcessMetaData or Map rows, by
 * server date with newest first. Kind 1 and the default put the newest update or last-usage date
 * first. Kind 2 compares numeric strings, and kinds 3 and 4 sort templates ascending by favorite
 * rank and by category name. Outside kind 0, each branch casts its arguments directly, so an
 * element of the wrong type throws ClassCastException.
 */
package app.process3

import app.util.StringUtils
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessMetaData
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import java.util.Comparator
import org.json.JSONObject

internal class ProcessComparator(private val kind: Int) : Comparator<Any> {

    override fun compare(first: Any, second: Any): Int =
        when (kind) {
            // Newest first; on equal dates, entries with a parent process come first
            0 -> {
                val firstDate = when (first) {
                    is ProcessMetaData -> first.serverDate.toString()
                    is Map<*, *> -> first["ServerDate"]
                    else -> null
                }

                val secondDate = when (second) {
                    is ProcessMetaData -> second.serverDate.toString()
                    is Map<*, *> -> second["ServerDate"]
                    else -> null
                }

                // If either date is null or JSONObject.NULL, the pair compares as equal rather
                // than failing.
                if (secondDate != null && JSONObject.NULL != secondDate &&
                    firstDate != null && JSONObject.NULL != firstDate
                ) {
                    // Comparing second against first reverses the natural string order: with first
                    // "a" and second "b" the result is positive, so "b" sorts ahead.
                    val dateComparison = (secondDate as String).compareTo(firstDate as String)
                    if (dateComparison != 0) {
                        dateComparison
                    } else {
                        val firstParentId = when (first) {
                            is ProcessMetaData -> first.parentProcessId
                            is Map<*, *> -> first["ParentProcessId"] as? String
                            else -> null
                        }

                        val secondParentId = when (second) {
                            is ProcessMetaData -> second.parentProcessId
                            is Map<*, *> -> second["ParentProcessId"] as? String
                            else -> null
                        }

                        // A parent id counts only when it is non-null, non-empty and not the
                        // literal text "null".
                        val firstHasParentId =
                            firstParentId != null && firstParentId.isNotEmpty() && firstParentId != "null"
                        val secondHasParentId =
                            secondParentId != null && secondParentId.isNotEmpty() && secondParentId != "null"

                        when {
                            firstHasParentId && !secondHasParentId -> -1
                            // Both having a parent id, or neither having one, gives a tie; only
                            // the second having one gives 1, mirroring the case above.
                            firstHasParentId || !secondHasParentId -> 0
                            else -> 1
                        }
                    }
                } else {
                    0
                }
            }
            // The arguments are swapped so the most recent lastUpdateDate sorts first.
            1 -> compareValues((second as STWProcess).lastUpdateDate, (first as STWProcess).lastUpdateDate)
            // The strings are parsed as Int, so "9" sorts before "10"; a non-numeric string throws
            // NumberFormatException.
            2 -> compareValues((first as String).toInt(), (second as String).toInt())
            3 -> compareValues((first as STWTemplate).favoriteRank, (second as STWTemplate).favoriteRank)
            // compareValues treats null as smallest, so a template whose normalized category name
            // is null sorts ahead of named ones.
            4 -> compareValues(
                StringUtils.normalize((first as STWTemplate).category?.categoryName)?.lowercase(),
                StringUtils.normalize((second as STWTemplate).category?.categoryName)?.lowercase()
            )
            else -> compareValues(
                (second as STWTemplate).lastUsageDate?.toLong(),
                (first as STWTemplate).lastUsageDate?.toLong()
            )
        }
}
