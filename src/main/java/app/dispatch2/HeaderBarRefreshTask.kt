package app.dispatch2

import com.dormeren.smartms.emergency.view.EmergencyHeaderBar

/**
 * Resets the emergency header bar's bias (the ambient-listening button's refresh callback). (Kind
 * 11 of ViewActionTask.)
 */
class HeaderBarRefreshTask(@JvmField val headerBar: EmergencyHeaderBar) : () -> Any? {

    override fun invoke(): Any? = run {
        headerBar.setHeaderBias(false)
        Unit
    }
}
