/*
 * A java.util.function.Function whose caseIndex picks the behaviour: 0 and 1 turn an activity's
 * back callback on or off from an Int code, and any other index formats one header from a map as
 * key=value.
 */
package app.callbacks

import android.util.Pair.create
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.ui.activity.ConversationMediaActivity
import java.util.function.Function

class SwitchedFunction(val host: Any?, val caseIndex: Int) : Function<Any?, Any?> {
    override fun apply(input: Any?): Any? {
        val result = Unit
        when (caseIndex) {
            0 -> {
                // Only a code of 1 enables the callback; null or any other value disables it.
                val isEnabled = (input as Int?) == 1
                val activity = host as ConversationMediaActivity
                LOGGER.i(
                    create(
                        "ConversationMediaActivity",
                        "updateBackPressed"
                    ),
                    "MESSAGE",
                    "isEnabled: $isEnabled"
                )
                activity.backPressedCallback.isEnabled = isEnabled
            }

            1 -> {
                // Here the enabling code is 2, and the result is not logged.
                val isEnabled = (input as Int?) == 2
                val activity = host as MapContainerActivity
                activity.backPressCallback.isEnabled = isEnabled
            }

            else -> {
                val key = input as String
                val header = host as Map<String, String?>
                // A missing key still formats; for example, with map {a=1}, input "a" gives "a=1"
                // and input "b" gives "b=null".
                return "$key=${header[key]}"
            }
        }
        // Cases 0 and 1 return Unit.
        return result
    }
}
