package app.settings2

import com.dormeren.smartms.lib.core.api.account.settings.STWRoleIconListener
import tf.AccountSettingsNotifier

/**
 * Tells the role icon listeners (those STWAccountSettings.registerToRoleIconEvents keeps in the
 * notifier's profileListeners) that the role icon feature was allowed or disallowed. Runs on a
 * copy of the set, so a listener may unregister itself from its callback.
 */
class RoleIconFeatureTask(private val notifier: AccountSettingsNotifier, private val isAllowed: Boolean) : Runnable {

    override fun run() {
        for (listener in HashSet<Any?>(notifier.profileListeners)) {
            (listener as STWRoleIconListener).onRoleIconFeatureChanged(isAllowed)
        }
    }
}
