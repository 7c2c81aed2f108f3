/*
 * Builds an AccessoryDialogFragment and passes its title, preselected id and excluded channel ids
 * through the arguments Bundle. The fragment reads these back in onCreateView and onViewCreated.
 * The factory also sets the selection callback and stores the fragment in the companion's instance
 * before returning it.
 */
package app.dialog

import android.os.Bundle
import android.util.Pair
import app.channel.ChannelAccessoryItemData
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import java.util.ArrayList

object AccessoryDialogFactory {
    fun newInstance(
        title: String,
        selectedId: String?,
        excludedChannelsIds: ArrayList<String>?,
        onSelected: (ChannelAccessoryItemData?) -> Unit
    ): AccessoryDialogFragment {
        AccessoryDialogFragment.instance = AccessoryDialogFragment().apply {
            arguments = Bundle().apply {
                // These key strings must match the ones the fragment reads; a mismatch yields null
                // arguments there.
                putString("title_key", title)
                putString("selected_id_key", selectedId)
                putStringArrayList("excluded_channels_ids_key", excludedChannelsIds)
                STWLoggerHelper.LOGGER.w(
                    Pair.create("AccessoryDialogFragment", "newInstance"), "ACCESSORIES",
                    "excludedChannelsIds = $excludedChannelsIds"
                )
            }
            // dialogCallback is lateinit, so it must be assigned here before the fragment's
            // confirm button can invoke it.
            dialogCallback = onSelected
        }

        return AccessoryDialogFragment.instance
    }
}
