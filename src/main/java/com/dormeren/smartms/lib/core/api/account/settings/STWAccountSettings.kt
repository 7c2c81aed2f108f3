package com.dormeren.smartms.lib.core.api.account.settings

import account.AccountManager
import app.audio.ContextAction
import android.content.Context
import android.net.Uri
import android.util.Pair
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.sync.item.CloudStorageSettings
import com.dormeren.smartms.lib.core.service.CallForwardingManager
import com.dormeren.smartms.lib.core.service.DisplayNameOrderCallback
import com.dormeren.smartms.lib.core.service.SettingsImportTask
import com.dormeren.smartms.lib.core.service.UserAvailabilityRequestCallback
import com.dormeren.smartms.lib.core.service.AccountAvailabilityCallback
import com.dormeren.smartms.lib.logger.Logger
import config.AppResources
import app.contact4.ContactManager
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.timer.ExecutorHolder
import app.timer.TaskExecutor
import app.companylogo.CompanyLogoTask
import net.gotev.uploadservice.BinaryUploadRequest
import device2.NetworkManager
import app.messaging2.MultiOperationCallback
import app.util2.ProfilePictureUrlSource
import app.storage.SecureFileStorage
import app.media.FileUtilImpl
import app.upload.OperationParams
import app.call.video2.ConversationIconCallback
import app.di.PreferenceStore
import app.mybusiness.ProcessCallback
import app.sip.request.ServiceRequest
import app.sip.request.SettingsMessageRequest
import account.response.ResponseResolver
import app.beacon.SipResponseCallback
import tf.AccountSettingsNotifier
import tf.ChangeAvailabilityCallback
import tf.ChangeCustomEmailCallback
import tf.DeleteProfilePictureCallback
import tf.ResetSettingsCallback
import tf.UpdateCustomAliasCallback
import tf.UpdateCustomStatusCallback
import tf.UpdateDisplayNameOrderCallback
import tf.UploadProfilePictureCallback
import app.settings.async.SettingsExportTask
import app.sip.RequestContext
import app.sip.SipManager
import app.attachment.upload.AttachmentUploadService
import app.attachment.upload.NotifyRunnable
import app.attachment.upload.UploadServiceRunnable
import app.media.CommonLocationUtil
import app.media.FileUtils
import app.media.StringUtil
import app.async.tasks.MainThreadCallbackWorker
import java.io.File
import java.io.FileNotFoundException
import java.net.MalformedURLException
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

class STWAccountSettings private constructor() {
    /** The running settings export task (SettingsAsyncTask); a new export cancels it. */
    private var primary: Any? = null
    /** The running settings import task (SettingsImportTask); a new import cancels it. */
    private var secondary: Any? = null

    /**
     * Stop observing the server name change.
     *
     * @param listener a server name changed listener to unregister
     */
    fun unregisterServerNameChanges(listener: STWServerNameCallback?) {
        val services = AccountSettingsNotifier.getInstance()
        // Null listeners are ignored. The emptiness check only skips a remove that could not
        // succeed.
        if (services.serverNameListeners.isNotEmpty() && listener != null) {
            services.serverNameListeners.remove(listener)
        }
    }

    /**
     * Start observing any company information change (for example application link ...etc).
     *
     * @param listener a company information changed listener to register
     */
    fun registerCompanyInformationChanged(listener: STWCompanyInformationChanged) {
        // This listener is not nullable, so no null check is needed before adding it.
        val services = AccountSettingsNotifier.getInstance()
        services.companyInformationListeners.add(listener)
    }

    /**
     * Stop observing any company information change.
     *
     * @param listener a company information changed listener to unregister
     */
    fun unregisterCompanyInformationChanged(listener: STWCompanyInformationChanged) {
        val services = AccountSettingsNotifier.getInstance()
        services.companyInformationListeners.remove(listener)
    }

    /**
     * Start observing any account change.
     *
     * @param listener an account changed listener to register
     */
    fun registerAccountChanged(listener: STWAccountChanged) {
        val services = AccountSettingsNotifier.getInstance()
        services.accountListeners.add(listener)
    }

    /**
     * Stop observing any account change.
     *
     * @param listener an account changed listener to unregister
     */
    fun unregisterAccountChanged(listener: STWAccountChanged) {
        val services = AccountSettingsNotifier.getInstance()
        services.accountListeners.remove(listener)
    }

    /**
     * Return the server human friendly name
     *
     * @param context current context
     *
     * @return String the server human friendly name
     */
    fun getServerName(context: Context): String {
        // Getters call getInstance() only to make sure the notifier singleton exists. The value
        // itself comes from preferences, and is an empty string when it is unset.
        AccountSettingsNotifier.getInstance()
        return PreferenceStore.getPreferences(context).getString("sip_server_human_friendly_name", "")
    }

    /**
     * Start observing the server name change.
     *
     * @param listener a server name changed listener to register
     */
    fun registerToServerNameChanges(listener: STWServerNameCallback?) {
        val services = AccountSettingsNotifier.getInstance()
        if (listener != null) {
            services.serverNameListeners.add(listener)
        }
    }

