package app.audio

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import com.facebook.imagepipeline.nativecode.b_2
import app.media.CommonUtil
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import com.dormeren.smartms.mdm.receiver.RestrictionsBroadcastReceiver
class ContinuationTask(private val context: Context, private val kind: Int, private val event: Any?) {
    suspend fun invokeSuspend(): Any {
        when (this.kind) {
            0 -> {
                // Registers the restrictions receiver once and keeps it until the flow is closed.
                val scope = this.event as ProducerScope<*>
                val context = this.context
                // The receiver is shared through b_2.restrictionsReceiver, so a second collector reuses the existing
                // one instead of registering a duplicate.
                val restrictionCallback = ScopeCallback(scope, 0)
                if (b_2.restrictionsReceiver == null) {
                    b_2.restrictionsReceiver = RestrictionsBroadcastReceiver().apply { callback = restrictionCallback }
                    val filter = IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED")
                    // From API 33 registration goes through CommonUtil (not exported); older releases use the
                    // plain Context call.
                    if (Build.VERSION.SDK_INT >= 33) {
                        CommonUtil.registerBroadcastReceiver(context, b_2.restrictionsReceiver, filter, false)
                    } else {
                        context.registerReceiver(b_2.restrictionsReceiver, filter)
                    }
                } else {
                    // The later collector takes the shared receiver over, so the changes reach it.
                    b_2.restrictionsReceiver?.callback = restrictionCallback
                }
                // Suspends until the producer is closed, then runs branch 0 of ContextAction to
                // unregister the receiver.
                // A collector whose receiver a later one took over leaves it registered for that one.
                scope.awaitClose { if (b_2.restrictionsReceiver?.callback === restrictionCallback) ContextAction(context, 0).invoke() }
            }
        }
        return Unit
    }
}
