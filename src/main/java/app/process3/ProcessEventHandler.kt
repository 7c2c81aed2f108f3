/*
 * Adapts one function object to several event-subscription roles chosen by kind. Kinds 0 and 1
 * register the incoming Disposable with the owner. The other kinds act as filters that return true
 * only for events concerning the owner's processUUID.
 */
package app.process3

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessEvent
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessesDeleted

internal class ProcessEventHandler(
    private val owner: ProcessFormModelView,
    private val kind: Int
) : (Any) -> Any {

    override fun invoke(p1: Any): Any =
        when (kind) {
            0 -> owner.addDisposable(p1 as Disposable)
            1 -> owner.addDisposable(p1 as Disposable)
            2 -> (p1 as MyBusinessProcessEvent).processUUID == owner.processUUID
            // A deletion event carries a list of UUIDs, so a batch that includes this process
            // matches.
            3 -> (p1 as MyBusinessProcessesDeleted)
                .processUUIDList
                .contains(owner.processUUID)
            else -> (p1 as MyBusinessProcessEvent).processUUID == owner.processUUID
        }
}
