/*
 * Reacts to a change in the user-availability permission by logging the new value and asking the
 * activity to update the contact's status for the current subscriber.
 */
package app.contact.ui

import logging.LogHelper
import android.util.Pair
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class UserAvailabilityObserver(
    val activity : ContactBusinessDetailActivityKt
) {
    suspend fun observe(isUserAvailabilityAllowed: Boolean) {
        // The flag is only logged here, and the subscriber passed on is null when no details are
        // loaded.
        LogHelper.logValue(
            "isUserAvailabilityAllowed: ",
            isUserAvailabilityAllowed,
            STWLoggerHelper.LOGGER,
            Pair.create("ContactBusinessDetailActivityKt", "initObservers"),
            "CONTACT"
        )
        // The status icon is redrawn; it reads the availability flag from the view model.
        activity.onDisconnectedUsersFeatureChanged(activity.subscriberDetails?.subscriber)
    }
}
