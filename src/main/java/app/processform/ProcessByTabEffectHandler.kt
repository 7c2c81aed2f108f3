/*
 * Handles a UI effect for the tab activity. When the effect equals the Holder singleton, it logs
 * the navigation and then calls CommonUtil.backToMainActivity with the activity.
 */
package app.processform

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ProcessByTabActivity
import app.process3.Holder
import app.util.CommonUtil

class ProcessByTabEffectHandler(private val activity: ProcessByTabActivity) {
   public suspend fun handle(effect: Holder) {
      // Only NavigateToMainActivity (the Holder singleton) is acted on; every other effect is ignored.
      if (effect == Holder.INSTANCE) {
         STWLoggerHelper.LOGGER
            .i(
               Pair.create("ProcessByTabActivity", "initObservers"),
               "MY_BUSINESS",
               "ProcessByTabUIEffect: NavigateToMainActivity"
            )
         CommonUtil.backToMainActivity(this.activity)
      }
   }
}
