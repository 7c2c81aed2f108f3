/*
 * Runs one of many unrelated deferred actions, picked by an integer kind, against an untyped
 * target that each case casts to the type it expects. Cases update call, alert or list screens,
 * unregister listeners from account settings or the video-conference manager, refresh icon folders
 * from a downloaded zip, or build and return a value such as a token request, an input stream, an
 * error result or a screen delegate. Most acting cases return Unit, kinds 7 and 21 return null,
 * and the rest return what they build, so a caller must know which kind it asked for to use the
 * result. Kind and target are fixed at construction, and a mismatched pair fails with a
 * ClassCastException at the cast.
 */
package app.dispatch2

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import androidx.lifecycle.viewModelScope
import app.account2.AccountChangeListener
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.CodeVerifierUtil
import net.openid.appauth.TokenRequest
import app.callbacks.PendingCallback
import checks.Preconditions
import logging.LogHelper
import dialogs.DialogHelper
import app.geolocation.map.MapScreenController
import com.dormeren.smartms.lib.jitsi.IVideoConfListener
import app.media.CommonUtil
import app.media.FileUtils
import app.messaging2.PendingRequests
import app.screen.ScreenDelegate
import app.ui.click.PlayerSeekBarListener
import app.settings.BaseFragment
import app.settings.ContactListFragment
import app.settings.QrScanClickListener
import app.storage2.AppStorage
import app.mybusiness.helper.MyBusinessFileStorage
import app.theme.resolveThemeColor
import app.camera.ui.CallbackClickListener
import app.util.ConfirmAction
import app.call.video.BaseVideoCallActivity
import videostreaming2.SurfaceCallback
import app.call.video.VideoCallCallbacks
import app.voip.coroutines.WaitingVoipSessionViewModel
import app.whereareyou.BaseMapViewModel
import form.widget.ContactWidget
import com.dormeren.smartms.altbeacon.l0_2
import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity
import com.dormeren.smartms.call.features.conferencecall.view.VoIPConferenceCallView
import com.dormeren.smartms.call.features.videocall.activity.VideoCallActivity
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.call.features.videostreaming.activity.VideoStreamingActivity
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView
import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity
import com.dormeren.smartms.emergency.view.EmergencyHeaderBar
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.account.settings.STWServerNameCallback
import com.dormeren.smartms.lib.core.api.account.settings.STWUserAvailabilityListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.data.item.AttachmentUpload
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources
import com.dormeren.smartms.lib.core.data.provider.AttachmentUploadProvider
import com.dormeren.smartms.lib.core.network.voip.STWFreeCall
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.messaging.util.AttachmentUtilKt
import com.dormeren.smartms.mybusiness.activity.ProcessHistoryActivity
import com.dormeren.smartms.ui.activity.BugReportActivity
import com.dormeren.smartms.ui.activity.CalendarDetailActivity
import com.dormeren.smartms.ui.activity.ConversationMediaActivity
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Collections
import java.util.LinkedHashMap
import kotlinx.coroutines.launch

/** Runs one of several deferred actions, chosen by [kind], against [target]. */
class ViewActionTask(val target: Any?, val kind: Int) : () -> Any? {

    /**
     * The context is not used; the upload becomes the target with kind 2, so invoking this task
     * deletes that upload's record by its id.
     */
    constructor(context: Context, upload: AttachmentUpload) : this(upload, 2)

