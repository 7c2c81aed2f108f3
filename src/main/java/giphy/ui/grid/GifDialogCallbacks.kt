/*
 * Packs four unrelated two-argument callbacks into one Function2, with mode choosing which runs
 * and target and extra carrying that branch's captured values. Mode 0 handles a grid item click,
 * and mode 1 applies suggestion results to a GiphyDialogView. Mode 2 returns a Boolean, and any
 * other mode stores an event in one of two hints. Each branch casts its arguments to fixed types,
 * so callers must pass what their mode expects.
 */
package giphy.ui.grid

import com.giphy.sdk.analytics.models.enums.ActionType
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.ui.universallist.SmartGridRecyclerView
import com.giphy.sdk.ui.views.GPHSuggestionsView
import com.giphy.sdk.ui.views.dialogview.GiphyDialogView

class GifDialogCallbacks(
    val mode: Int,
    val target: Any?,
    val extra: Any?
) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any {
        when (mode) {
            0 -> {
                val item: GridItem = p1 as GridItem
                val pos: Int = (p2 as Number).toInt()
                val media: Media? = item.media
                // Only items with media are handed to the tracking manager, but the target
                // callback, if set, is called for every item.
                if (media != null) {
                    (extra as SmartGridRecyclerView).gifTrackingManager.b(media, ActionType.CLICK)
                }
                (target as Function2<GridItem, Int, *>?)?.invoke(item, pos)
                return Unit
            }
            1 -> {
                var results: List<Any?> = p1 as List<Any?>
                val throwable: Throwable? = p2 as Throwable?
                val dialogView: GiphyDialogView = target as GiphyDialogView
                if (dialogView.giphySettings.n) {
                    val mediaTypes: Array<R5.b_2> = dialogView.giphySettings.b
                    if (R5.b_2.text in mediaTypes && !S.g_2.J(R5.b_2.text).contains(dialogView.contentType)) {
                        val searchQuery: String? = extra as String?
                        if (!searchQuery.isNullOrEmpty()) {
                            val firstChar: Char? = if (searchQuery.length == 0) null else searchQuery[0]
                            // A query starting with '@' adds nothing; the query cats with 3
                            // results gives 4 entries, the first built from the query.
                            if (firstChar == null || firstChar != '@') {
                                // The results are copied before the insert, so the list passed in
                                // is not changed.
                                val mutableSearchResults: MutableList<Any?> = results.toMutableList()
                                mutableSearchResults.add(
                                    0,
                                    R5.e_2(5, searchQuery)
                                )
                                results = mutableSearchResults
                            }
                        }
                    }
                }
                // An empty list calls Z5.h_2.k on the dialog view, and a non-empty one calls
                // Z5.h_2.u.
                dialogView.canShowSuggestions = results.size > 0
                if (results.isEmpty()) {
                    Z5.h_2.k(dialogView)
                } else {
                    Z5.h_2.u(dialogView)
                }
                val suggestionView: GPHSuggestionsView? = dialogView.suggestionsView
                if (suggestionView != null) {
                    val adapter: Y5.s_2 = suggestionView.t
                    adapter.a = results
                    adapter.notifyDataSetChanged()
                }
                return Unit
            }
            2 -> {
                // The comparison uses ==, so two nulls count as equal, and the result is true only
                // when both pairs match.
                val aDiff: zm.j_2? = p1 as zm.j_2?
                val bDiff: zm.j_2? = p2 as zm.j_2?
                val thisBack: zm.b_2? = target as zm.b_2?
                val thisFront: zm.b_2? = extra as zm.b_2?
                return aDiff == thisBack && bDiff == thisFront
            }
            else -> {
                val prependHint: z1.E_2 = p1 as z1.E_2
                val appendHint: z1.E_2 = p2 as z1.E_2
                val loadType: z1.M_2 = target as z1.M_2
                val newEvent: z1.v1_2? = extra as z1.v1_2?
                if (loadType === z1.M_2.PREPEND) {
                    prependHint.a = newEvent
                    if (newEvent != null) {
                        prependHint.b.e(newEvent)
                    }
                } else {
                    appendHint.a = newEvent
                    if (newEvent != null) {
                        appendHint.b.e(newEvent)
                    }
                }
                return Unit
            }
        }
    }
}
