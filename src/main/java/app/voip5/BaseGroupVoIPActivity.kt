/*
 * Sets up the group call screen on top of the base call activity. It first builds the group view
 * model. Then, depending on which listener contracts the call view implements, it wires a
 * participant list adapter, starts flow collectors and submits a form item. Collectors started
 * with launchWhenStarted run only while the activity is at least started. groupViewModel is
 * assigned before any collector is set up, and the inviteFlow collector reads it directly.
 */
package app.voip5

import android.os.Bundle
import android.util.Pair
import androidx.lifecycle.lifecycleScope
import app.category.RoomCoroutineHelper
import contact.listener.ContactFormListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem
import viewholders.ParticipantListAdapter
import callview.InviteAvailableListener as AmbientAudioContract
import callview.OtherStateListener as AmbientParticipantsContract
import calling.ui.AmbientStoppedContract
import calling.ui.AmbientVolumeContract
import voip.viewmodel.BaseVoipGroupViewModel

/**
 * Base activity for group VOIP calls.
 */
abstract class BaseGroupVoIPActivity : BaseVoipActivity() {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var groupViewModel: BaseVoipGroupViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseGroupVoIPActivity", "onCreate"), "VOIP",
            "BaseGroupVoIPActivity is created"
        )

        // The cast throws ClassCastException if createViewModel returns a view model that is not a
        // BaseVoipGroupViewModel.
        groupViewModel = createViewModel(intent.extras) as BaseVoipGroupViewModel

        // Attach a participant list adapter to the call view
        if (baseVoipView is AmbientVolumeContract) {
            // The same adapter instance is given to the view and to the TransferStateCollector.
            val participantListAdapter = ParticipantListAdapter(this)

            (baseVoipView as AmbientVolumeContract).setUpAdapter(participantListAdapter)

            this.lifecycleScope.launchWhenStarted(
                { TransferStateCollector(this@BaseGroupVoIPActivity, participantListAdapter).collect() }
            )
        }

        // Launched for every view, unlike the collectors below, which are guarded by view
        // contracts.
        this.lifecycleScope.launchWhenStarted(StateCollectionLauncher(this))

        if (baseVoipView is AmbientStoppedContract) {
            this.lifecycleScope.launchWhenStarted(ConnectionFlowCollector(this))
        }

        if (baseVoipView is AmbientAudioContract) {
            this.lifecycleScope.launchWhenStarted(CallStateCollectionLauncher(this))
        }

        if (baseVoipView is ContactFormListener) {
            (baseVoipView as ContactFormListener).onFormSubmitted(FormItem(this, 18))
        }

        if (baseVoipView is AmbientParticipantsContract) {
            // Collects groupViewModel.inviteFlow, passing this activity to the helper.
            RoomCoroutineHelper.collectStateFlowOnLifecycle(this, groupViewModel.inviteFlow, OtherStateCollector(this, null) as suspend (Any?) -> Unit)
        }

    }

}
