/*
 * Reacts to a compound button's checked change by updating one of several screens. The integer
 * passed at construction decides which screen type [target] is cast to and what changes. Each
 * branch either toggles views directly or writes into a view model's state flow, so the listener
 * keeps no state beyond its two constructor values.
 */
package app.callbacks

import android.text.format.DateUtils.HOUR_IN_MILLIS
import android.util.Pair
import android.view.View
import android.widget.CompoundButton
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity
import com.dormeren.smartms.ui.activity.GuestTermsOfUseActivity
import com.dormeren.smartms.ui.activity.VideoConferenceActivityKt
import com.dormeren.smartms.ui.activity.WizardActivity
import kotlinx.coroutines.flow.update

/**
 * Forwards checked-state changes to the screen or view selected by [eventType].
 */
class CheckedChangeDispatcher(val target: Any, val eventType: Int) :
    CompoundButton.OnCheckedChangeListener {
    /**
     * An eventType that matches no branch leaves everything unchanged, since the when has no else.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (eventType) {
            0 -> {
                // Each branch casts target, so a target of another type throws ClassCastException
                // here.
                target as GuestTermsOfUseActivity
                target.acceptButton.isEnabled = isChecked
                // An unchecked box disables the button and also dims it to half opacity.
                target.acceptButton.alpha = if (isChecked) 1.0f else 0.5f
            }
            1 -> {
                target as VideoConferenceActivityKt
                // Earlier errors are cleared before the form layout is shown or hidden.
                target.resetDurationError()
                target.dateTimeView.setErrorEnabled(false)
                if (isChecked) {
                    target.layoutContainer.visibility = View.VISIBLE
                    target.submitButton.text =
                        target.getString(2132019325)
                } else {
                    target.layoutContainer.visibility = View.GONE
                    target.submitButton.text =
                        target.getString(2132019327)
                }
            }
            2 -> {
                target as WizardActivity
                target.setButtonEnabled(isChecked)
            }
            3 -> {
                target as ProcessOptionsActivity
                val stateFlow = target.mViewModel.emailToCaseFlow
                // Writing only on a real change stops a repeated callback from pushing the end
                // time forward again.
                if (isChecked != stateFlow.value.isEnabled) {
                    // The end timestamp is set one hour after now, even when unchecking: at
                    // 1,000,000 ms it becomes 4,600,000 ms.
                    stateFlow.value = stateFlow.value.copy(
                        isEnabled = isChecked,
                        endDateTimestamp = (System.currentTimeMillis() + HOUR_IN_MILLIS)
                    )
                }
            }
            // Kinds 4 (ThreadDeleteViewKt select-all) and 5 (SwSwitch checked / touched
            // listeners) had no creator (creators use 0 and 1) and called members those
            // views do not have.

            6 -> {
                val fragment= target as ShareMeetingRoomFragment
                // update applies the copy atomically and retries if another writer changed the
                // value in the meantime.
                fragment.viewModel.searchStateFlow.update {
                    it.copy(calendarInvite = isChecked)
                }
            }

        }
    }


}
