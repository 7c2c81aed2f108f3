/*
 * Base screen for a VoIP call: subclasses supply the view model, the call view, its layout and the
 * permissions to ask for, and onCreate wires them together. onCreate builds the view model from
 * the intent extras, then builds the view, attaches the layout, requests permissions and reports
 * the result to the view model. It then connects view-model flows to collectors and hands
 * VoipActionCallback instances to the view. Each of these hookups is chosen by which listener
 * interfaces the view implements, so a view gets only the hookups for the interfaces it has. Later
 * lifecycle steps reuse this shared state: onResume posts the call notification and finishes when
 * STWCallApi no longer knows the call, onPause refreshes ContactStateListener views, and onRestart
 * reapplies the theme value captured in onCreate.
 */
package app.voip5

import app.call.notification.VoipNotificationManager
import app.callback.PermissionResultHandler
import app.callbacks.MultiTargetAction
import app.callforwarding.ThemeColors
import app.category.RoomCoroutineHelper
import app.consumer.SwitchingConsumer
import app.hardware.HardwareMainManager
import app.process3.MappedFlow
import app.util.CommonUtil
import app.util.PermissionUtil
import app.voip.onetoone.CallStateRepository
import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Pair
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import calling.ui.AmbientButtonContract
import calling.ui.AmbientClickContract
import calling.ui.AmbientDispatcherContract
import callview.ConnectionStateListener as AmbientFlowContract
import calling.ui.AmbientInflateContract
import calling.ui.AmbientListeningStateContract
import calling.ui.AmbientRingingContract
import calling.ui.AmbientUiContract
import calling.ui.ActionEventListener
import calling.ui.BaseCallback
import calling.ui.CallConnectionView
import contact.listener.ContactActionListener
import contact.listener.ContactDetailListener
import contact.listener.ContactEventListener
import contact.listener.ContactListListener
import contact.listener.ContactSearchListener
import contact.listener.ContactSelectionListener
import contact.listener.ContactStateListener
import contact.listener.ContactUpdateListener
import contact.listener.ContactVisibilityListener
import voip.viewmodel.BaseVoIPViewModel
import voip.viewmodel.BaseVoipOneToOneViewModel

abstract class BaseVoipActivity : OpenIdActivity() {

    /**
     * Set in onCreate from createViewModel before anything reads it, so touching it earlier throws
     * because it is lateinit. Its callData is cast to CallStateRepository in several places, so a
     * view model whose callData is another type makes those casts throw.
     */
    lateinit var baseVoipViewModel: BaseVoIPViewModel
    /**
     * Built by createVoipView right after the view model; every interface check in onCreate and
     * onPause tests this object.
     */
    internal lateinit var baseVoipView: BaseCallback

    open var callEventListener: CallConnectionView? = null
    /**
     * Read only in onResume: when it exists but is not showing, permissions are requested again.
     */
    var dialog: AlertDialog? = null
    /**
     * Starts true so the first showNotification posts even if a notification already exists for
     * the session; that first post clears it.
     */
    var notificationPending = true
    /**
     * Survives recreation through onSaveInstanceState and onRestoreInstanceState under the key
     * DIALER_KEYBOARD_VISIBILITY.
     */
    var dialerKeyboardVisible = false
    /**
     * Resolved in onCreate before super.onCreate and passed back to ThemeColors.applyThemeColor in
     * onRestart.
     */
    var restoreKey: String? = null
    var permissionCallback: ((app.callstate.Calling) -> Unit)? = null

    var fallbackCallback:(()->Unit)?=null
    var backCallback:((app.callstate.Ringing2)->Unit)?=null

    fun getBaseVoipView(): BaseCallback {
        return baseVoipView
    }

    abstract fun onContactSelected(contact: STWSingleContact?, number: String?)
    abstract fun createVoipView(): BaseCallback
    abstract fun createViewModel(extras: Bundle?): BaseVoIPViewModel
    abstract fun getCallLayout(): ConstraintLayout
    abstract fun getNeededPermissions(): List<String>

