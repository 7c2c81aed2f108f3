/*
 * Passes an event to the wrapped listener only while the owner's lifecycle state is at least
 * STARTED, and drops it otherwise. All three kind branches make the same check, so kinds 0, 1 and
 * 2 as used by EventBus behave alike. The state is read anew for each event, so delivery resumes
 * once the owner is started again.
 */
package app.api

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener

internal class LifecycleAwareListener(
    private val lifecycleOwner: LifecycleOwner,
    private val listener: STWEventListener<STWEvent>,
    private val kind: Int,
) : STWEventListener<STWEvent> {
    override fun onEvent(event: STWEvent) {
        when (kind) {
            0 -> {
                if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    listener.onEvent(event)
                }
            }

            1 -> {
                if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    listener.onEvent(event)
                }
            }

            else -> {
                if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    listener.onEvent(event)
                }
            }
        }
    }
}
