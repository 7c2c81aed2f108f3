/*
 * Handles dialog button presses for MainActivity, with the integer type given at construction
 * choosing the action. Type 0 only logs the press; any other value opens
 * BLEWirelessAccessoriesActivity. Both paths clear the activity's alertDialog reference.
 */
package app.callbacks

import android.content.DialogInterface
import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity
import com.dormeren.smartms.ui.activity.MainActivity

class MainDialogClickListener(private val context: MainActivity, private val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The pressed button (which) is never read, so every button of a dialog takes the branch
        // chosen by type.
        when (type) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "onDeviceConnected"),
                    "APPLICATION",
                    "Ok button is pressed")
                context.alertDialog = null
            }
            else -> {
                context.startActivity(Intent(context, BLEWirelessAccessoriesActivity::class.java))
                context.alertDialog = null
            }
        }
    }

}
