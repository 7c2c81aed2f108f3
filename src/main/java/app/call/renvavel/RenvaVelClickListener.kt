package app.call.renvavel

import android.util.Pair
import android.view.View
import com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity.SelectForRenvaVelRequestActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Buttons of the reach-back request screen: [kind] 0 is the cancel button (closes the screen),
 * 1 the send button (sends the request to the selected contacts, or to everybody - the
 * dispatchers - when none is selected, then closes the screen), 2 the toolbar's back navigation.
 */
class RenvaVelClickListener(
    private val activity: SelectForRenvaVelRequestActivity,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            1 -> {
                val viewModel = activity.viewModel
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SelectForRenvaVelRequestActivity", "onRenvaVelClicked"),
                    "CALL", "selected contacts = ${viewModel.selectedContacts.size}"
                )
                viewModel.sendRenvaVelRequest2(viewModel.selectedContacts.isEmpty())
                activity.finish()
            }
            2 -> activity.onBackPressedDispatcher.onBackPressed()
            else -> activity.finish()
        }
    }
}
