/*
 * Handles the outcome of many unrelated SIP requests through one DataProvider subclass. The
 * integer request type picks the branch and the listener type that the untyped callback is cast
 * to. onSuccess, onError and onFailure share the same numbering, so a sender must pair each type
 * with a callback of the matching class, or the cast throws when the result arrives. Types 0 to 10
 * are listed explicitly. Every other value treats the callback as a CompletableDeferred that a
 * waiting coroutine reads: it is completed with null on success and with a GeolocationError
 * otherwise.
 */
package app.beacon

import kotlinx.coroutines.CompletableDeferred
import android.content.ContentValues
import android.util.Pair
import app.task.BaseTask
import events.BusEvent
import app.eventbus.MessageEventBusService as EventBus
import app.media.FileUtils
import app.mybusiness.DuplicateValueManager
import app.mybusiness.ProcessForwardManager
import tf.DeleteProfilePictureCallback
import app.sip.request.BaseRequest
import app.storage2.AppStorage
import com.dormeren.smartms.lib.core.api.messaging.ILoadMessages
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ProviderDelegate
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFileUtil
import core.SdkEnvironment
import java.io.File
import java.io.IOException

/**
 * Response callback shared by several SIP requests; [requestType] selects
 * how the result is handled and which kind of [callback] is notified.
 */
internal class SipResponseCallback(val callback: Any?, val requestType: Int) : DataProvider(24) {

