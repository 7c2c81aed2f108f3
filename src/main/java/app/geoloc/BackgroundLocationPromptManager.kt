/*
 * Decides whether to show the background-location prompt screen and reports the user's answer
 * through an optional callback. It stops early, without calling back, for an account that is not
 * authenticated and synced or for a geolocation status of 0. When the stored "don't show again"
 * flag is set it answers false at once. Otherwise it starts the prompt activity through a one-shot
 * result registration whose result is mapped to the confirm lambda (true) or the refuse lambda
 * (false).
 */
package app.geoloc

import android.app.Activity
import android.content.Intent
import android.util.Pair
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.ComponentActivity
import app.dispatch3.ActivityResultOutcomeCallback
import preferences.PreferenceHelper
import com.dormeren.smartms.geolocation.ui.activity.GeolocationPromptActivity
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi

object BackgroundLocationPromptManager {

    @JvmStatic
    fun showBackgroundLocationPrompt(activity: Activity, callback: ((Boolean) -> Unit)?) {
        // Neither this exit nor the status check below invokes the callback, so a caller cannot
        // rely on always hearing back.
        if (!STWAccountManager.getInstance()
                .isUserAuthenticatedAndAccountSynced(activity)) return

        val geolocationStatus = STWGeolocationApi.getGeolocationStatus()
        if (geolocationStatus == 0) return

        val dontShowAgain = PreferenceHelper.getPreferences(activity)
            .getBoolean("geolocation_prompt_activity_dont_show_again", false)

        STWLoggerHelper.LOGGER.d(
            Pair.create("BackgroundLocationPromptManager", "handleBackgroundLocationPrompt"),
            "GEOLOCATION",
            "dontShowAgain = $dontShowAgain, geolocationStatus = $geolocationStatus"
        )

        if (dontShowAgain) {
            callback?.invoke(false)
            return
        }

        val intent = Intent(activity, GeolocationPromptActivity::class.java).apply {
            // SINGLE_TOP reuses a prompt instance already on top of the task instead of stacking a
            // second copy.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        val confirmCallback = { callback?.invoke(true) }
        val refuseCallback = { callback?.invoke(false) }

        // Only activities exposing a result registry can launch the prompt for a result
        val launcher = if (activity !is ComponentActivity) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ActivityForResultUtilKt", "startActivityForResult"),
                "APPLICATION",
                "Your activity does not support the ActivityResultLauncher!"
            )
            // With no launcher the prompt is not shown and the callback is never invoked.
            null
        } else {
            // Declared before registering so the result callback can unregister this same launcher
            // once its single result has arrived.
            var registered: ActivityResultLauncher<Intent>? = null
            registered = activity.activityResultRegistry.register(
                "GeolocationIntentUtil",
                ActivityResultContracts.StartActivityForResult(),
                ActivityResultCallback<ActivityResult> { result ->
                    registered?.unregister()
                    ActivityResultOutcomeCallback({ confirmCallback() }, { refuseCallback() })
                        .onActivityResult(result)
                }
            )
            registered
        }
        launcher?.launch(intent)
    }
}
