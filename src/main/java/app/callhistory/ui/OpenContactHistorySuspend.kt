/*
 * Builds and starts the same navigation as the fragment's event collector, as a suspend callable.
 * The recipient is put in a Bundle under "extra_contact_item", and CLEAR_TOP is set. The detail
 * activity is then started for a result from the hosting activity.
 */
package app.callhistory.ui

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import app.contact.actions.OpenContactHistoryDetail
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.simplifiedTelephony.history.ui.CallHistoryDetailsActivity

private class OpenContactHistorySuspend(private val callsFragment: CallsHistoryFragment) {
    suspend operator fun invoke(contactState: OpenContactHistoryDetail){
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // must run while it is.
        val activity = callsFragment.requireActivity()
        val contact = contactState.recipient
        val intent = Intent(activity, CallHistoryDetailsActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable(
            "extra_contact_item",
            contact
        )
        intent.putExtras(bundle)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        STWLoggerHelper.LOGGER.d(
            Pair("IntentUtils", "openContactHistoryDetail"),
            "MESSAGE", "Open history contact detail activity"
        )
        // The result returns to the hosting activity's onActivityResult.
        activity.startActivityForResult(intent, 1829)
    }
}