    /**
     * On success, types 4, 5 and 6 only log. Type 7 stores a message instead of notifying anyone.
     * Type 8 changes local contact and file data before notifying. The remaining types call their
     * listener's onSuccess.
     */
    override fun onSuccess(data: Any?) {
        when (requestType) {
            0 -> {
                Logger.i(
                    Pair.create("SwBeaconManager", "requestSipBeaconOptions"),
                    "BEACON",
                    "on success "
                )
                (callback as BeaconServiceStateListener?)?.onSuccess()
            }
            // A nullable cast like this one skips a null callback silently. A non-null callback of
            // another class throws ClassCastException.
            1 -> (callback as OperationListener<*>?)?.success()
            // Types 2 and 3 are handled identically in all three methods.
            2 -> (callback as SettingsRequestCallback?)?.onSuccess()
            3 -> (callback as SettingsRequestCallback?)?.onSuccess()
            4 -> {
                Logger.d(
                    Pair.create("ProcessDuplicationValueManager", "sendProcessDuplicateValuesRequest"),
                    "MY_BUSINESS_PROCESS",
                    "sendProcessDuplicateValuesRequest sent successfully"
                )
            }
            5 -> {
                Logger.d(
                    Pair.create("ProcessForwardManager", "sendGenerateProcessPdfRequest"),
                    "MY_BUSINESS_PROCESS",
                    "GenerateProcessPdf sent successfully"
                )
            }
            6 -> {
                Logger.d(
                    Pair.create("AttachmentDownloadHandler", "constructDownloadRequestHolder"),
                    "SERVICE",
                    "onSuccessed s = $data"
                )
            }
            // For type 7 the callback is the sent ServiceMessage itself, not a listener. It is
            // stamped with the own phone's international number before being stored locally.
            7 -> {
                val senderNumber = PhoneDataProvider
                        .getInstance()
                        .getOrCreateCurrentPhone(SdkEnvironment.sdkState.context)
                        .internationalNumber

                // This cast is non-nullable, so a null or non-ServiceMessage callback throws here
                // instead of being skipped.
                val baseMessage = (callback as ServiceMessage).apply {
                    _setSenderNumber(senderNumber)
                }

                // The event is posted only when addMessage returns a value above 0. When it
                // returns 0 or less, nothing is announced.
                if (MessageDataProvider.getInstance()
                        .addMessage(
                            SdkEnvironment.sdkState.context,
                            baseMessage
                        ) > 0L
                ) {
                    val messageList = ArrayList<BaseMessage>().apply {
                        add(baseMessage)
                    }
                    // The bus event carries a new list that holds only this message.
                    EventBus.getInstance().post(BusEvent(295, messageList))
                }
            }
            // For type 8, after the server confirms the deletion, the photo_uri of the contact
            // linked to the own phone is cleared. Then the cached picture file is removed and the
            // listener is told.
            8 -> {
                Logger.d(
                    Pair.create("SmartMSSettingsManager", "sendDeletePictureRequest"),
                    "SETTINGS|SETTINGS_USER",
                    "DeleteProfilePictureMessageRequest succuss :  $data"
                )
                val senderNumber = PhoneDataProvider
                        .getInstance()
                        .getOrCreateCurrentPhone(SdkEnvironment.sdkState.context)

                // The contact is looked up by the systemContactId of the current phone record, the
                // same record that supplies the international number below.
                val contact = ContactDataProvider
                        .getInstance()
                        .getContactBySystemContactId(
                            SdkEnvironment.sdkState.context, senderNumber.systemContactId
                        )

                // clears the photo uri of the own contact
                val photoValues = ContentValues().apply {
                    put("photo_uri", "")
                }

                ContactDataProvider
                        .getInstance()
                        .updateContact(
                            SdkEnvironment.sdkState.context,
                            contact!!,
                            photoValues
                        )

                val internationalNumber = senderNumber.internationalNumber
                // The cached picture path is the attachments directory, a separator, the
                // international number and ".jpg". For example, number +331 gives a path ending in
                // /+331.jpg.
                val photoFile = AppStorage.getAttachmentsDir().toString() +
                        File.separator + internationalNumber + ".jpg"
                try {
                    // When validation rejects the path, the callback is notified and the method
                    // returns before the file is deleted.
                    if (!SecureFileUtil.validateFilePath(
                            SdkEnvironment.sdkState.context,
                            photoFile,
                            true
                        )
                    ) {
                        Logger.w(
                            Pair.create("SmartMSSettingsManager", "sendDeletePictureRequest"),
                            "ATTACHMENT",
                            "path not valid, symbolic link"
                        )
                        (callback as DeleteProfilePictureCallback?)?.onSuccess()
                        // The early return skips the file deletion. The listener has already
                        // received onSuccess, so the callback looks the same whether or not the
                        // file was removed.
                        return
                    }
                } catch (ioException: IOException) {
                    // An IOException from validation is only logged. Execution then falls through
                    // to the deletion below as if the path had passed.
                    Logger.w(
                        Pair.create("SmartMSSettingsManager", "sendDeletePictureRequest"),
                        "ATTACHMENT",
                        "IOException occurred"
                    )
                }
                // The deletion result is only logged. The listener receives onSuccess whether the
                // file was removed, missing or left in place.
                val isDeleted = FileUtils.deleteFileByPath(photoFile)
                Logger.d(
                    Pair.create("SmartMSSettingsManager", "sendDeletePictureRequest"),
                    "SETTINGS|SETTINGS_USER",
                    "deleted succuss :  $isDeleted"
                )
                (callback as DeleteProfilePictureCallback?)?.onSuccess()
            }
            // For type 9 the callback is a ProviderDelegate. It gets onSuccess here and the
            // matching error or failure call in the other methods.
            9 -> {
                Logger.d(
                    Pair.create("SmartMSSettingsManager", "sendProcAutoSaveSetting"),
                    "SETTINGS|SETTINGS_USER",
                    " ProcAutoSave success $data"
                )
                (callback as ProviderDelegate?)?.onSuccess()
            }
            // For type 10 the callback is a DataProvider. Its loader, which must be an
            // ILoadMessages or null, receives the result, and a null provider or loader is
            // skipped.
            10 -> {
                Logger.d(
                    Pair.create("MessagingSyncManager", "sendConversationListRequest"),
                    "SYNC",
                    "msg"
                )
                ((callback as DataProvider?)?.loader as ILoadMessages?)?.onSuccess()
            }
            else -> {
                // Any type outside 0 to 10, negatives included, lands here. The callback must be a
                // CompletableDeferred, because the non-nullable cast throws on null or any other
                // object.
                Logger.d(
                    Pair.create("GeolocationSipHelper", "sendSubscriberDataUpdateRequest"),
                    "GEOLOCATION",
                    "list of tracked participant sent successfully !"
                )
                // hands the result (null on success) to the waiting caller
                ((callback as CompletableDeferred<GeolocationError?>) as CompletableDeferred<GeolocationError?>).complete(null)
            }
        }
    }