    /**
     * Start observing any user custom alias change.
     *
     * @param listener a user custom alias changed listener to register
     */
    fun registerToAliasEvents(listener: STWUserCustomAliasCallback?) {
        val services = AccountSettingsNotifier.getInstance()
        if (listener != null) {
            services.userCustomAliasListeners.add(listener)
        }
    }

    /**
     * Stop observing any user custom alias change.
     *
     * @param listener a user custom alias changed listener to unregister
     */
    fun unregisterFromAliasEvents(listener: STWUserCustomAliasCallback?) {
        val services = AccountSettingsNotifier.getInstance()
        if (services.userCustomAliasListeners.isNotEmpty() && listener != null) {
            services.userCustomAliasListeners.remove(listener)
        }
    }

    /**
     * Start observing any user custom status change.
     *
     * @param listener a user custom status changed listener to register
     */
    fun registerToUserCustomStatus(listener: STWUserCustomStatusCallback?) {
        val services = AccountSettingsNotifier.getInstance()
        if (listener != null) {
            services.userCustomStatusListeners.add(listener)
        }
    }

    /**
     * Stop observing any user custom status change.
     *
     * @param listener a user custom status listener to unregister
     */
    fun unregisterToUserCustomStatus(listener: STWUserCustomStatusCallback?) {
        val services = AccountSettingsNotifier.getInstance()
        // Some unregister methods skip the emptiness check. Removing a listener that is absent has
        // no effect, so behaviour is the same.
        if (listener != null) {
            services.userCustomStatusListeners.remove(listener)
        }
    }


    /**
     * Whether the user can change their own alias or not according to the value that is set in
     * CMS.
     *
     * @param context the current context
     *
     * @return true if AllowAliasModificationsFromClient is true ,
     * and false otherwise
     */
    fun isAliasModificationAllowed(context: Context) = PreferenceStore.getPreferences(context).getBoolean(
        "AllowAliasModificationsFromClient", false
    )

    /**
     * Whether the user can change their own profile or not according to the value that is set in
     * CMS .
     *
     * @param context the current context
     *
     * @return true if AllowUserModificationsFromClient is true ,
     * and false otherwise
     */
    fun isProfileModificationsFromClientAllowed(context: Context): Boolean {
        AccountSettingsNotifier.getInstance()
        return PreferenceStore.getPreferences(context)
            .getBoolean(
                "AllowUserModificationsFromClient", true
            )
    }

    /**
     * Set user availability to a new value.
     *
     * @param context      is the context
     * @param availability is a user-defined value
     * @param listener     listener will be notify.
     */
    fun updateUserAvailability(
        context: Context, availability: Int, listener: STWOperationCallback<STWAccountSettingsError?>?
    ) {
        AccountSettingsNotifier.getInstance()
        // The permission check runs before any request is built. When availability changes are not
        // allowed, the listener gets error 5 and nothing is sent. A null listener is silently
        // skipped.
        if (!PreferenceStore.getPreferences(context).getBoolean(
                "AllowUserAvailability", context.resources.getBoolean(R.bool.allow_user_availability_default_value)
            )
        ) {
            if (listener != null) {
                SettingsErrorReporter.reportError(
                    5, "Change user availability is failed", listener
                )
            }
            return
        }
        val settingsManager = CallForwardingManager.getInstance()
        val operationCallback = ChangeAvailabilityCallback(listener)
        Logger.d(
            Pair.create("SmartMSSettingsManager", "requestSipToChangeUserAvailability"), "GEOLOC",
            "send request to change UserAvailability to value = $availability"
        )
        val settingItems: HashMap<String?, Any?> = HashMap()
        settingItems["user_availability_key"] = availability

        val messageRequest = SettingsMessageRequest(context, settingItems)
        // Every request goes through the shared SIP queue. The result comes back asynchronously
        // through the response callback, never as a return value.
        val responseResolver = ResponseResolver(false)
        val responseCallback = UserAvailabilityRequestCallback(
            availability, operationCallback
        )
        val requestContext = RequestContext(messageRequest, responseCallback, responseResolver)

        SipManager.getInstance().addRequest(requestContext)
    }

    /**
     * Get user availability.
     *
     * @param context is the context
     * @return Long , the availability value
     */
    fun getUserAvailability(context: Context): Long {
        AccountSettingsNotifier.getInstance()
        // The argument order here is default first, then key.
        return PreferenceStore.getPreferences(context).getLong(AppResources.longValue, "UserAvailability")
    }

    /**
     * Get whether user availability is allowed or not.
     *
     * @param context is the context
     * @return true if the update user availability is allowed, and false otherwise
     */
    fun isUserAvailabilityAllowed(context: Context): Boolean {
        AccountSettingsNotifier.getInstance()
        return PreferenceStore.getPreferences(context).getBoolean("AllowUserAvailability", context.resources.getBoolean(R.bool.allow_user_availability_default_value))
    }

