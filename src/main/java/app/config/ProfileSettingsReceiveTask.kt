/*
 * Processes a pushed profile-settings message. The body supplies a timestamp and an allow flag,
 * which are kept in fields that getNotificationTag returns under tag 343. When the flag differs
 * from the stored value, it is saved as a string, angle references may be reset, and the access
 * controller is told that the blocked state changed.
 */
package app.config

import android.content.Context
import android.util.Pair
import app.di.PreferenceStore
import app.valviro.ValviRoManager
import app.braderel.InternalValviRoManager
import app.account.AccountManager
import app.task.BaseTask
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import valviro.ValviRoAccessController

class ProfileSettingsReceiveTask(context: Context) : BaseTask(context) {

	var lastTimestamp: Long = 0
	var allowSettingsModification: Boolean = true
	override fun showSilentMessageNotifications(headers: Map<String, Any?>): Boolean {
		return BaseTask.isValidHeaders(headers)
	}

	override fun getNotificationTag(): Pair<Int, Any?> {
		return Pair(343, Pair(lastTimestamp, allowSettingsModification))
	}

	override suspend fun doLogic(headers: Map<String, Any?>?, body: Map<String, Any?>?): Any {

		if (body == null) {
			Logger.w(Pair.create("ProfileSettingsReceiveTask", "doLogic"), "Remote_Settings", "body is null")
			return Unit
		}

		Logger.d(Pair.create("ProfileSettingsReceiveTask", "doLogic"), "Remote_Settings", "progress in logic")
		try {
			// The timestamp arrives as a Double and is truncated to a Long. A missing key or wrong
			// type throws, is logged by the catch and leaves the later steps undone, though the
			// timestamp may already have been updated.
			this.lastTimestamp = (body["UserProfileSettingsFileTimestamp"] as Double).toLong()
			allowSettingsModification = body["AllowSettingsModificationFromClient"] as Boolean
			val context = SdkEnvironment.sdkState.context
			val oldAllowStatus = AccountManager.isSettingsModificationAllowed(context)
			if (oldAllowStatus != allowSettingsModification) {
				PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("AllowSettingsModificationFromClient", allowSettingsModification.toString())
				val valviRoAccessController = ValviRoAccessController.getInstance()
				// Angle references are reset only when the state is not 2, no user profile
				// settings exist, and the stored flag (true by default) forbids user changes.
				if (2 != ValviRoManager.instance.valviRoState && !ValviRoAccessController.hasUserProfileSettings()) {
					val isUserAllowedToChangeValviRo =
						PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBooleanLocked("Allow_User_To_Change_Lone_Worker", true)
					if (!isUserAllowedToChangeValviRo)
						InternalValviRoManager.resetAngleReferences()
				}
				valviRoAccessController.handleAccessBlockedChanged()
			}
		} catch (e: Exception) {
			Logger.w(Pair.create("ProfileSettingsReceiveTask", "doLogic"), "Remote_Settings", e.toString())
		}
		return Unit
	}

}
