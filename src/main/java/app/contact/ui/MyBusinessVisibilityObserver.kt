/*
 * Logs each new value of the my-business permission, then shows the business details view when it
 * is true. When it is false the view is set to GONE, so it takes no layout space.
 */
package app.contact.ui

import logging.LogHelper
import android.util.Pair
import android.view.View
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class MyBusinessVisibilityObserver(
    val activity : ContactBusinessDetailActivityKt
) {
    suspend fun observe(isMyBusinessAllowed: Boolean) {
        LogHelper.logValue(
            "isMyBusinessAllowed: ",
            isMyBusinessAllowed,
            STWLoggerHelper.LOGGER,
            Pair.create("ContactBusinessDetailActivityKt", "initObservers"),
            "CONTACT"
        )
        activity.mBinding.businessDetailsView.visibility =
            if (isMyBusinessAllowed) View.VISIBLE else View.GONE
    }
}
