package form.widget

import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Callback chosen by kind: 0 builds the widget layout for value, 1 passes value as the new display
 * mode, and any other kind starts the emergency alert action for value inside a coroutine.
 */
class AlertIntentFactory(@JvmField val value: Int, @JvmField val kind: Int) : Function2<Any?, Any?, Any?>
{
   override fun invoke(param1: Any?, param2: Any?): Any? {
      when (kind) {
         0 -> {
            (param2 as BaseWidget).buildLayout(value)
            return Unit
         }
         1 -> {
            (param2 as BaseWidget).onDisplayModeChanged(value)
            return Unit
         }
         else -> {
            // Here param1 must be the CoroutineScope and param2 the Continuation; the result may
            // be a suspension marker rather than a final value.
            @Suppress("UNCHECKED_CAST")
            return STWEmergencyManager.startEmergencyAlertAction(value, param1 as CoroutineScope, param2 as Continuation<Any?>)
         }
      }
   }
}