    /**
     * Error handling follows the same type numbering as onSuccess. Listeners that accept an
     * integer code get it directly, and the others get it logged or wrapped in an error object.
     */
    override fun onError(request: BaseRequest, error: Int) {
        when (requestType) {
            0 -> {
                Logger.w(
                    Pair.create("SwBeaconManager", "requestSipBeaconOptions"),
                    "BEACON",
                    "on error : $error"
                )
                (callback as BeaconServiceStateListener?)?.onErrorCode(error)
            }
            // On error, type 1 reports a MyBusinessError with code 3, while onFailure below uses
            // code 2. The message text is the same in both.
            1 -> {
                (callback as OperationListener<*>?)?.error(
                    MyBusinessError(
                        3,
                        "An error occurred while synchronizing read notification.",
                        null
                    )
                )
            }
            2 -> (callback as SettingsRequestCallback?)?.onErrorCode(error)
            3 -> (callback as SettingsRequestCallback?)?.onErrorCode(error)
            // notifyFailure receives 1 on both the error and the failure path, so the manager
            // cannot tell them apart.
            4 -> {
                Logger.e(
                    Pair.create("ProcessDuplicationValueManager", "sendProcessDuplicateValuesRequest"),
                    "MY_BUSINESS_PROCESS",
                    "Error on sending Process Duplicate Values Request= $request error = $error"
                )
                (callback as DuplicateValueManager).notifyFailure(1)
            }
            // On error, type 5 notifies the manager's own listener and resets currentProcessUUID
            // to null. onFailure below only notifies and leaves currentProcessUUID unchanged.
            5 -> {

                Logger.e(
                    Pair.create("ProcessForwardManager", "sendGenerateProcessPdfRequest"),
                    "MY_BUSINESS_PROCESS",
                    "Error on sending GenerateProcessPdf request = $request error = $error"
                )
                (callback as ProcessForwardManager).apply {
                    this.callback?.onFailed()
                    currentProcessUUID = null
                }
            }
            6 -> {
                // only the callback type is checked
                callback as BaseTask
            }
            // For type 7 nothing happens on error or failure, so the ServiceMessage is stored only
            // after success.
            7 -> {
                // Do nothing
            }
            8 -> {
                Logger.w(
                    Pair.create("SmartMSSettingsManager", "sendDeletePictureRequest"),
                    "SETTINGS|SETTINGS_USER",
                    "DeleteProfilePictureMessageRequest error : $error"
                )
                (callback as DeleteProfilePictureCallback?)?.onErrorCode(error)
            }
            9 -> {
                Logger.w(
                    Pair.create("SmartMSSettingsManager", "sendProcAutoSaveSetting"),
                    "SETTINGS|SETTINGS_USER",
                    "ProcAutoSave error: $error"
                )
                (callback as ProviderDelegate?)?.onErrorCode(error)
            }
            // Error and failure both pass the same fixed text to the loader's onError, and the
            // code or failure text is not forwarded.
            10 -> {
                Logger.d(
                    Pair.create("MessagingSyncManager", "sendConversationListRequest"),
                    "SYNC",
                    "error"
                )
                ((callback as DataProvider?)?.loader as ILoadMessages?)
                    ?.onError("An error has been occurred when trying to load conversation!")
            }
            else -> {
                Logger.e(
                    Pair.create("GeolocationSipHelper", "sendSubscriberDataUpdateRequest"),
                    "GEOLOCATION",
                    "list subscriber not sent --> error =$error"
                )
                // The SIP error code becomes the GeolocationError code, so the awaiting coroutine
                // receives the original number.
                val geolocationError = GeolocationError(
                    error,
                    "An error has occurred when try to track participants"
                )
                ((callback as CompletableDeferred<GeolocationError?>) as CompletableDeferred<GeolocationError?>).complete(geolocationError)
            }
        }
    }

