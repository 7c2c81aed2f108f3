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
                if (b_2.restrictionsReceiver == null) {
                    b_2.restrictionsReceiver = RestrictionsBroadcastReceiver().apply { callback = ScopeCallback(scope, 0) }
                    val filter = IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED")
                    // From API 33 registration goes through CommonUtil (not exported); older releases use the
                    // plain Context call.
                    if (Build.VERSION.SDK_INT >= 33) {
                        CommonUtil.registerBroadcastReceiver(context, b_2.restrictionsReceiver, filter, false)
                    } else {
                        context.registerReceiver(b_2.restrictionsReceiver, filter)
                    }
                }
                // Suspends until the producer is closed, then runs branch 0 of ContextAction to
                // unregister the receiver.
                scope.awaitClose(ContextAction(context, 0) as () -> Unit)
            }
        }
        return Unit
    }
}
