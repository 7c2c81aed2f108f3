/*
 * Holds the entry points for importing and exporting settings and the checks around them. Export
 * runs as a coroutine on IO in this object's own scope, and the channel check runs on IO in the
 * application scope; both return at once. Import first checks that settings may be modified, then
 * asks for confirmation in a dialog whose button listeners carry the further work. The other
 * helpers map setting type numbers, gate features by permission and switch the ValviRo flag along
 * with its service.
 */
package app.util

import android.content.Context
import android.text.Html
import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.messaging.util.MessageUtil
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import alarm.audio.ValviRoHelper
import app.channel.ValviRoSettings2
import app.dialog.DialogHelper
import app.dispatch3.DialogClickListener2
import kotlinx.coroutines.SupervisorJob

object SettingImportExportHelper {

    /**
     * The SupervisorJob keeps one failed export from cancelling the others. exportSettings
     * overrides the Default dispatcher with IO.
     */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Inputs 0 and 1 map to 4 and 2; every other value, negatives included, maps to 6.
     */
    fun mapSettingType(settingType: Int): Int {
        return when (settingType) {
            0 -> 4
            1 -> 2
            else -> 6
        }
    }

    fun handleValviRoStatus(context: Context, newValviRoStatus: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingImportExportHelper", "handleValviRoStatus"),
            "ImportExportSetting",
            "newValviRoStatus = $newValviRoStatus"
        )
        // The flag is stored before the start or stop call.
        ValviRoSettings2.setEnabled(newValviRoStatus)
        if (newValviRoStatus) {
            ValviRoHelper.startValviRoIfEnabled(context, true)
        } else {
            STWValviRoManager.getInstance().stopValviRo(context)
        }
    }

    fun checkChannelExists(context: Context, channelId: String?, callback: () -> Unit) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingImportExportHelper", "isChannelExist"),
            "VOIP|VOIP_Channel",
            "channelId = $channelId"
        )
        // A null or empty ID only logs a warning, and the callback is not called.
        if (channelId.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SettingImportExportHelper", "isChannelExist"),
                "VOIP|VOIP_Channel",
                "channelId is null or empty"
            )
            return
        }
        // The callback is handed to ChannelExistenceCheck and is not called here.
        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO, block = ChannelExistenceCheck(context, channelId, callback) as suspend CoroutineScope.() -> Unit)
    }

    fun isFeatureAllowed(settingType: Int, context: Context): Boolean {
        // Types 3 and 4 need walkie-talkie permission on top of their own emergency permission.
        // Type 2 needs only the emergency message permission. Any type outside 1 to 4 is refused.
        return when (settingType) {
            1 -> STWCallApi.isWalkieTalkieAllowed(context)
            2 -> STWEmergencyApi.isEmergencyMessageAllowed()
            3 -> STWCallApi.isWalkieTalkieAllowed(context) && STWEmergencyApi.isEmergencyCallAllowed()
            4 -> STWCallApi.isWalkieTalkieAllowed(context) && STWEmergencyApi.isEmergencyAmbientListeningAllowed()
            else -> false
        }
    }

    fun exportSettings(context: Context, exporterName: String, settingObject: JSONObject) {
        scope.launch(Dispatchers.IO, block = SettingsImportTask(context, settingObject, exporterName) as suspend CoroutineScope.() -> Unit)
    }

    fun importSettings(context: Context, attachmentId: String, title: String) {
        if (STWAccountManagerKt.isSettingsModificationAllowed(context)) {
            val obj = MessageUtil.fixSettingsFileNAme(context, title)
            // The fixed file name is inserted into an HTML string, so it is rendered as part of
            // the markup.
            val spanned = Html.fromHtml(context.resources.getString(R.string.mdpi_confirmation_import_setting, obj))
            // Confirm goes to DialogClickListener3 with the attachment ID and the fixed name;
            // cancel goes to DialogClickListener2(1).
            DialogHelper.showDialog(
                context,
                context.getString(R.string.mdpi_import_export_dialog_title_import_settings),
                spanned,
                R.string.mdpi_common_import,
                R.string.mdpi_common_cancel,
                0,
                true,
                DialogClickListener3(context, attachmentId, 0, obj),
                DialogClickListener2(1)
            )
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SettingImportExportHelper", "importSettings"),
                "SETTINGS|SETTINGS_USER",
                "Settings modification is not allowed"
            )
            // Duration 0 is Toast.LENGTH_SHORT; no dialog is shown in this branch.
            Toast.makeText(context, R.string.mdpi_common_operation_not_allowed, 0).show()
        }
    }
}
