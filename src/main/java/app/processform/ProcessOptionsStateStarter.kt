/*
 * Keeps ProcessOptionsStateCollector running only while the activity is at least STARTED. The
 * collector is restarted on each start and cancelled when the activity stops.
 */
package app.processform

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity

public class ProcessOptionsStateStarter(private val activity: ProcessOptionsActivity) {
   public suspend fun start() {
      this.activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
         ProcessOptionsStateCollector(activity).collect()
      }
   }
}
