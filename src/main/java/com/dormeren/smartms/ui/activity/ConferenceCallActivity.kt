package com.dormeren.smartms.ui.activity

import android.Manifest
import android.os.Bundle
import android.util.Pair
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.PermissionChecker
import app.voip5.BaseGroupVoIPActivity
import calling.ui.BaseCallback
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.conferencecall.view.VoIPConferenceCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import voip.conference.OutgoingCallFactory
import voip.viewmodel.BaseVoIPViewModel

/**
 * Screen of an audio conference call (call type 6), built like the other group call screens
 * (AmbientListeningCallActivity, WalkiesTalkieActivity): the call view is VoIPConferenceCallView and
 * the view model comes from the conference factory, OutgoingCallFactory — the ConferenceViewModel of
 * the session named by the "call_id" extra (WaitingVoipRepositoryImpl, ConferenceCallLauncher,
 * NotificationActivity, CallResultLambda), or a new outgoing conference from the
 * "start_outgoing_call_*" extras that OutgoingCallStarter.createConferenceIntent sends.
 */
class ConferenceCallActivity : BaseGroupVoIPActivity() {
    private lateinit var callLayout: ConstraintLayout

    override fun getCallLayout(): ConstraintLayout = callLayout

    override fun createVoipView(): BaseCallback = VoIPConferenceCallView(this)

    override fun createViewModel(extras: Bundle?): BaseVoIPViewModel =
        OutgoingCallFactory().createViewModel(this, extras) as BaseVoIPViewModel

    /**
     * Nothing to do when a contact is selected: the other party of a one-to-one call; a conference
     * shows its participants through the group collectors (as the other group call screens).
     */
    override fun onContactSelected(contact: STWSingleContact?, number: String?) {
    }

    /**
     * The permissions not granted yet, as the other audio call screens ask them: audio recording and
     * phone state.
     */
    override fun getNeededPermissions(): List<String> {
        val permissions = ArrayList<String>()
        if (!PermissionChecker.checkPermission(this, Manifest.permission.RECORD_AUDIO))
            permissions.add(getString(2132018759))
        if (!PermissionChecker.checkPermission(this, Manifest.permission.READ_PHONE_STATE))
            permissions.add(getString(2132018760))
        return permissions
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must exist before super.onCreate, which attaches the call view to it.
        callLayout = layoutInflater.inflate(R.layout.activity_call_voip_base_layout, null, false) as ConstraintLayout
        super.onCreate(savedInstanceState)
        setContentView(callLayout)
        STWLoggerHelper.LOGGER.i(
            Pair.create("ConferenceCallActivity", "onCreate"),
            "CONFERENCE_CALL",
            "create the ConferenceCallActivity"
        )
    }
}
