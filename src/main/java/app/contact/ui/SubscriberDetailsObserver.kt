/*
 * Applies one loaded STWSubscriberDetails to the detail screen. It logs the details at debug
 * level, hides the loading bar and then calls the activity's initContact to fill the screen from
 * them.
 */
package app.contact.ui

import android.util.Pair
import android.view.View
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails

class SubscriberDetailsObserver(
    val details: STWSubscriberDetails,
    val activity : ContactBusinessDetailActivityKt
) {
    suspend fun observe() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactBusinessDetailActivityKt", "onCreate"),
            "CONTACT",
            "subscriber details $details"
        )
        activity.mBinding.loadingBar.visibility = View.GONE
        activity.initContact(details)
    }
}
