/*
 * Orders VoIP channels by display name using a Collator for the root locale, so the order follows
 * collation rules and not the device language. The Boolean overload then runs a second sortedWith
 * that puts active channels first. Kotlin's sortedWith is stable, so the name order survives among
 * channels that tie on the second sort.
 */
package com.dormeren.smartms.voip.util

import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import java.text.Collator
import java.util.Locale

fun List<STWVoipChannel>.sortedByChannelName(): List<STWVoipChannel> {
    val collator = Collator.getInstance(Locale.ROOT)
    return sortedWith(java.util.Comparator { c1, c2 ->
        collator.compare(
            c1.channelDisplayName,
            c2.channelDisplayName
        )
    })
}

/*
needActiveChannelOrderedByLevel : active channels ordered by level from high to low
needActiveChannelOrderedByLevel.equals(false), default active an inactive channels ordered by channel name
 */
fun List<STWVoipChannel>.sortedByChannelName(needActiveChannelOrderedByLevel: Boolean): List<STWVoipChannel> {
    val collator = Collator.getInstance(Locale.ROOT)
    if (needActiveChannelOrderedByLevel) {
        // Inactive channels all map to level 0 in the tie-breaker, so they stay in name order.
        return sortedWith(Comparator { c1, c2 ->
            collator.compare(
                c1.channelDisplayName,
                c2.channelDisplayName
            )
        }).sortedWith(
            Comparator<STWVoipChannel> { c1, c2 -> c2.isChannelActive.compareTo(c1.isChannelActive) }
                .thenByDescending { if (it.isChannelActive) (it.channelPriorityLevel) else 0 }
        )
    } else {
        return sortedWith(Comparator { c1, c2 ->
            collator.compare(
                c1.channelDisplayName,
                c2.channelDisplayName
            )
        }).sortedWith(Comparator { c1, c2 -> c2.isChannelActive.compareTo(c1.isChannelActive) })
    }
}