    /**
     * Each call reruns the chosen action, and any kind outside 0 to 28 falls through to the else
     * branch, which needs the target to be an l0_2.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            (target as ReceiveEmergencyAlertActivity).cancelNotification(true); Unit
        }
        // Wires the video call screen: the quality icon click, the zoom seek bar, the wide preview
        // as the current call's display, and a floating camera preview.
        1 -> {
            val activity = target as BaseVideoCallActivity
            val videoView = activity.baseVoipView as VoIPVideoCallView
            videoView.binding.qualityIcon.isClickable = true
            videoView.binding.qualityIcon.setOnClickListener(CallbackClickListener(videoView, 5))

            val zoomView = activity.baseVoipView as VoIPVideoCallView
            val zoomAction = VideoCallCallbacks(activity, 1)
            val slider: SeekBar = zoomView.binding.seekBar
            // The seek bar's range is 0 to 400, and its changes go through PlayerSeekBarListener
            // to the VideoCallCallbacks instance built above.
            slider.max = 400
            slider.setOnSeekBarChangeListener(PlayerSeekBarListener(zoomAction, 0))

            val widePreview = zoomView.widePreview
            val call = activity.videoCallViewModel.config.currentCall
            // With no current call no display is attached, but the floating preview steps below
            // still run.
            if (call != null) {
                (call as STWFreeCall).setDisplay(widePreview)
            }

            // The floating preview is created only once and reused by later invocations; if there
            // is no current call or no session identifier it stays null and the next step does
            // nothing.
            if (activity.floatingPreview == null) {
                STWLoggerHelper.LOGGER.i(Pair.create("BaseVideoCallActivity", "intView"), "VIDEO_CALL", "Set the floating camera")
                val sid = activity.videoCallViewModel.config.currentCall?.sessionIdentifier
                activity.floatingPreview = if (sid != null) VoIPVideoCallView.requestFloatingCameraPreview(activity, sid) else null
            }
            // The current call is looked up again when the surface arrives, so the surface goes to
            // whichever call is current at that moment, and is dropped if none is.
            activity.floatingPreview?.setViewVisibility(View.VISIBLE, SurfaceCallback { surface -> (activity.videoCallViewModel.config.currentCall as STWFreeCall?)?.setPreviewDisplay(surface) })
            Unit
        }
        2 -> {
            // Removes the stored upload record through the provider's shared instance, keyed by
            // the upload's id.
            AttachmentUploadProvider.getInstance().deleteAttachmentById((target as AttachmentUpload).id)
            Unit
        }
        3 -> {
            val activity = target as VideoCallActivity
            (activity.videoCallViewModel.config.currentCall as STWFreeCall?)?.toggleCamera()
            Unit
        }
        4 -> {
            // The target is the pending request's key, possibly null; the entry is removed before
            // a generic UNKNOWN_ERROR result is returned to the caller.
            PendingRequests.active.remove(target as Int?)
            ApiResult.Error<Any>(MessagingError(MessagingError.ErrorCode.UNKNOWN_ERROR, "An error occurred, try again later.", null))
        }
        5 -> {
            // Returns an open stream that the caller must close; a missing or unreadable file
            // throws FileNotFoundException from the constructor.
            FileInputStream(target as File)
        }
        6 -> {
            // When the boolean read through LogHelper is false, only a warning is logged and the
            // listener stays registered with the Jitsi manager.
            if (!LogHelper.readBoolean(2131034182)) {
                STWLoggerHelper.LOGGER.w(Pair.create("JitsiRepoImpl", "unregisterForVideoConfEvents"), "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !")
            } else {
                JitsiMeetManager.getInstance().unregisterForVideoConfEvents(target as IVideoConfListener)
            }
            Unit
        }
        7 -> {
            (target as PendingCallback).execute()
            null
        }
        8 -> {
            val activity = target as BugReportActivity
            // The picked attachment is delivered through the activity's own
            // pickAttachmentLauncher, not through this task's return value.
            AttachmentUtilKt.openPhoneGallery(activity, "IMAGE", true, activity.pickAttachmentLauncher)
            Unit
        }
        9 -> {
            // Kinds 9 and 10 each return a new ScreenDelegate on every call.
            ScreenDelegate(target as CalendarDetailActivity)
        }
        10 -> {
            ScreenDelegate(target as ConversationMediaActivity)
        }
        11 -> {
            (target as EmergencyHeaderBar).setHeaderBias(false)
            Unit
        }
        // Clears any existing icon folder, unzips the downloaded archive into it and then deletes
        // the archive; with a geolocation dir of /data/geo the zip is
        // /data/geo/geolocationicons.zip and the target is /data/geo/geolocationicons.
        12 -> {
            // handleDownloadGeolocationIconsSuccess
            val zipPath = "${AppStorage.getGeolocationDir()}${File.separatorChar}geolocationicons.zip"
            val destFolder = "${AppStorage.getGeolocationDir()}${File.separatorChar}geolocationicons"
            // Failures while deleting the old folder are only logged, so the unzip is still
            // attempted over whatever is left.
            if (FileUtils.exists(destFolder)) {
                try {
                    val secureFile = SecureFile.createSecureFile("${AppStorage.getGeolocationDir()}${File.separatorChar}geolocationicons")
                    // When createSecureFile returns null the old folder is kept as is.
                    if (secureFile != null) {
                        FileUtils.deleteDirectory(secureFile)
                    }
                } catch (e1: IOException) {
                    Logger.e(Pair.create("GeolocationPinManager", "handleDownloadGeolocationIconsSuccess"), e1, "GEOLOC_WHERE_ARE_YOU", "Error occurred when trying to clean geolocation icons folder")
                } catch (e2: IllegalArgumentException) {
                    Logger.e(Pair.create("GeolocationPinManager", "handleDownloadGeolocationIconsSuccess"), e2, "GEOLOC_WHERE_ARE_YOU", "Error occurred when trying to clean geolocation icons folder")
                }
            }
            // If unzipping throws, deleteFileByPath is skipped and the archive stays on disk.
            try {
                CommonUtil.unzipFile(zipPath, AppStorage.getGeolocationDir() + File.separatorChar + "geolocationicons")
                FileUtils.deleteFileByPath(zipPath)
            } catch (e: IOException) {
                Logger.e(Pair.create("GeolocationPinManager", "handleDownloadGeolocationIconsSuccess"), e, "GEOLOC_WHERE_ARE_YOU", "Error occurred when trying to unzip geolocation icons file")
            } catch (e: SecurityException) {
                Logger.e(Pair.create("GeolocationPinManager", "handleDownloadGeolocationIconsSuccess"), e, "GEOLOC_WHERE_ARE_YOU", "Error occurred when trying to unzip geolocation icons file")
            }
            Unit
        }
        // Closes the streaming screen; the return is Unit.
        13 -> {
            (target as VideoStreamingActivity).finish()
            Unit
        }
        14 -> {
            val activity = target as DMChannelCallActivity
            // When availability is false a confirmation dialog with ConfirmAction(activity, 21) is
            // shown; otherwise direct mode is switched off and the screen finishes only if
            // activateDirectMode returns true, else it stays open.
            if (!activity.viewModel.availability.state.value) {
                DialogHelper.showDialog(activity, 2132017529, 2132017528, 2132017766, 2132017763, true, ConfirmAction(activity, 21), null)
            } else if (STWCallApi.activateDirectMode(false)) {
                activity.finish()
            }
            Unit
        }
        // Same clear, unzip and delete sequence as kind 12, but for template icons under the
        // MyBusiness storage paths.
        15 -> {
            // handleDownloadTemplateIconsSuccess
            val zipPath = "${MyBusinessFileStorage.getTemplatesDirectory()}${File.separatorChar}templateicons.zip"
            // Unlike kind 12, the destination comes from getTemplateIconsPath rather than being
            // built from the archive's directory.
            val destFolder = MyBusinessFileStorage.getTemplateIconsPath()
            if (FileUtils.exists(destFolder)) {
                try {
                    val secureFile = SecureFile.createSecureFile(MyBusinessFileStorage.getTemplateIconsPath())
                    if (secureFile != null) {
                        FileUtils.deleteDirectory(secureFile)
                    }
                } catch (e1: IOException) {
                    Logger.e(Pair.create("MyBusinessManager", "handleDownloadTemplateIconsSuccess"), e1, "MY_BUSINESS|TEMPLATE", "Error occurred when trying to clean template icons folder")
                } catch (e2: IllegalArgumentException) {
                    Logger.e(Pair.create("MyBusinessManager", "handleDownloadTemplateIconsSuccess"), e2, "MY_BUSINESS|TEMPLATE", "Error occurred when trying to clean template icons folder")
                }
            }
            try {
                CommonUtil.unzipFile(zipPath, MyBusinessFileStorage.getTemplateIconsPath())
                FileUtils.deleteFileByPath(zipPath)
            } catch (e: IOException) {
                Logger.e(Pair.create("MyBusinessManager", "handleDownloadTemplateIconsSuccess"), e, "MY_BUSINESS|TEMPLATE", "Error occurred when trying to unzip template icons file")
            } catch (e: SecurityException) {
                Logger.e(Pair.create("MyBusinessManager", "handleDownloadTemplateIconsSuccess"), e, "MY_BUSINESS|TEMPLATE", "Error occurred when trying to unzip template icons file")
            }
            Unit
        }
        16 -> {
            (target as ProcessHistoryActivity).binding.progressBar.visibility = View.GONE
            Unit
        }
        17 -> {
            val vm = target as WaitingVoipSessionViewModel
            STWLoggerHelper.LOGGER.d(Pair.create("WaitingVoipSessionViewModel", "SessionStateEvents"), "VOIP", "should close waiting activity and treat the waiting call as the first call ")
            // The flag is set inside a coroutine on viewModelScope, so it is never set once that
            // scope has been cancelled.
            vm.viewModelScope.launch { vm.closeActivity.value = Unit }
            Unit
        }
        18 -> {
            val widget = target as ContactWidget
            STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "requestPermissionResult"), "MY_BUSINESSWIDGET", "access to the phone contact is allowed, go to phone contact list")
            // Reached after the contact permission is granted, as the log line states.
            widget.pickContactPicture()
            Unit
        }
        19 -> {
            // Builds the token request that exchanges the authorization code
            val authResponse = target as AuthorizationResponse
            // No extra exchange parameters are sent; the map is empty but still passed to the
            // builder.
            val params: Map<String, String> = Collections.emptyMap()
            Preconditions.checkNotNull(params, "additionalExchangeParameters cannot be null")
            // A response without an authorization code cannot be exchanged and throws
            // IllegalStateException here.
            val authorizationCode = authResponse.authorizationCode ?: throw IllegalStateException("authorizationCode not available for exchange request")
            val request = authResponse.request
            val clientId = request.clientId
            // An empty or null client id throws before any request is built.
            Preconditions.checkNotEmpty(clientId, "clientId cannot be null or empty")
            LinkedHashMap<String, String>()
            Preconditions.checkNotEmpty("authorization_code", "grantType cannot be null or empty")
            val redirectUri = request.redirectUri
            // A null redirect URI passes this check but throws IllegalStateException at
            // setRedirectUri below.
            if (redirectUri != null) {
                Preconditions.checkNotNull(redirectUri.scheme, "redirectUri must have a scheme")
            }
            val codeVerifier = request.codeVerifier
            if (codeVerifier != null) {
                // A null code verifier skips validation and is passed to the builder as null.
                CodeVerifierUtil.checkCodeVerifier(codeVerifier)
            }
            Preconditions.checkNullOrNotEmpty(authorizationCode, "authorization code must not be empty")
            // An empty nonce is turned into null before it reaches setNonce.
            val nonce = if (TextUtils.isEmpty(request.nonce)) null else request.nonce
            // AppAuth's token request builder (its constructor is private) checks the additional
            // parameters against the built-in ones.
            TokenRequest.Builder(request.configuration, clientId)
                .setNonce(nonce)
                .setGrantType("authorization_code")
                .setRedirectUri(redirectUri ?: throw IllegalStateException("no redirect URI specified on token request for code exchange"))
                .setAuthorizationCode(authorizationCode)
                .setCodeVerifier(codeVerifier)
                .setAdditionalParameters(params)
                .build()
        }
        20 -> {
            (target as BaseFragment).requestBackPressCallBack()
            Unit
        }
        21 -> {
            // The QR scan's camera-permission granted step (QrScanClickListener): scan as when the
            // permission was already granted.
            (target as QrScanClickListener).fragment.startQrScan()
            // Returns null, as kind 7 does.
            null
        }
        22 -> {
            // Returns icon resources for the contact list, built from the fragment's theme.
            buildContactIconResources(target as ContactListFragment)
        }
        23 -> {
            (target as MapScreenController).handled = true
            Unit
        }
        24 -> {
            // Replaces the callee name with a fixed string resource and clears the message info
            // with an empty string.
            val view = target as VoIPConferenceCallView
            (view.binding.calleeNameView as VoipCallInfoTextView).updateContactName(view.context.getString(2132017430))
            (view.binding.calleeNameView as VoipCallInfoTextView).updateMessageInfo("")
            Unit
        }
        25 -> {
            // Kinds 25 to 27 each remove one listener type from the shared account settings
            // instance.
            STWAccountSettings.getInstance().unregisterAccountChanged(target as AccountChangeListener)
            Unit
        }
        26 -> {
            STWAccountSettings.getInstance().unregisterServerNameChanges(target as STWServerNameCallback)
            Unit
        }
        27 -> {
            STWAccountSettings.getInstance().unregisterToUserAvailability(target as STWUserAvailabilityListener)
            Unit
        }
        28 -> {
            // resolveOwnerPhoneNumber
            val viewModel = target as BaseMapViewModel
            // A missing phone number becomes an empty string, so this kind never returns null.
            STWAccountManager.getInstance().getAccountPhoneNumber(viewModel.geolocationRepository.context) ?: ""
        }
        else -> {
            (target as l0_2).a()
        }
    }

    companion object {
        /**
         * Requires the fragment to be attached, since requireContext throws otherwise; the builder
         * gets a fixed placeholder drawable and the resolved theme color as text color.
         */
        private fun buildContactIconResources(fragment: ContactListFragment): DefaultContactIconResources {
            val primaryColor = resolveThemeColor(fragment.requireContext(), 2130969909, 2131099933)
            return DefaultContactIconResources.Builder()
                .placeHolderResourceId(2131231139)
                .textColor(primaryColor)
                .build()
        }
    }
}
