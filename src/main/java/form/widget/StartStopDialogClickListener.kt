/*
 * Handles dialog button clicks for a start/stop widget, where id alone picks the action and the
 * pressed button is not consulted. Id 0 resets the start values, id 1 resets the stop values, and
 * any other id opens the system location settings.
 */
package form.widget

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem

class StartStopDialogClickListener(@JvmField val widget: StartStopWidget, @JvmField val id: Int) :
        DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (id) {
            0 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("StartStopWidget", "initEvents"), "MY_BUSINESSWIDGET",
                        "choose reset/update START button")
                val item = widget.item as StartStopItem
                // For the startstop subtype, a start reset also clears the stop values and hides
                // the stop progress bar, then reruns the start click when duration or distance
                // display is on.
                item.resetStartValues()
                if ("startstop" == item.subType) {
                    item.resetStopValues()
                    widget.stopLoadProgressBar.visibility = View.GONE
                    widget.updateStopDuration(false)
                    if (item.isShowDurationEnabled || item.isShowDistanceEnabled) widget.onStartButtonClick(item)
                }
            }

            1 -> {
                val item = widget.item as StartStopItem
                item.resetStopValues()
                // Stop resets pass true to updateStopDuration, while start resets pass false, and
                // only the startstop subtype with duration or distance display reruns the stop
                // click.
                widget.updateStopDuration(true)
                if ("startstop" == item.subType
                        && (item.isShowDurationEnabled
                                || item.isShowDistanceEnabled)) widget.onStopButtonClick(item)
            }

            else -> {
                val baseWidget: BaseWidget = widget
                STWLoggerHelper.LOGGER.i(Pair.create("StartStopWidget", "initEvents"), "MY_BUSINESSWIDGET",
                        "go to settings to enable location service")
                // The settings screen is launched through the widget's own context.
                val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                baseWidget.context.startActivity(settingsIntent)
            }
        }
    }
}