    /**
     * Start observing whether user availability is allowed or not and enabled it.
     *
     * @param listener an allow user availability listener to register
     */
    @Deprecated("")
    fun registerToAllowUserAvailabilityEvents(listener: STWAllowUserAvailabilityListener?) {
        val services = AccountSettingsNotifier.getInstance()
        if (listener != null) {
            services.allowUserAvailabilityListeners.add(listener)
        }
    }

    /**
     * Stop observing whether user availability is allowed or not.
     *
     * @param listener an allow user availability listener to unregister
     */
    fun unregisterFromAllowUserAvailabilityEvents(listener: STWAllowUserAvailabilityListener?) {
        val services = AccountSettingsNotifier.getInstance()
        if (services.allowUserAvailabilityListeners.isNotEmpty() && listener != null) {
            services.allowUserAvailabilityListeners.remove(listener)
        }
    }

    /**
     * Start observing any display name order change.
     *
     * @param listener a listener for display name order
     */
    fun registerToDisplayNameOrderEvents(listener: STWDisplayNameOrderListener?) {
        val services = AccountSettingsNotifier.getInstance()
        if (listener != null) {
            services.displayNameOrderListeners.add(listener)
        }
    }

    /**
     * Unregister from display name order events.
     *
     * @param listener a listener for display name order
     */
    fun unregisterFromDisplayNameOrderEvents(listener: STWDisplayNameOrderListener?) {
        val services = AccountSettingsNotifier.getInstance()
        if (services.displayNameOrderListeners.isNotEmpty() && listener != null) {
            services.displayNameOrderListeners.remove(listener)
        }
    }

    /**
     * Updates the display name order.
     *
     * @param context  is the context
     * @param order    the new display name order
     * @param listener a function that will be called as soon as the display name order change.
     */
    fun updateDisplayNameOrder(
        context: Context, order: String, listener: STWOperationCallback<STWAccountSettingsError?>
    ) {
        AccountSettingsNotifier.getInstance()
        val settingsManager = CallForwardingManager.getInstance()
        val operationCallback = UpdateDisplayNameOrderCallback(listener)
        Logger.d(
            Pair.create("SmartMSSettingsManager", "requestSipToChangeDisplayNameOrder"), "SETTINGS|SETTINGS_USER",
            "send request to change DisplayNameOrder to value = $order"
        )
        val settingItems: HashMap<String?, String?> = HashMap()
        settingItems["display_name_order_key"] = order
        val messageRequest = SettingsMessageRequest(context, settingItems)
        val responseResolver = ResponseResolver(false)
        val responseCallback = DisplayNameOrderCallback(order, operationCallback)
        val requestContext = RequestContext(messageRequest, responseCallback, responseResolver)

        SipManager.getInstance().addRequest(requestContext)
    }

    /**
     * Start observing whether this device supports operational status feature or not.
     *
     * @param listener a Operation status listener to register
     */
    @Deprecated("")
    fun registerToOperationalStatusEvents(listener: STWOperationStatusListener) {
        STWAccountManagerKt.registerToOperationalStatusEvents(listener)
    }

    /**
     * Stop observing whether this device supports operational status feature or not.
     *
     * @param listener a Operation status listener to unregister
     */
    @Deprecated("")
    fun unregisterFromOperationalStatusEvents(listener: STWOperationStatusListener) {
        STWAccountManagerKt.unregisterFromOperationalStatusEvents(listener)
    }

    /**
     * Whether this device supports operational status feature or not.
     *
     * @param context the current context
     *
     * @return true if operational status is supported, and false otherwise
     */
    @Deprecated("")
    fun isOperationalStatusAllowed(context: Context) = app.util6.isOperationalStatusAllowed

    /**
     * Whether this device supports show/hide status of disconnected contacts feature or not.
     *
     * @return true if allowed, and false otherwise
     */
    fun isDisplayDisconnectedUsersAllowed(context: Context): Boolean {
        AccountSettingsNotifier.getInstance()
        return PreferenceStore.getPreferences(context).getBoolean("DisplaySubscriberAsDisconnectedWhenNotReachable", false)
    }

    /**
     * Start observing any change of the show/hide status of disconnected contacts feature.
     *
     * @param listener a listener to register
     */
    fun registerForDisconnectedUserFeatureChanged(listener: STWDisconnectedUserFeatureChangedListener?) {
        val services = AccountSettingsNotifier.getInstance()
        if (listener != null) {
            services.clientListeners.add(listener)
        }
    }

    /**
     * Stop observing any change of the show/hide status of disconnected contacts feature.
     *
     * @param listener a listener to unregister
     */
    fun unregisterForDisconnectedUserFeatureChanged(listener: STWDisconnectedUserFeatureChangedListener?) {
        val services = AccountSettingsNotifier.getInstance()
        if (listener != null) {
            services.clientListeners.remove(listener)
        }
    }

    /**
     * Register to role icon events.
     *
     * @param listener :
     * listener that will be notified whenever the role icon
     * is changed.
     */
    fun registerToRoleIconEvents(listener: STWRoleIconListener?) {
        val services = AccountSettingsNotifier.getInstance()
        if (listener != null) {
            services.profileListeners.add(listener)
        }
    }

