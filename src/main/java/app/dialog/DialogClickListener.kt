/*
 * Handles the accessory dialog's cancel and confirm buttons for the given fragment. Confirming
 * reads the items held by the dialog's view model instead of the adapter's list.
 */
package app.dialog

import app.channel.ChannelAccessoryItemData

import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

// type 0 dismisses the dialog, any other type confirms the selected item
class DialogClickListener(
    val dialog: AccessoryDialogFragment,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
            with(dialog) {
                when (type) {
                    0 -> dismiss()
                    else -> {
                        STWLoggerHelper.LOGGER.d(
                                Pair.create("AccessoryDialogFragment", "initView"), "ACCESSORIES",
                                "positive button clicked: ${selectedItems().find { it.isSelected }?.id }"
                        )
                        // find returns the first item flagged isSelected, so with several selected
                        // only the earliest is reported, and with none the callback receives null.
                        dialogCallback(selectedItems().find { it.isSelected })
                        dismiss()
                    }
                }
            }
        }

    /** The accessory items the dialog's view model holds (ChannelAccessoryItemData). */
    @Suppress("UNCHECKED_CAST")
    private fun selectedItems(): List<ChannelAccessoryItemData> =
        dialog.viewModel.items as List<ChannelAccessoryItemData>
}
