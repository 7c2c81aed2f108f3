/*
 * Maps a subscriber sync item to its msisdn, as a plain function value.
 */
package com.dormeren.smartms.lib.core.internal_ktx.contact

import com.dormeren.smartms.lib.core.data.sync.item.SubscriberItem

object RelatedPhoneNumbers : (SubscriberItem) -> String {

    override fun invoke(subscriberItem: SubscriberItem) = subscriberItem.msisdn
}