    /**
     * Unregister from role icon events.
     *
     * @param listener
     * :listener that will be notified whenever the role icon is
     * changed.
     */
    fun unregisterFromRoleIconEvents(listener: STWRoleIconListener?) {
        val services = AccountSettingsNotifier.getInstance()
        if (services.profileListeners.isNotEmpty() && listener != null) {
            services.profileListeners.remove(listener)
        }
    }

    /**
     * Upload a file to be a user picture
     *
     * @param context current context
     * @param file upload file
     * @param listener callback of the result
     */
    fun uploadUserPicture(
        context: Context, file: File, listener: STWOperationCallback<STWAccountSettingsError?>
    ) {
        AccountSettingsNotifier.getInstance()
        val settingsManager = CallForwardingManager.getInstance()
        val operationCallback = UploadProfilePictureCallback(listener)
        val transferCallback = AccountAvailabilityCallback(
            settingsManager, file, 0, operationCallback
        )
        val uuid = UUID.randomUUID().toString()
        Logger.d(
            Pair.create("SmartMSSettingsManager", "sendUploadProfilePictureRequest"), "SETTINGS|SETTINGS_USER",
            "uuid value : $uuid"
        )
        // The transaction id is stored before the upload starts, so code that reads this
        // preference can tie the upload result to this request.
        PreferenceStore.getPreferences(context).putString("upload_picture_transaction_uuid", uuid)
        val manager = AttachmentUploadService.instance
        Logger.d(
            Pair.create("AttachmentUploadService", "prepareProfilePictureUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "prepare to update the file with uuid = $uuid"
        )
        // A UUID string from randomUUID is never blank, so in practice only the network branch and
        // the upload branch below are reached.
        if (StringUtil.isBlank(uuid)) {
            Logger.w(
                Pair.create("AttachmentUploadService", "prepareProfilePictureUpload"),
                "ATTACHMENT|ATTACHMENT_UPLOAD", " file could not be null"
            )
        } else if (!NetworkManager.isConnected()) {
            Logger.d(
                Pair.create("AttachmentUploadService", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "listen to network until become available then start retry download attachments"
            )
            Logger.d(
                Pair.create("AttachmentUploadService", "prepareProfilePictureUpload"),
                "ATTACHMENT|ATTACHMENT_UPLOAD", "uuid = $uuid"
            )
            TaskExecutor.execute(UploadServiceRunnable(transferCallback, uuid, 0))
        } else {
            // The entry is registered with the service and put in uploadQueue before the request
            // starts. The delegate and NotifyRunnable look the upload up by uuid, so it must
            // already be there.
            manager.addOperationToQueue(uuid, uuid)
            TaskExecutor.execute(UploadServiceRunnable(transferCallback, uuid, 1))
            val uploadEntry = OperationParams(uuid, null, false, transferCallback)
            val uploadQueue = manager.mRunningUploadRequests
            uploadQueue[uuid] = uploadEntry
            // A uuid that is already queued is only logged and not started again, which avoids two
            // transfers for one transaction.
            if (AttachmentUploadService.isUploadQueued(uuid)) {
                Logger.w(
                    Pair.create("AttachmentUploadService", "startProfilePicture"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "UploadUUID : $uuid already in the queue!"
                )
            } else {
                Logger.i(
                    Pair.create("AttachmentUploadService", "startProfilePicture"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "Star uploading attachment with uploadUUID : $uuid"
                )
                try {
                    val fileSize = FileUtilImpl.getFileSize(file.absolutePath)
                    Logger.d(
                        Pair.create("AttachmentUploadService", "startProfilePicture"),
                        "ATTACHMENT|ATTACHMENT_UPLOAD", "[ attachmentSize = $fileSize, fileSize : $fileSize]"
                    )
                    val sdkConfig = SdkEnvironment.sdkState
                    // The body is sent with PUT from offset 0 and a fixed Content-Length equal to
                    // the file size, with up to 3 retries. The file is kept after success because
                    // it belongs to the caller.
                    BinaryUploadRequest(sdkConfig.context, uuid, SecureFileStorage(), ProfilePictureUrlSource())
                        .addHeader("Content-Type", FileUtils.getMimeType(file.path))
                        .addHeader("Content-Length", "" + fileSize).setRange(0L).setMethod("PUT")
                        .setFileToUpload(sdkConfig.context, file.path).setAutoDeleteSuccessfullyCompletedFiles(false)
                        .setUsesFixedLengthStreamingMode(true).setMaxRetries(3).setDelegate(manager.statusDelegate)
                        .setFileSize(fileSize)
                        .startOperation()
                    // The entry is read back from the queue instead of using uploadEntry, because
                    // the delegate may have replaced or removed it once the operation started.
                    val queuedEntry = uploadQueue[uuid]
                    if (queuedEntry != null && queuedEntry.listener != null) {
                        TaskExecutor.execute(NotifyRunnable(1, queuedEntry, uuid))
                    }
                } catch (e: FileNotFoundException) {
                    Logger.e(
                        Pair.create("AttachmentUploadService", "startProfilePicture"), e,
                        "ATTACHMENT|ATTACHMENT_UPLOAD", " an error occurred while uploading process"
                    )
                } catch (e: MalformedURLException) {
                    Logger.e(
                        Pair.create("AttachmentUploadService", "startProfilePicture"), e,
                        "ATTACHMENT|ATTACHMENT_UPLOAD", " an error occurred while uploading process"
                    )
                } catch (e: IllegalArgumentException) {
                    Logger.e(
                        Pair.create("AttachmentUploadService", "startProfilePicture"), e,
                        "ATTACHMENT|ATTACHMENT_UPLOAD", " Missing some arguments"
                    )
                } catch (e: SecurityException) {
                    Logger.e(
                        Pair.create("AttachmentUploadService", "startProfilePicture"), e,
                        "ATTACHMENT|ATTACHMENT_UPLOAD", " Security exception"
                    )
                }
            }
        }
    }

    /**
     * Delete the user picture.
     *
     * @param listener callback of the result
     * @param context current context
     */
    fun deleteUserPicture(
        context: Context, listener: STWOperationCallback<STWAccountSettingsError?>
    ) {
        AccountSettingsNotifier.getInstance()
        val settingsManager = CallForwardingManager.getInstance()
        val operationCallback = DeleteProfilePictureCallback(listener)
        // The request code 8 routes the SIP response to the delete-picture result.
        val responseCallback = SipResponseCallback(
            operationCallback, 8
        )
        val responseResolver = ResponseResolver(false)
        val messageRequest = ServiceRequest(context, 1)
        val requestContext = RequestContext(messageRequest, responseCallback, responseResolver)

        SipManager.getInstance().addRequest(requestContext)
    }

    /**
     * Return the max picture size that was set from the CMS
     *
     * @param context current context
     *
     * @return int the maximum allowed size for picture
     */
    fun getMaxPictureSize(context: Context): Int {
        AccountSettingsNotifier.getInstance()
        // The argument order here is default first, then key: the result is 200 when the server
        // has not set a maximum.
        return PreferenceStore.getPreferences(context)
            .getInt(200, "user_picture_max_size")
    }

    /**
     * Returns the phone of the user.
     *
     * @param context is the context
     * @return PhoneItem, the user phone
     */
    fun getUserPhone(context: Context): PhoneItem? {
        AccountSettingsNotifier.getInstance()
        return PhoneDataProvider.getInstance()
            .getPhoneByNumber(AccountManager.instance.getUserName(context))
    }

    /**
     * Returns user custom status.
     *
     * @param context is the context
     * @return String, the custom status
     */
    fun getUserCustomStatus(context: Context): String? {
        AccountSettingsNotifier.getInstance()
        val phone = PhoneDataProvider.getInstance()
            .getPhoneByNumber(AccountManager.instance.getUserName(context))
        // The result is null when no phone matches the user name or no contact exists for it.
        return phone?.let {
            ContactManager.getContactForPhone(context, it)
        }?.status
    }

    /**
     * Returns user custom alias.
     *
     * @param context is the context
     * @return String , the custom alias
     */
    fun getUserCustomAlias(context: Context): String? {
        AccountSettingsNotifier.getInstance()
        val phone = PhoneDataProvider.getInstance()
            .getPhoneByNumber(AccountManager.instance.getUserName(context))
        return phone?.let {
            ContactManager.getContactForPhone(context, it)
        }?.alias
    }

    /**
     * Returns user display name.
     *
     * @param context is the context
     * @return String
     */
    fun getUserDisplayName(context: Context): String? {
        AccountSettingsNotifier.getInstance()
        val phone = PhoneDataProvider.getInstance()
            .getPhoneByNumber(AccountManager.instance.getUserName(context))
        // Unlike the status and alias getters, a null phone is passed on to the contact lookup
        // here and not short-circuited.
        val contact = ContactManager.getContactForPhone(context, phone)
        return ContactDataProvider.getDisplayName(context, contact)
    }

    /**
     * Load user picture that was set in CMS
     *
     * @param lifecycleOwner the current lifecycle owner
     * @param imageView the image view that will hold the image
     * @param defaultContactIconResources the default user picture resources
     * @param context the current application context
     */
    @Deprecated("")
    fun loadUserPicture(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        imageView: ImageView,
        defaultContactIconResources:DefaultContactIconResources
    ) {
        AccountSettingsNotifier.getInstance()
        val pictureTask = ContextAction(context, 10)
        val pictureCallback = ConversationIconCallback(
            context,
            lifecycleOwner.lifecycle,
            imageView,
            defaultContactIconResources
        )
        // The picture is loaded on the background dispatcher within the application scope. The
        // callback is given the lifecycle owner and the view that receive the image.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO, block = MainThreadCallbackWorker(11, pictureCallback, pictureTask) as suspend CoroutineScope.() -> Unit)


    }

    /**
     * Start observing any change to the cloud storage quota
     *
     * @param listener a cloud storage listener to register
     */
    fun registerToCloudStorageEvents(listener: STWCloudStorageCallback?) {
        val services = AccountSettingsNotifier.getInstance()
        if (listener != null) {
            services.cloudStorageListeners.add(listener)
        }
    }

    /**
     * Stop observing any change to the cloud storage quota
     *
     * @param listener a cloud storage listener to unregister
     */
    fun unregisterToCloudStorageEvents(listener: STWCloudStorageCallback?) {
        val services = AccountSettingsNotifier.getInstance()
        if (services.cloudStorageListeners.isNotEmpty() && listener != null) {
            services.cloudStorageListeners.remove(listener)
        }
    }

    /**
     * Stop observing any user availability change.
     *
     * @param listener a user availability changed listener to unregister
     */
    fun unregisterToUserAvailability(listener: STWUserAvailabilityListener?) {
        val services = AccountSettingsNotifier.getInstance()
        if (listener != null) {
            services.userAvailabilityListeners.remove(listener)
        }
    }

    /**
     * Start observing any user availability change.
     *
     * @param listener a user availability changed listener to register
     */
    fun registerToUserAvailability(listener: STWUserAvailabilityListener?) {
        val services = AccountSettingsNotifier.getInstance()
        if (listener != null) {
            services.userAvailabilityListeners.add(listener)
        }
    }

    /**
     * Gets the application link.
     *
     * @param context the current context
     * @return the application link, if available in setting manager, otherwise return empty String
     */
    fun getApplicationLink(context: Context): String {
        AccountSettingsNotifier.getInstance()
        return PreferenceStore.getPreferences(context).getString("applicationLink", "")
    }

    /**
     * Gets the Organization Label.
     *
     * @param context the current context
     * @return the organization label, if available in setting manager, otherwise return empty String
     */
    fun getOrganizationLabel(context: Context): String {
        AccountSettingsNotifier.getInstance()
        return PreferenceStore.getPreferences(context).getString("OrganizationLabel", "")
    }

    /**
     * Gets the Company id.
     *
     * @param context the current context
     * @return the company id, if available in setting manager,
     * otherwise return empty String
     */
    fun getCompanyId(context: Context): String {
        AccountSettingsNotifier.getInstance()
        return PreferenceStore.getPreferences(context).getString("companyId", "")
    }

    /**
     * Returns the user alias status
     *
     * @param context the current context
     */
    @Deprecated("")
    fun getUserAliasStatus(context: Context): Long {
        return PreferenceStore.getPreferences(context)
            .getLong(AppResources.defaultLongValue, "AliasStatus")
    }

    /**
     * Returns true if the user alias is allowed and false otherwise
     *
     * @param context the current context
     */
    fun isUserAliasAllowed(context: Context): Boolean {
        return PreferenceStore.getPreferences(context).getBoolean("AllowAlias", false)
    }

    /**
     * Returns true if the cloud storage service is enabled or not
     */
    val isCloudStorageEnabled: Boolean get() {
        AccountSettingsNotifier.getInstance()
        return CloudStorageSettings.isCloudStorageEnabled()
    }

    /**
     * Asks the server for the current cloud storage quota status; the answer reaches the cloud
     * storage listeners.
     */
    fun requestForCloudStorageQuotaStatus(context: Context?) {
        AccountSettingsNotifier.getInstance()
        CloudStorageSettings.sendCloudStorageQuotaStatusRequest(context ?: SdkEnvironment.sdkState.context)
    }

    /**
     * Returns the maximum possible size for the quota
     */
    val maxSizeForQuota: Int get() {
        AccountSettingsNotifier.getInstance()
        return CloudStorageSettings.getMaxSizeForQuota()
    }

    /**
     * Returns the processes element size
     */
    val processesSize: Int get() {
        AccountSettingsNotifier.getInstance()
        return CloudStorageSettings.getProcessesSize()
    }

    /**
     * Returns the attachment element size
     */
    val attachmentSize: Int get() {
        AccountSettingsNotifier.getInstance()
        return CloudStorageSettings.getAttachmentSize()
    }

    /**
     * Returns the fill percentage value
     */
    val fillPercentage: Int get() {
        AccountSettingsNotifier.getInstance()
        return CloudStorageSettings.getFillPercentage()
    }

    /**
     * Returns the maximum used size for the quota
     */
    val usedSizeForQuota: Int get() {
        AccountSettingsNotifier.getInstance()
        return CloudStorageSettings.getUsedSizeForQuota()
    }

    /**
     * Returns the thresholdsWaringValue value for the quota
     */
    val thresholdsWaringValue: Int get() {
        AccountSettingsNotifier.getInstance()
        return CloudStorageSettings.getThresholdsWaringValue()
    }

    /**
     * Returns the thresholdsAlertValue value for the quota
     */
    val thresholdsAlertValue: Int get() {
        AccountSettingsNotifier.getInstance()
        return CloudStorageSettings.getThresholdsAlertValue()
    }

    /**
     * Returns the adminEmail value for the quota
     */
    val adminEmail: String? get() {
        AccountSettingsNotifier.getInstance()
        return CloudStorageSettings.getAdminEmail()
    }

    /**
     * Returns the adminName value for the quota
     */
    val adminName: String? get() {
        AccountSettingsNotifier.getInstance()
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("AdminName", "")
    }

    /**
     * Returns isProcessesCountedInStorage value for the quota
     */
    val isProcessesCountedInStorage: Boolean get() {
        AccountSettingsNotifier.getInstance()
        return CloudStorageSettings.isProcessesCountedInStorage()
    }

    /**
     * Returns isMessageAttachmentsCountedInStorage value for the quota
     */
    val isMessageAttachmentsCountedInStorage: Boolean get() {
        AccountSettingsNotifier.getInstance()
        return CloudStorageSettings.isMessageAttachmentsCountedInStorage()
    }

    /**
     * Update the user's alias.
     *
     * @param context the current context
     * @param alias the text form for the alias
     *
     * @param listener the callback to execute the STWOperationCallback implementation
     */
    fun updateUserCustomAlias(
        context: Context, alias: String, listener: STWOperationCallback<STWAccountSettingsError?>
    ) {
        AccountSettingsNotifier.getInstance()
        val settingsManager = CallForwardingManager.getInstance()
        val operationCallback =
            UpdateCustomAliasCallback(listener)
        // The request code 4 selects alias handling in the shared callback, while status updates
        // below use 3.
        val responseCallback = MultiOperationCallback(
            4, alias, operationCallback
        )
        val responseResolver = ResponseResolver(false)
        Logger.w(
            Pair.create("SmartMSSettingsManager", "sendNewUserCustomAlias"), "SETTINGS|SETTINGS_USER",
            "userCustomAlias: $alias"
        )
        val settingItems: HashMap<String?, String?> = HashMap()
        settingItems["Alias"] = alias

        val messageRequest = SettingsMessageRequest(context, settingItems)
        val requestContext = RequestContext(messageRequest, responseCallback, responseResolver)

        SipManager.getInstance().addRequest(requestContext)
    }

    /**
     * Update the user's email.
     *
     * @param context the current context
     * @param email the new email of the user
     *
     * @param listener the callback to execute the STWOperationCallback implementation
     */
    fun updateUserCustomEmail(
        context: Context, email: String, listener: STWOperationCallback<STWAccountSettingsError?>?
    ) {
        AccountSettingsNotifier.getInstance()
        // The flag defaults to true, so email changes are refused with error 18 until the setting
        // is explicitly stored as false.
        if (PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("login_use_company_id", true)) {
            if (listener != null) {
                SettingsErrorReporter.reportError(
                    18, "User not allowed to change his email", listener
                )
            }
            return
        }
        val settingsManager = CallForwardingManager.getInstance()
        val operationCallback = ChangeCustomEmailCallback(listener)
        val responseCallback = ProcessCallback(email, context, operationCallback)
        val responseResolver = ResponseResolver(false)
        val settingItems: HashMap<String?, String?> = HashMap()
        settingItems["email_key"] = email
        val messageRequest = SettingsMessageRequest(context, settingItems)
        val requestContext = RequestContext(messageRequest, responseCallback, responseResolver)

        SipManager.getInstance().addRequest(requestContext)
    }

    /**
     * Update the user's status.
     *
     * @param context the current context
     * @param status the text form for the status
     *
     * @param listener the callback to execute the STWOperationCallback implementation
     */
    fun updateUserCustomStatus(
        context: Context, status: String, listener: STWOperationCallback<STWAccountSettingsError?>
    ) {
        AccountSettingsNotifier.getInstance()
        val settingsManager = CallForwardingManager.getInstance()
        val operationCallback = UpdateCustomStatusCallback(listener)
        // The request code 3 selects custom status handling in the shared callback.
        val responseCallback = MultiOperationCallback(
            3, status, operationCallback
        )
        val responseResolver = ResponseResolver(false)
        val settingItems: HashMap<String?, String?> = HashMap()
        settingItems["custom_status_key"] = status
        val messageRequest = SettingsMessageRequest(context, settingItems)
        val requestContext = RequestContext(messageRequest, responseCallback, responseResolver)

        SipManager.getInstance().addRequest(requestContext)
    }

    /**
     * Apply the specified settings.
     *
     * @param context current context
     * @param filePath file to apply
     * @param listener listener will be notify
     */
    @Deprecated("")
    fun importSettings(
        context: Context, filePath: String, listener: STWImportSettingsCallback
    ) {
        AccountSettingsNotifier.getInstance()
        // A blank path returns without calling the listener. The attachment overload below reports
        // an error in the same case.
        if (StringUtil.isBlank(filePath)) {
            return
        }
        val fileStorageService = this
        val settings = fileStorageService.secondary as SettingsImportTask?

        settings?.cancel(true)
        val settingsImportTask = SettingsImportTask(context, listener)
        fileStorageService.secondary = settingsImportTask
        settingsImportTask.execute(filePath)
    }

    /**
     * Apply the settings stored in the specified attachment.
     *
     * @param context current context
     * @param attachmentId id of the settings attachment
     * @param listener listener will be notify
     */
    fun importSettings(
        context: Context, attachmentId: String?, listener: ImportSettingsCallBack?
    ) {
        AccountSettingsNotifier.getInstance()
        if (StringUtil.isBlank(attachmentId)) {
            listener?.onError(STWAccountSettingsError(13, "Invalid settings attachment"))
            return
        }
        val attachment: BaseAttachment? = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId)
        // only settings attachments (type 16) can be imported
        if (attachment == null || attachment.attachmentType != 16) {
            listener?.onError(STWAccountSettingsError(13, "Invalid settings attachment"))
            return
        }
        val attachmentUri: Uri? = attachment.attachmentUri
        if (attachmentUri == null) {
            listener?.onError(STWAccountSettingsError(13, "Invalid settings attachment"))
            return
        }
        val fileStorageService = this
        // Only one import task runs at a time: the previous task in the secondary slot is
        // cancelled before the new one replaces it.
        val settings = fileStorageService.secondary as SettingsImportTask?
        settings?.cancel(true)
        val settingsImportTask = SettingsImportTask(context, listener)
        fileStorageService.secondary = settingsImportTask
        settingsImportTask.execute(attachmentUri)
    }

    /**
     * Export the current settings of the user in a file.
     *
     * @param context current context
     * @param listener listener will be notify
     */
    fun exportSettings(context: Context, listener: STWExportSettingsCallback) {
        AccountSettingsNotifier.getInstance()
        val `object` = this
        // Export uses the primary slot, so an export cancels an earlier export but not a running
        // import.
        val settings = `object`.primary as SettingsExportTask?
        settings?.cancel(true)
        val settingsAsyncTask = SettingsExportTask(listener)
        `object`.primary = settingsAsyncTask
        settingsAsyncTask.execute(context)
    }


    /**
     * Load application company logo
     *
     * @param imageView the application company logo
     * */
    fun loadCompanyLogo(imageView: ImageView, listener: STWOperationCallback<STWAccountSettingsError>?) {
        AccountSettingsNotifier.getInstance()
        // The logo task runs on the shared executor, so this returns before the image is set. The
        // result goes to the listener.
        ExecutorHolder.executor.execute(CompanyLogoTask(imageView, listener))

    }

    /**
     * Reset the current settings of the user using the default configuration from CMS.
     *
     * @param context current context
     * @param listener listener will be notify
     */
    fun resetSettings(
        context: Context, listener: STWOperationCallback<STWAccountSettingsError?>
    ) {
        AccountSettingsNotifier.getInstance()
        val settingsManager = CallForwardingManager.getInstance()
        val resetSettingsCallback = ResetSettingsCallback(listener)
        // Unlike the single-field updates, this callback is built from the settings manager rather
        // than from a request code and value.
        val callback = MultiOperationCallback(settingsManager, resetSettingsCallback)
        val sdkConfig = SdkEnvironment.sdkState
        // The stored boolean is mapped to 0 or 1 so it can be compared with isLocationEnabled,
        // which uses the same encoding.
        var geolocationDeviceStatus =
            if (PreferenceStore.getPreferences(sdkConfig.context).getBoolean("GeolocationDeviceStatus", false)) 1 else 0
        Logger.d(
            Pair.create("SmartMSSettingsManager", "sendResetSettings"), "SETTINGS|SETTINGS_USER",
            "geolocationDeviceStatus value : " + (geolocationDeviceStatus != 0)
        )
        val isLocationEnabled = if (CommonLocationUtil.isLocationEnabled(sdkConfig.context)) 1 else 0
        // -1 is the default when nothing has been sent yet, so it never equals 0 or 1 and the
        // comparison below treats the live state as unsent.
        val lastGeolocationDeviceStatus =
            PreferenceStore.getPreferences(sdkConfig.context).getLong(-1L, "LastSentGeolocationDeviceStatus")
        val responseResolver = ResponseResolver(false)
        val settingItems = HashMap<String?, Any?>()
        settingItems["public_visibility_key"] = AppResources.defaultGeoLocValue
        settingItems["geolocation_activated_key"] = AppResources.defaultGeoLocuserAvailabilityValue
        //if the current value of the geoloc is different
        // from the one in the setting manager and it has not just been sent from the device
        if ((geolocationDeviceStatus != isLocationEnabled) && (isLocationEnabled.toLong() != lastGeolocationDeviceStatus)) {
            settingItems["geolocation_device_status_key"] = isLocationEnabled != 0
        }
        // The reset request carries every field it restores in one settings message, so the server
        // applies them together and one callback reports the result.
        settingItems["user_availability_key"] = AppResources.longValue.toInt()
        settingItems["display_name_order_key"] = "FN"
        // Add call forwarding settings to the current settings request ( reset settings process)
        // The call forwarding settings to be added are : call forwarding settings and default call forwarding type
        settingItems["call_forwarding_settings_key"] = "CallForwardingDefaultProfileSettings"
        settingItems["call_forwarding_settings_type_key"] = 1
        val messageRequest = SettingsMessageRequest(context, settingItems)
        val requestContext = RequestContext(messageRequest, callback, responseResolver)

        SipManager.getInstance().addRequest(requestContext)
    }

    companion object {
        @JvmField
        val instance = STWAccountSettings()

        @JvmStatic
        fun getInstance(): STWAccountSettings = instance

    }
}
