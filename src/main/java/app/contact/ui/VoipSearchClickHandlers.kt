/*
 * Handles button presses on the VoIP contact search screen, with the button chosen by the fixed
 * `kind` code given at construction. Kinds 0 and 1 (complete and video streaming) both pass the
 * holder's current items to handleSelectedContactAction and differ only in their log text. Kind 2
 * reads the session id, picks a call type, disables list selection and opens the dialer, with a
 * VoipSearchCallbacks of kind 4 as the result callback. Every other kind opens the search view.
 */
package app.contact.ui

import logging.LogHelper
import android.util.Pair
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.voip.util.IntentUtil

class VoipSearchClickHandlers(
    private val activity: VoipSearchActivityKt,
    private val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> { STWLoggerHelper.LOGGER.i(
                Pair.create("VoipSearchActivityKt", "initEvent"),
                "CONTACT",
                "Complete button is pressed"
            )
                // When contactListHolder is null, null is passed on; the cast does not check the
                // element type.
                activity.handleSelectedContactAction(
                    activity.contactListHolder?.items as List<STWContact>?)
                Unit
            }
            1 -> { STWLoggerHelper.LOGGER.i(
                Pair.create("VoipSearchActivityKt", "initEvent"), "CONTACT",
                "Video streaming button is pressed"
            )
                activity.handleSelectedContactAction(
                    activity.contactListHolder?.items as List<STWContact>?)
                Unit
            }
            2 -> { STWLoggerHelper.LOGGER.i(
                Pair.create("VoipSearchActivityKt", "initEvent"),
                "CONTACT",
                "Dialer button is pressed"
            )
                // The session id is read from the launching intent and stored on the activity
                // before the dialer opens, so the same value is logged and passed to IntentUtil.
                activity.sessionId = activity.intent.extras?.getString("session_id")
                LogHelper.logValue(
                    "mSessionID = ",
                    activity.sessionId,
                    STWLoggerHelper.LOGGER,
                    Pair.create("VoipSearchActivityKt", "initEvent"),
                    "CONTACT"
                )
                // Modes 4 and 5 open the dialer with call type 1, all others with call type 2
                val callType =
                    when (activity.selectMode) {
                        4, 5 -> 1
                        else -> 2
                    }
                // Selection is turned off before the dialer opens; nothing here turns it back on.
                activity.contactListHolder?.setSelectionEnabled(false)
                // Kind 4 of VoipSearchCallbacks handles the Intent the dialer returns. The cast
                // only changes the declared parameter type so it fits openDialerActivity.
                IntentUtil.openDialerActivity(activity, callType, activity.sessionId, VoipSearchCallbacks(activity, 4) as (Any) -> Unit)
                Unit
            }
            else -> { STWLoggerHelper.LOGGER.i(
                Pair.create("VoipSearchActivityKt", "initEvent"),
                "CONTACT",
                "Search button is pressed"
            )
                // Reached for any kind other than 0, 1 and 2.
                activity.displaySearchView()
                Unit
            }
        }
    }
}