    /**
     * The failure path carries a text instead of an integer code. Listeners with an onFailure
     * method receive that text, while the others either log it or map it to a fixed code.
     */
    override fun onFailure(data: String) {
        when (requestType) {
            0 -> {
                Logger.w(
                    Pair.create("SwBeaconManager", "requestSipBeaconOptions"),
                    "BEACON",
                    "on fail : $data"
                )
                (callback as BeaconServiceStateListener?)?.onFailure(data)
            }
            // Type 1 wraps a failure as MyBusinessError code 2, which separates it from the code 3
            // used by onError.
            1 -> {
                (callback as OperationListener<*>?)?.error(
                    MyBusinessError(
                        2,
                        "An error occurred while synchronizing read notification.",
                        null
                    )
                )
            }
            2 -> (callback as SettingsRequestCallback?)?.onFailure(data)
            3 -> (callback as SettingsRequestCallback?)?.onFailure(data)
            4 -> {
                Logger.e(
                    Pair.create("ProcessDuplicationValueManager", "sendProcessDuplicateValuesRequest"),
                    "MY_BUSINESS_PROCESS",
                    "send ProcessDuplicateValuesRequest request Failed. $data"
                )
                (callback as DuplicateValueManager).notifyFailure(1)
            }
            5 -> {
                Logger.e(
                    Pair.create("ProcessForwardManager", "sendGenerateProcessPdfRequest"),
                    "MY_BUSINESS_PROCESS",
                    "GenerateProcessPdf request Failed. $data"
                )
                (callback as ProcessForwardManager).callback?.onFailed()
            }
            6 -> {
                // only the callback type is checked
                callback as BaseTask
            }
            7 -> {
                // Do nothing
            }
            8 -> {
                Logger.w(
                    Pair.create("SmartMSSettingsManager", "sendDeletePictureRequest"),
                    "SETTINGS|SETTINGS_USER",
                    "DeleteProfilePictureMessageRequest failed : $data"
                )
                (callback as DeleteProfilePictureCallback?)?.onFailure(data)
            }
            9 -> {
                Logger.w(
                    Pair.create("SmartMSSettingsManager", "sendProcAutoSaveSetting"),
                    "SETTINGS|SETTINGS_USER",
                    "ProcAutoSave failed: $data"
                )
                (callback as ProviderDelegate?)?.onFailure(data)
            }
            10 -> {
                Logger.d(
                    Pair.create("MessagingSyncManager", "sendConversationListRequest"),
                    "SYNC",
                    "fail"
                )
                ((callback as DataProvider?)?.loader as ILoadMessages?)
                    ?.onError("An error has been occurred when trying to load conversation!")
            }
            else -> {
                Logger.e(
                    Pair.create("GeolocationSipHelper", "sendSubscriberDataUpdateRequest"),
                    "GEOLOCATION",
                    "list subscriber not sent --> failure = $data"
                )
                // A failure brings no code, so the fixed code 8 is used. The awaiting coroutine
                // cannot tell it from an onError call that also reported 8.
                val geolocationError = GeolocationError(
                    8,
                    "An error has occurred when try to track participants"
                )
                ((callback as CompletableDeferred<GeolocationError?>) as CompletableDeferred<GeolocationError?>).complete(geolocationError)
            }
        }
    }
}
