/*
 * Orders values of many unrelated types through one comparator, where the case given at
 * construction picks the cast applied to both arguments and the key compared. Both arguments must
 * be of the type the case expects, or the cast throws ClassCastException. Any case without a
 * branch returns 0, so every pair counts as equal and a stable sort keeps the input order.
 */
package app.sorting

import android.view.View
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.events.Event
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.data.item.MessageDelivery
import com.dormeren.smartms.lib.core.data.item.TemplateItem
import app.map2.MapLocation
import java.io.File
import java.util.Comparator

class SwitchComparator(val case: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (case) {
        // Sorts views top to bottom by their top edge.
        1 -> (a as View).top - (b as View).top
        2 -> (a as Long).compareTo(b as Long)
        // Negating the result gives descending order.
        3 -> -((a as Long).compareTo(b as Long))
        // compareValues puts false before true, so recipients that are not STWRecipientSingle come
        // first.
        4 -> compareValues((a as STWRecipient) is STWRecipientSingle, (b as STWRecipient) is STWRecipientSingle)
        // Lowercasing makes the order ignore case; a null display name sorts before any name.
        5 -> compareValues((a as STWGroup).displayName?.lowercase(), (b as STWGroup).displayName?.lowercase())
        7 -> {
            val nameA1 = (a as File).name
            // Every 'v' is stripped and the rest parsed, so "v2" against "v10" gives 2 - 10 = -8
            // and v2 sorts first, unlike plain string order; names not starting with 'v' count as
            // version 0.
            val verA: Int = if (nameA1.startsWith("v")) {
                val chars = "v"
                // toInt throws NumberFormatException when what remains is not an integer, such as
                // "v3.1".
                nameA1.replace(chars, "").toInt()
            } else {
                0
            }
            val nameA2 = (b as File).name
            val verB: Int = if (nameA2.startsWith("v")) {
                val chars = "v"
                nameA2.replace(chars, "").toInt()
            } else {
                0
            }
            verA - verB
        }
        // The difference of the ranks is converted to Int, so a lower favoriteRank sorts first.
        8 -> ((a as TemplateItem).favoriteRank - (b as TemplateItem).favoriteRank).toInt()
        // Relies on the first argument's natural ordering through an unchecked cast.
        9 -> (a as Comparable<Any?>).compareTo(b)
        10 -> compareValues((a as MapLocation).title, (b as MapLocation).title)
        11 -> compareValues((a as MapLocation).title, (b as MapLocation).title)
        // Compares only the first element of each array.
        13 -> (a as IntArray)[0] - (b as IntArray)[0]
        // The arguments are swapped, so active channels (true) sort before inactive ones.
        16 -> compareValues((b as STWVoipChannel).isChannelActive, (a as STWVoipChannel).isChannelActive)
        17 -> compareValues((b as STWVoipChannel).isChannelActive, (a as STWVoipChannel).isChannelActive)
        // A view with no z-index counts as 0.
        19 -> (ViewGroupManager.getViewZIndex(a as View) ?: 0) - (ViewGroupManager.getViewZIndex(b as View) ?: 0)
        20 -> {
            val eventA = a as Event<*>?
            val eventB = b as Event<*>?
            // Null events sort first
            when {
                eventA == null && eventB == null -> 0
                eventA == null -> -1
                eventB == null -> 1
                else -> (eventA.timestampMs - eventB.timestampMs).let { when {
                    it == 0L -> 0
                    it < 0L -> -1
                    else -> 1
                }}
            }
        }
        // Orders maps ascending by their "index" entry.
        21 -> (a as WritableMap).getInt("index") - (b as WritableMap).getInt("index")
        22 -> (a as MessageDelivery?).let { itA ->
            (b as MessageDelivery?).let { itB ->
                if (itA === itB) {
                    0 // same instance
                } else if (itA == null) {
                    -1 // a null delivery sorts first
                } else if (itB == null) {
                    1
                } else {
                    itA.delivery.let { deliveryA ->
                        itB.delivery.let { deliveryB ->
                            if (deliveryA == deliveryB) {
                                0
                            } else {
                                // Resulting order: 4, 3, 0, 2, 1, -1
                                when (deliveryA) {
                                    -1 -> {
                                        // In each branch below, 1 means deliveryB ranks ahead of
                                        // deliveryA; for example deliveryA 2 and deliveryB 0 give
                                        // 1, so 0 sorts before 2.
                                        if (deliveryB == 4
                                            || deliveryB == 3
                                            || deliveryB == 0
                                            || deliveryB == 2
                                            || deliveryB == 1
                                        ) 1 else -1
                                    }
                                    0 -> {
                                        if (deliveryB == 4
                                            || deliveryB == 3
                                        ) 1 else -1
                                    }
                                    1 -> {
                                        if (deliveryB == 4
                                            || deliveryB == 3
                                            || deliveryB == 0
                                            || deliveryB == 2
                                        ) 1 else -1
                                    }
                                    2 -> {
                                        if (deliveryB == 4
                                            || deliveryB == 3
                                            || deliveryB == 0
                                        ) 1 else -1
                                    }
                                    3 -> {
                                        if (deliveryB == 4) 1 else -1
                                    }
                                    // 4 ranks first, so any other value of deliveryB puts a after
                                    // b's counterpart, giving -1.
                                    4 -> -1
                                    else -> 0
                                }
                            }
                        }
                    }
                }
            }
        }
        // Plain string order of file names, so it is case-sensitive and "B" sorts before "a".
        23 -> compareValues((a as File).name, (b as File).name)
        24 -> compareValues((a as STWContact).displayName?.lowercase(), (b as STWContact).displayName?.lowercase())
        25 -> compareValues((a as STWContact).displayName?.lowercase(), (b as STWContact).displayName?.lowercase())
        26 -> compareValues((a as STWContact).displayName?.lowercase(), (b as STWContact).displayName?.lowercase())
        // Shorter arrays sort first.
        28 -> (a as ByteArray).size-(b as ByteArray).size
        // No other case is created anywhere.
        else -> 0
    }
}
