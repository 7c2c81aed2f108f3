/*
 * Adapts one DataProvider result callback to three request flows, chosen by kind: deleting a
 * process after the lead is untaken, a process update request, and a new custom user email. The
 * constructors put what each flow needs into the untyped target, payload and extra fields. Each of
 * onSuccess, onFailure and onError switches on kind and casts those fields back. Kinds 0 and 1
 * come through the first constructor. The second constructor always sets kind 2, and any kind
 * other than 0 or 1 takes the email branch.
 */
package app.mybusiness

import android.content.Context
import android.util.Pair
import tf.ChangeCustomEmailCallback
import app.sip.request.BaseRequest
import app.upload.ContactCallCoroutine
import app.mybusiness.process.deleteProcesses
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// kind 0: untake the lead (delete process), 1: process update request, 2: new user custom email
class ProcessCallback : DataProvider {
    /**
     * Selects the branch in every callback; only 0 and 1 are matched explicitly, and every other
     * value falls to the custom email branch.
     */
    val kind: Int
    val target: Any?
    val payload: Any?
    val extra: Any?

    constructor(target: MyBusinessManager?, payload: Any?, extra: Any?, kind: Int) : super(24) {
        this.kind = kind
        this.target = target
        this.payload = payload
        this.extra = extra
    }

    constructor(userEmail: String, context: Context, callback: ChangeCustomEmailCallback?) : super(24) {
        kind = 2
        payload = userEmail
        extra = context
        target = callback
    }

    override fun onSuccess(`object`: Any?) {
        when(kind) {
            0 -> {
                Logger.d(
                    Pair.create("MyBusinessManager", "handleDeleteProcess"), "MY_BUSINESS_PROCESS",
                    "untake the lead succeed"
                )
                val list = arrayListOf(payload as STWProcess)
                // Deletion runs in the application-wide scope, so it is not tied to the caller's
                // lifecycle; the single process is wrapped in a list because deleteProcesses takes
                // a list.
                SdkEnvironment.mApplicationCoroutineScope.launch { deleteProcesses(list, extra as STWProcessDeleteCallback?) }
            }
            1 -> {
                Logger.d(
                    Pair.create("MyBusinessManager", "sendProcessUpdateRequest"), "MY_BUSINESS_PROCESS",
                    " process sent successfully"
                )
            }
            else -> {
                Logger.d(
                    Pair.create("SmartMSSettingsManager", "sendNewUserCustomEmail"), "SETTINGS|SETTINGS_USER",
                    " SettingsMessageRequest succuss " + `object`
                )
                val userEmail = payload as String
                Logger.d(
                    Pair.create("SmartMSSettingsManager", "sendNewUserCustomEmail"), "SETTINGS|SETTINGS_USER",
                    " userCustomEmail value : " + userEmail
                )
                val context = extra as Context
                // The contact email update runs on the IO dispatcher, and the callback below is
                // told of success without waiting for that update to finish.
                SdkEnvironment.mApplicationCoroutineScope.launch(
                    Dispatchers.IO,
                    block = { ContactCallCoroutine(userEmail, context).updateMyContactEmail() }
                )
                (target as ChangeCustomEmailCallback?)?.onSuccess()
            }
        }
    }

    override fun onFailure(reason: String) {
        when(kind) {
            0 -> Logger.w(
                Pair.create("MyBusinessManager", "handleDeleteProcess"), "MY_BUSINESS_PROCESS",
                "untake the lead failed | reason : " + reason
            )
            1 -> {
                Logger.w(
                    Pair.create("MyBusinessManager", "sendProcessUpdateRequest"), "MY_BUSINESS_PROCESS",
                    " request failed to sent (error:" + reason + ")"
                )
                (target as MyBusinessManager).handleProcessUpdateFailure(payload as Context, reason, extra as String)
            }
            else -> {
                Logger.w(
                    Pair.create("SmartMSSettingsManager", "sendNewUserCustomEmail"), "SETTINGS|SETTINGS_USER",
                    "SettingsMessageRequest failed: " + reason
                )
                (target as ChangeCustomEmailCallback?)?.onFailure(reason)
            }
        }
    }

    override fun onError(request: BaseRequest?, errorCode: Int) {
        when(kind) {
            0 ->  Logger.e(
                Pair.create("MyBusinessManager", "handleDeleteProcess"), "MY_BUSINESS_PROCESS",
                "An error  occurred when trying to send untake the lead request"
            )
            1 -> {
                Logger.w(
                    Pair.create("MyBusinessManager", "sendProcessUpdateRequest"), "MY_BUSINESS_PROCESS",
                    " request not send (error:" + errorCode + ")"
                )
                (target as MyBusinessManager).handleProcessUpdateFailure(payload as Context, "", extra as String)
            }
            else -> {
                Logger.w(
                    Pair.create("SmartMSSettingsManager", "sendNewUserCustomEmail"), "SETTINGS|SETTINGS_USER",
                    "SettingsMessageRequest error: " + errorCode
                )
                (target as ChangeCustomEmailCallback?)?.onErrorCode(errorCode)
            }
        }
    }
}