    /**
     * A call_id that differs from the current session's finishes this instance and starts the same
     * intent again. A missing call_id or the same id leaves the screen as it is. Example: current
     * sessionId "a" and call_id "b" restarts the screen, while call_id "a" does nothing.
     */
    open fun handleNewIntent(intent: Intent) {
        val sessionId = intent.extras?.getString("call_id")
        if (sessionId != null && !sessionId.equals((baseVoipViewModel.callData as CallStateRepository).sessionId)) {
            STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "onNewIntent"), "VOIP", "onNewIntent : restart a new activity instance with the new sessionId received")
            finish()
            // The new instance runs its own onCreate, which builds its view model from this
            // intent's extras.
            startActivity(intent)
        }
    }

    /**
     * The default only logs, and subclasses override it.
     */
    open fun handleTransfer(){
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "handleTransfer"), "VOIP", " transfer called")
    }

    /**
     * Created at construction, added in onCreate and removed in onDestroy, so it is attached once
     * per instance.
     */
    val newIntentListener = SwitchingConsumer<Intent>(this,8)

    /**
     * With an empty permission list the callback is never invoked, so on that path callers such as
     * onCreate never set a permission status. Otherwise a RequestMultiplePermissions launcher is
     * registered under a fixed key and launched with the whole list. The result goes to
     * PermissionResultHandler, which gets two PermissionResultCallback wrappers (0 and 1) around
     * the same callback, plus a MultiTargetAction built from the list.
     */
    open fun requestNeededPermissions(callback: ((Boolean) -> Unit)? = null){
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "requestNeededPermission"), "VOIP", "Request needed permissions")

        val neededPermissions = getNeededPermissions()
        if (neededPermissions.isEmpty()) {
            STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "requestNeededPermission"), "VOIP", "there is not permission needed")
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "requestNeededPermission"), "VOIP", "required permission: $neededPermissions")

            val innerSuccess = PermissionResultCallback(0, callback)
            val innerFailure = PermissionResultCallback(1, callback)

            // Registering through activityResultRegistry with an explicit key, rather than through
            // registerForActivityResult, lets this run on demand, including from onResume after
            // the activity has started.
            activityResultRegistry.register("BaseVoipActivity_permission", ActivityResultContracts.RequestMultiplePermissions(),
                    PermissionResultHandler(innerSuccess, innerFailure, MultiTargetAction(this, neededPermissions, 12, callback), this, 1)).launch(neededPermissions.toTypedArray())
        }
    }

    /**
     * Switches the screen to its stopped state: it locks the current orientation, passes
     * stoppedReason to the view and runs FinishAfterDelay. The view is cast to
     * AmbientListeningStateContract without a check, so a view without that interface throws here.
     */
    fun setSessionStopped(stoppedReason: Int) {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "setSessionStopped"), "VOIP", "update view to stopped view stoppedReason")
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED)
        (baseVoipView as AmbientListeningStateContract).setViewInOnStopped(stoppedReason)
        // lifecycleScope cancels this collection if the activity is destroyed before it completes.
        lifecycleScope.launch { FinishAfterDelay(this@BaseVoipActivity).collect() }
    }


    /**
     * Edge padding is forwarded to the call view; the method is final, so subclasses cannot change
     * it.
     */
    final override fun applyEdgePadding(leftDx: Int, rightDx: Int, leftDy: Int, rightDy: Int) {
        baseVoipView.applyEdgePadding(leftDx, rightDx, leftDy, rightDy)
    }
    /**
     * Bottom padding is never applied for call screens.
     */
    final override fun shouldApplyBottomPadding(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate; onRestart passes this same value back to
        // ThemeColors.applyThemeColor.
        restoreKey = ThemeColors.resolveThemeColor(this)
        super.onCreate(savedInstanceState)

        this.addOnNewIntentListener(this.newIntentListener)
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "onCreate"), "VOIP", "create the BaseVoipActivity")

        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "setUpSession"), "VOIP", "setup the voIP session")
        // The view model comes first because every hookup below reads baseVoipViewModel.
        baseVoipViewModel = createViewModel(intent.extras)
        baseVoipView = createVoipView()
        baseVoipView.attachLayout(getCallLayout())

        // The value is the result of hasBluetoothConnectPermission, so Bluetooth is connected
        // only when that check returns true.
        val isBluetoothPermissionGranted = PermissionUtil.hasBluetoothConnectPermission(this)
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "handleReceivedNotification"), "VOIP", "isBluetoothPermissionGranted = $isBluetoothPermissionGranted")

        if (isBluetoothPermissionGranted)
            HardwareMainManager.connectBluetooth(this@BaseVoipActivity)

        // The permission outcome reaches the view model only through this callback. While
        // BLUETOOTH_CONNECT is not granted, the status is set to true whatever the result;
        // otherwise the callback's Boolean is passed on. Example: result false with
        // BLUETOOTH_CONNECT granted gives false, and result false without it gives true.
        requestNeededPermissions { grantedPermissions->
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                val allAccepted = true
                baseVoipViewModel.setPermissionStatus(allAccepted)
            }
            else {
                val allAccepted = grantedPermissions
                baseVoipViewModel.setPermissionStatus(allAccepted)
            }
        }

        CommonUtil.keepActivityAwake(this, false)


        val callStateRepository = baseVoipViewModel.callData as CallStateRepository
        // readyState is mapped by MappedFlow and made a StateFlow shared in the view model's
        // scope. WhileSubscribed keeps the upstream running only while something collects it, and
        // false is the value seen before the first mapped value.
        val callStateFlow = MappedFlow(callStateRepository.readyState.asStateFlow(), 7)
        RoomCoroutineHelper.collectFlowOnLifecycle(this,
            callStateFlow.stateIn(
                    scope = baseVoipViewModel.viewModelScope,
                    started = SharingStarted.WhileSubscribed(),
                    initialValue = false
            ),
                BackPressContinuation(this, null) as suspend (Any?) -> Unit
        )
        // From here on, each hookup depends on the interfaces the view implements, and a view that
        // implements several gets all of them. For example, a ContactStateListener view gets three
        // hookups in onCreate plus the refresh in onPause.
        if (baseVoipView is AmbientUiContract)
           // launchWhenStarted suspends the block while the activity is below STARTED and cancels
           // it on destroy.
           lifecycleScope.launchWhenStarted(AmbientUiCollector(this))

        if (baseVoipView is ContactVisibilityListener)
            // A ContactVisibilityListener view gets this callData state collector, the
            // VoipActionCallback with 10 and VisibilityCollector further down.
            RoomCoroutineHelper.collectFlowOnLifecycle(this, baseVoipViewModel.callData.getCallStateFlow(), MuteStateCollector(this, null) as suspend (Any?) -> Unit)

        if (baseVoipView is ContactStateListener)
            RoomCoroutineHelper.collectFlowOnLifecycle(this, baseVoipViewModel.callData.getCallStateFlow(), AudioOutputChangeCollector(this, null) as suspend (Any?) -> Unit)

        if (baseVoipView is AmbientFlowContract)
            RoomCoroutineHelper.collectFlowOnLifecycle(this, baseVoipViewModel.allowedFeaturesFlow, ConnectionStateCollector(this, null) as suspend (Any?) -> Unit)

        // Each listener below gets its own VoipActionCallback. The integers passed (10 to 14, 1, 2
        // and 3, and later 0 and 6) are all different, so one class serves every callback slot.
        if (baseVoipView is ContactVisibilityListener)
            (baseVoipView as ContactVisibilityListener).onCallStateChanged(VoipActionCallback(this, 10))

        if (baseVoipView is ContactEventListener)
            (baseVoipView as ContactEventListener).onEvent(VoipActionCallback(this, 11))

        if ( baseVoipView is ContactActionListener)
            (baseVoipView as ContactActionListener).onActionPerformed(VoipActionCallback(this, 12))

        if ( baseVoipView is ContactSelectionListener)
            (baseVoipView as ContactSelectionListener).onSelectionChanged(VoipActionCallback(this, 13))

        if ( baseVoipView is ContactListListener)
            (baseVoipView as ContactListListener).onContactsLoaded(VoipActionCallback(this, 14))

        if ( baseVoipView is ContactSearchListener)
            (baseVoipView as ContactSearchListener).onSearchResults(VoipActionCallback(this, 1))

        if ( baseVoipView is ContactStateListener)
            // This is the second collector for ContactStateListener views; it collects the view
            // model's audio output flow instead of callData's state flow.
            RoomCoroutineHelper.collectFlowOnLifecycle(this, baseVoipViewModel.getAudioOutputFlow(), AudioOutputContinuation(this, null) as suspend (Any?) -> Unit)

        if ( baseVoipView is ContactUpdateListener)
            (baseVoipView as ContactUpdateListener).onUpdate(VoipActionCallback(this, 2))

        if ( baseVoipView is ActionEventListener)
            (baseVoipView as ActionEventListener).setOnActionListener(VoipActionCallback(this, 3))

        if ( baseVoipView is ActionEventListener) {
            val callState = baseVoipViewModel.callData as CallStateRepository
            // onHoldState is collected only for ActionEventListener views, which also get the
            // VoipActionCallback with 3 just above.
            RoomCoroutineHelper.collectFlowOnLifecycle(this, callState.onHoldState.asStateFlow(), SpeakerStateContinuation(this, null) as suspend (Any?) -> Unit)
        }

        if (baseVoipView is AmbientDispatcherContract)
            lifecycleScope.launchWhenStarted(CallMuteObserverCoroutine(this))

        if ( baseVoipView is ContactDetailListener){
            (baseVoipView as ContactDetailListener).onDetailsUpdated(VoipValueCallback(this,0))
            (baseVoipView as ContactDetailListener).onDetailsLoaded(VoipValueCallback(this,1))
        }

        // Only one-to-one view models get this collector, and it runs only while the activity is
        // resumed, unlike the started-state launches around it.
        if (baseVoipViewModel is BaseVoipOneToOneViewModel)
            lifecycleScope.launchWhenResumed(OneToOneStateCollector(this))

        // These two launches run for every view and view model.
        lifecycleScope.launchWhenStarted(CallStateObserverCoroutine(this))
        lifecycleScope.launchWhenStarted { VoipStateCollector(this@BaseVoipActivity).collect() }

        if (baseVoipView is AmbientRingingContract) {
            // Ringing views get a DispatcherFlowCollector and also a collector on the unmapped
            // readyState, besides the mapped readyState collected above.
            lifecycleScope.launchWhenStarted { DispatcherFlowCollector(this@BaseVoipActivity).collect() }
            RoomCoroutineHelper.collectStateFlowOnLifecycle(
                this,
                (baseVoipViewModel.callData as CallStateRepository).readyState.asStateFlow(),
                    CallReadyCollector(this)::collect
            )
        }



        if (baseVoipView is ContactVisibilityListener)
            lifecycleScope.launchWhenStarted(VisibilityCollector(this))

        // Set after all view hookups, using the same VoipActionCallback class with 0.
        baseVoipViewModel.audioCallback = VoipActionCallback(this, 0)

        // Dropped (dead): the CallEventObserverCoroutine, CallRecordObserverCoroutine and HangupCollector
        // launches for views implementing AmbientFlowContract / AmbientRecordContract / AmbientHangupContract:
        // no view any createVoipView builds implements them (VoIPConferenceCallView is built nowhere).

        if (baseVoipView is AmbientButtonContract)
            RoomCoroutineHelper.collectFlowOnLifecycle(
                this, baseVoipViewModel.callData.videoStreamAllowedState.asStateFlow(),
                VideoBroadcastCollector(this, null) as suspend (Any?) -> Unit
            )

        if (baseVoipView is AmbientClickContract)
            lifecycleScope.launchWhenStarted(ClickCollector(this))

        if (baseVoipView is ContactStateListener)
            lifecycleScope.launchWhenStarted(ContactStateCollector(this))

        if (baseVoipView is AmbientInflateContract)
            RoomCoroutineHelper.collectStateFlowOnLifecycle(
                this, baseVoipViewModel.isThereOtherOutgoingCall,
                OutgoingCallCollector(this, null) as suspend (Any?) -> Unit
            )


        // The reject listener is set for every view, independent of the interface checks above.
        baseVoipView.setRejectClickListener(VoipActionCallback(this, 6))

        // The callback was created at construction; registering it with this activity as owner
        // ties it to the lifecycle, so it is removed on destroy.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so the listener added in onCreate does not outlive this
        // instance.
        this.removeOnNewIntentListener(this.newIntentListener)
        super.onDestroy()
    }

    final override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Defaults to false when the key is absent. This runs after onStart, so onCreate always
        // sees the initial false.
        dialerKeyboardVisible = savedInstanceState.getBoolean("DIALER_KEYBOARD_VISIBILITY", false)
    }


    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored in the Bundle that the framework hands back to onRestoreInstanceState on
        // recreation.
        outState.putBoolean("DIALER_KEYBOARD_VISIBILITY", dialerKeyboardVisible)
    }

    override fun onResume() {
        super.onResume()
        MainApplication.instance.setCurrentActivity(this)
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "onResume"), "VOIP", "resume the BaseVoipActivity")

        // Runs on every resume; notificationPending and the active-notification check decide
        // whether a notification is posted again.
        showNotification()

        // If there is a current call but STWCallApi has no call with its session id, the screen
        // finishes, and the return skips the permission check below. With no current call the
        // screen stays.
        val callStateRepository = baseVoipViewModel.callData as CallStateRepository
        val call = callStateRepository.currentCall
        if (call != null) {
            val voIPCall = STWCallApi.getCallWithId(call.sessionIdentifier)
            if (voIPCall == null) {
                finish()
                return
            }
        }

        // Permissions are requested again only when a dialog has been created and is not showing.
        // Here the result goes to the view model unchanged, without the BLUETOOTH_CONNECT override
        // used in onCreate.
        if (dialog != null && !dialog!!.isShowing) {
            requestNeededPermissions { grantedPermissions ->
                baseVoipViewModel.setPermissionStatus(grantedPermissions)
            }
        }

    }

    /**
     * A null active call only logs, and a callStatus of 4 posts nothing. Otherwise it posts when
     * the session has no active notification or notificationPending is still true. Example: the
     * first resume with a notification present posts and clears the flag, the next resume with it
     * present skips, and a resume after it is gone posts again.
     */
    open fun showNotification() {
        val call = baseVoipViewModel.getActiveCall()
        if (call != null) {
            if (call.callStatus != 4) {
                val isActiveSessionNotificationExist = VoipNotificationManager.getInstance(this).activeNotifications.containsKey(call.getSessionIdentifier())

                STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "showNotification"), "VOIP", " isActiveSessionNotificationExist: $isActiveSessionNotificationExist")
                if (!isActiveSessionNotificationExist || notificationPending) {
                    notificationPending = false
                    VoipNotificationManager.getInstance(applicationContext)
                            .showNotification(call.sessionIdentifier, false)
                }
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("BaseVoipActivity", "showNotification"), "VOIP", "Call is null")
        }
    }


    @JvmField val backPressedCallback = CallBackPressedCallback(false)
    /**
     * On every pause a ContactStateListener view is refreshed; other views do nothing more here.
     */
    final override fun onPause() {
        super.onPause()
        if(baseVoipView is ContactStateListener){
            (baseVoipView as ContactStateListener).onRefresh()
        }
    }



    final override fun onRestart() {
        super.onRestart()
        // Reapplies the theme value captured in onCreate whenever the activity comes back from
        // stopped.
        ThemeColors.applyThemeColor(this, restoreKey)
    }

    companion object{
        const val DEFAULT_VALUE = 0
    }

}
