package app.audio

import android.os.Bundle
import com.dormeren.smartms.mdm.logger.Logger
import com.dormeren.smartms.mdm.restrictions.IRestrictionCallback
import kotlinx.coroutines.channels.ProducerScope

/**
 * Callback of the app restrictions receiver (ContinuationTask kind 0): each restrictions bundle the
 * receiver reads is sent to the restrictions flow's producer [scope]; a read failure is logged.
 */
class ScopeCallback(private val scope: ProducerScope<*>, private val kind: Int) : IRestrictionCallback {

    override fun onRestrictionsReceived(restrictions: Bundle) {
        (scope as ProducerScope<Bundle>).trySend(restrictions)
    }

    override fun onError(message: String) {
        Logger.error("RestrictionReceiver", message)
    }
}
