/*
 * repeatOnLifecycle starts ProcessOptionsFlowCollector each time the activity reaches STARTED and
 * cancels it when the activity drops below that state. start suspends until the activity is
 * destroyed.
 */
package app.processform

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity

class ProcessOptionsFlowStarter(private val activity: ProcessOptionsActivity) {
   public suspend fun start() {
      this.activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
         ProcessOptionsFlowCollector(activity).collect()
      }
   }
}
