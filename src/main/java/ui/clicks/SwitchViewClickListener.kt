/*
 * Switches a SwitchViewKt to the left, right or center tab, picked by the action code given at
 * construction. Each click writes a log line first. It then switches only when the target differs
 * from selectedTab and switchable is true.
 */
package ui.clicks

import android.util.Pair
import android.view.View

import com.dormeren.smartms.contact.view.SwitchViewKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class SwitchViewClickListener(
    private val switchView: SwitchViewKt,
    private val action: Int
): View.OnClickListener {
    override fun onClick(v: View?) {
        with(switchView) {
            when (action) {
                SWITCH_LEFT -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("SwitchView", "initEvent"), "CUSTOM_VIEW", " SwitchLeft is pressed ")
                    // The selectedTab check skips switchToTab when the left tab is already shown.
                    if (selectedTab != LEFT_TAB && switchable)
                        switchToTab(LEFT_TAB)
                }
                SWITCH_RIGHT -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("SwitchView", "initEvent"), "CUSTOM_VIEW", " SwitchRight is pressed ")
                    if (selectedTab != RIGHT_TAB && switchable)
                        switchToTab(RIGHT_TAB)
                }
                else -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("SwitchView", "initEvent"), "CUSTOM_VIEW", " SwitchCenter is pressed ")
                    if (selectedTab != CENTER_TAB && switchable)
                        switchToTab(CENTER_TAB)
                }
            }
        }
    }

    companion object {
        private const val SWITCH_LEFT = 0
        private const val SWITCH_RIGHT = 1

        /**
         * Tab indices are separate from action codes: the center tab, 2, has no action constant
         * and is reached only through the else branch.
         */
        private const val LEFT_TAB = 0
        private const val RIGHT_TAB = 1
        private const val CENTER_TAB = 2
    }
}
