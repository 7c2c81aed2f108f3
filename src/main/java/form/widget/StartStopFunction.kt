/*
 * Serves a start/stop widget with three actions selected by id. Id 0 takes a distance string and
 * shows it in the stop distance row, either as a formatted number or, for negative codes, as a
 * message, then sets which stop accuracy hint is visible from the stored stop option. Ids 1 and 2
 * each lock the start or stop button, show its progress bar and return a Locator built from the
 * given scan; id 0 returns Unit.
 */
package form.widget

import android.util.Pair
import android.view.View
import app.config3.LocatorFactory
import app.util.UiHelpers
import com.dormeren.smartms.lib.core.api.environment.location.ILocationScan
import com.dormeren.smartms.lib.core.api.environment.location.Locator
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem
import logging.LogHelper

class StartStopFunction(@JvmField val widget: StartStopWidget, @JvmField val id: Int) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (id) {
            0 -> {
                val distance = p1 as String
                // An empty string hides the whole row; any other string must parse as an Int, or
                // toInt throws.
                if (distance.length == 0) {
                    widget.stopDistanceRow.visibility = View.GONE
                } else {
                    val num = distance.toInt()
                    LogHelper.logValue("visible = true - distance = ", num, STWLoggerHelper.LOGGER,
                            Pair.create("StartStopWidget", "displayDistance"), "MY_BUSINESSWIDGET")
                    widget.stopDistanceRow.visibility = View.VISIBLE
                    val item = widget.item
                    // negative distances are status codes shown as localized messages
                    when (num) {
                        -3 -> widget.stopDistanceTextView.setText(2132018501)
                        -2 -> widget.stopDistanceTextView.setText(2132018500)
                        -1 -> widget.stopDistanceTextView.setText(2132018502)
                        else -> {
                            // Yard units pass 2 to formatDistanceRounded and every other unit
                            // passes 1, so 150 with unit yard becomes formatDistanceRounded(150.0,
                            // 2).
                            val distanceText = if ("yard" == (item as StartStopItem).distanceDisplayUnit)
                                UiHelpers.formatDistanceRounded(num.toDouble(), 2)
                            else
                                UiHelpers.formatDistanceRounded(num.toDouble(), 1)
                            widget.stopDistanceTextView.text = distanceText!!
                        }
                    }
                    // the position is fixed to the stop option, so only the second branch runs
                    if ("stop" == "start") {
                        val address = (item as StartStopItem).startOptionItem?.optionLocationItem
                                ?.locationAddressItem?.extractData()
                        if (address != null && address.length != 0) {
                            widget.startInfoLocationAccuracy.visibility = View.VISIBLE
                        } else {
                            widget.startInfoLocationAccuracy.visibility = View.GONE
                        }
                    } else if ("stop" == "stop") {
                        val stopItem = item as StartStopItem
                        val address = stopItem.stopOptionItem?.optionLocationItem
                                ?.locationAddressItem?.extractData()
                        // The stored stop distance is read back as a Double; a null anywhere in
                        // the chain leaves it null, which differs from every status code checked
                        // below.
                        val stopDistance = stopItem.stopOptionItem?.optionDistanceItem
                                ?.getStringValue(widget.context)?.toDouble()
                        if (stopItem.isShowDistanceEnabled) {
                            // A real stop distance shows the stop accuracy hint and hides the
                            // address hint; a code of -1, -2 or -3 hides the accuracy hint and
                            // shows the address hint only for a non-empty address.
                            if (stopDistance != -1.0 && stopDistance != -2.0 && stopDistance != -3.0) {
                                widget.stopInfoLocationAccuracy.visibility = View.VISIBLE
                                widget.stopAddressInfoLocationAccuracy.visibility = View.GONE
                            } else {
                                widget.stopInfoLocationAccuracy.visibility = View.GONE
                                if (address != null && address.length != 0) {
                                    widget.stopAddressInfoLocationAccuracy.visibility = View.VISIBLE
                                } else {
                                    widget.stopAddressInfoLocationAccuracy.visibility = View.GONE
                                }
                            }
                        } else {
                            // With distance display off, only the address hint can appear, and
                            // only when the stop address is non-empty.
                            widget.stopInfoLocationAccuracy.visibility = View.GONE
                            if (address != null && address.length != 0) {
                                widget.stopAddressInfoLocationAccuracy.visibility = View.VISIBLE
                            } else {
                                widget.stopAddressInfoLocationAccuracy.visibility = View.GONE
                            }
                        }
                    }
                }
                return Unit
            }

            1 -> {
                val scan = p1 as ILocationScan
                // The start button is disabled and dimmed to half opacity, with its progress bar
                // shown, before the locator is created.
                widget.startButton.isEnabled = false
                widget.startButton.alpha = 0.5f
                widget.startLoadProgressBar.visibility = View.VISIBLE
                val locator: Locator<*, *> = LocatorFactory.createLocator(widget.context, scan)
                // The new locator is the function's result, handed back to the caller.
                return locator
            }

            else -> {
                // Mirrors id 1 for the stop button and its progress bar.
                val scan = p1 as ILocationScan
                widget.stopButton.isEnabled = false
                widget.stopButton.alpha = 0.5f
                widget.stopLoadProgressBar.visibility = View.VISIBLE
                val locator: Locator<*, *> = LocatorFactory.createLocator(widget.context, scan)
                return locator
            }
        }
    }
}
