package wf

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

/**
 * A subscription to the SDK's events: receives each event it matches, until disposed.
 */
interface Subscription : Disposable {
    fun onNext(event: STWEvent)
}
