package form.widget


/**
 * Callback chosen by kind: 0 builds the widget layout for value, 1 passes value as the new display
 * mode. (The emergency-alert kind is STWEmergencyManager.startEmergencyAlert's own lambda now.)
 */
class AlertIntentFactory(@JvmField val value: Int, @JvmField val kind: Int) : Function2<Any?, Any?, Any?>
{
   override fun invoke(param1: Any?, param2: Any?): Any? {
      when (kind) {
         0 -> {
            (param2 as BaseWidget).buildLayout(value)
            return Unit
         }
         else -> {
            (param2 as BaseWidget).onDisplayModeChanged(value)
            return Unit
         }
      }
   }
}
