/*
 * Sends a click on a contact bottom-bar button to the matching optional callback on
 * ContactBottomBarKt. The action code fixed at construction picks the callback. Each branch writes
 * an info log under the "CONTACT" tag and then invokes its callback only if the callback is set.
 */
package ui.clicks

import android.util.Pair
import android.view.View

import com.dormeren.smartms.contact.view.ContactBottomBarKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class ContactBottomBarClickListener(
        private val bar: ContactBottomBarKt,
        private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Inside with(bar), the callbacks and refreshIcons resolve against the bar, not the
        // listener.
        with(bar) {
            // Codes 0 to 7 match the constants below; any other value, for example 8 or -1, falls
            // through to the filter branch.
            when (action) {
                SEARCH -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBarKt", "initEvent"), "CONTACT", "Search contact button is pressed")
                    searchButtonClicked?.invoke()
                }
                INVITE_EXTERNAL -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBarKt", "initEvent"), "CONTACT", "invite external contact button is pressed")
                    inviteExternalUserButtonClicked?.invoke()
                }
                OPEN_CONVERSATION -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBarKt", "initEvent"), "CONTACT", "Open new conversation button is pressed")
                    openConversationButtonClicked?.invoke()
                }
                VOIP_CALL -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBarKt", "initEvent"), "CONTACT", "VoIP call button is pressed")
                    voipButtonClicked?.invoke()
                }
                MULTI_SELECT -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBarKt", "initEvent"), "CONTACT", "Multi select button is pressed")
                    // The callback gets true before refreshIcons(true, 0) redraws the bar, so the
                    // callback runs first.
                    multipleSelectionButtonClicked?.invoke(true)
                    refreshIcons(true, 0)
                }
                DONE -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBarKt", "initEvent"), "CONTACT", "Done button is pressed")
                    completeButtonClicked?.invoke()
                }
                OPEN_DIALER -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBarKt", "initEvent"), "CONTACT", "open Dialer button is pressed")
                    dialerButtonClicked?.invoke()
                }
                VIDEO_STREAMING -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBarKt", "initEvent"), "CONTACT", "start broadcast video")
                    videoStreamingButtonClicked?.invoke()
                }
                else -> {
                    // Unlike the other branches, this one logs under "initFilterEvent".
                    STWLoggerHelper.LOGGER.i(Pair.create("ContactBottomBarKt", "initFilterEvent"), "CONTACT", "open ContactFilterActivity")
                    customFilterButtonClicked?.invoke()
                }
            }
        }
    }

    /**
     * These codes are private, so callers pass raw Int values, which the listener never checks.
     */
    companion object {
        private const val SEARCH = 0
        private const val INVITE_EXTERNAL = 1
        private const val OPEN_CONVERSATION = 2
        private const val VOIP_CALL = 3
        private const val MULTI_SELECT = 4
        private const val DONE = 5
        private const val OPEN_DIALER = 6
        private const val VIDEO_STREAMING = 7
    }
}
