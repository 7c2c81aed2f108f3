/*
 * Forwards text changes from the activity's search view to its view model, logging each change,
 * while back-press and hide events are ignored.
 */
package app.call.renvavel

import android.util.Pair
import com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity.SelectForRenvaVelRequestActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.SearchViewListener

class RenvaVelSearchListener(private val activity: SelectForRenvaVelRequestActivity) : SearchViewListener {

    override fun onSearchBackPressed() {}

    override fun onTextSearchChanged(content: String) {
        STWLoggerHelper.LOGGER.d(
            Pair.create<String, String>("SelectForRenvaVelRequestActivity", "onTextSearchChanged"),
            "CALL",
            "content = $content"
        )
        // The content goes on exactly as received, with no trimming or empty check, so the view
        // model decides how blank input is treated.
        activity.viewModel.handleSearch(content)
    }

    override fun onViewHidden() {}
}
