/*
 * Runs collectSecondaryFlow for the activity inside a block that repeatOnLifecycle starts whenever
 * the activity reaches STARTED and cancels whenever it drops below that state.
 */
package app.processform

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity

class ProcessOptionsStartedJob(private val activity: ProcessOptionsActivity) {
   public suspend fun start() {
      this.activity.repeatOnLifecycle(
         Lifecycle.State.STARTED,
         { collectSecondaryFlow(activity) }
      )
   }
}
