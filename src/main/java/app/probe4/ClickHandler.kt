/*
 * Handles clicks on ScheduleFragment's controls, with the kind fixed at construction choosing the
 * action. Kind 0 opens a time picker. Any other kind acts on the view model's current scenario
 * state: it stops a running test, cancels a scheduled alarm, or ignores the click. When the
 * scenario has ended, it either asks for the missing call permissions or shows the start
 * confirmation.
 */
package app.probe4

import android.Manifest
import android.view.View
import androidx.lifecycle.viewModelScope
import app.common.ProgressParamsHolder
import app.listener.TimePickerDialog2
import app.util.PermissionChecker
import app.status.ConversationStatus
import app.probetest.ProbeTestScheduler
import kotlinx.coroutines.launch

class ClickHandler(private val owner: ScheduleFragment, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            // ProgressParamsHolder wraps the fragment, so the picker's result goes back to this
            // fragment.
            0 -> TimePickerDialog2(owner.requireContext(), ProgressParamsHolder(owner)).show()

            else ->
                when (owner.getViewModel().scenarioState) {
                    // A running test is stopped, a scheduled one has its alarm cancelled.
                    ConversationStatus.ONGOING -> ProbeTestScheduler.stopProbeTest()
                    ConversationStatus.SCHEDULED -> ProbeTestScheduler.cancelAlarm()
                    // Clicks while the last call of a test is finishing are ignored.
                    ConversationStatus.FINISHING -> {}
                    ConversationStatus.ENDED -> {
                        val permissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
                        var areAllPermissionsGranted: Boolean = true
                        for (permission in permissions) {
                            // The first missing permission sends the whole array to the launcher,
                            // and the break keeps the launcher to one call per click.
                            if (!PermissionChecker.checkPermission(owner.requireContext(), permission)) {
                                owner.activityLauncher.launch(permissions)
                                areAllPermissionsGranted = false
                                break
                            }
                        }
                        // The confirm dialog appears only when both permissions are already
                        // granted; otherwise this click only triggers the request.
                        if (areAllPermissionsGranted)
                            owner.showConfirmDialog()
                    }
                }

        }
    }
}
