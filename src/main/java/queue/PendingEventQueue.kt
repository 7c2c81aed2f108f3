package queue

import com.dormeren.smartms.lib.core.api.myrules.STWMyRulesPackageListListener

/**
 * The listeners of the My Business process packages list: STWMyRulesManager registers and
 * unregisters them, and a change of the package list tells each one (TaskDispatcher kind 5, run
 * only while some listener is registered).
 */
object PendingEventQueue {
    @JvmField
    val listeners = HashSet<STWMyRulesPackageListListener>()
}
