/*
 * Wraps ProcessRecipientListFlowCollector in repeatOnLifecycle, so collection runs only between
 * the activity's start and stop and begins again after each restart.
 */
package app.processform

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dormeren.smartms.mybusiness.activity.ProcessRecipientListActivity

public class ProcessRecipientListFlowStarter(private val activity: ProcessRecipientListActivity) {
   public suspend fun start() {
      this.activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
         ProcessRecipientListFlowCollector(activity).collect()
      }
   }
}
