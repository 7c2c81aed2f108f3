package app.voip.click

import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.viewModelScope
import app.contacts.picker.ContactPickerFragment
import app.messaging2.ActivityWizardBinding
import kotlinx.coroutines.launch

/**
 * The probe settings page's save button (DispatchingClickListener kind 3, split out): stores the three durations
 * the seek bars show.
 */
class ProbeSettingsSaveClickListener(
    private val binding: ActivityWizardBinding,
    private val fragment: ContactPickerFragment,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Progress values are read on the click thread before launching, so the coroutine
        // saves the positions as they were at the moment of the click.
        val progress = (binding.firstSeekBar as SeekBar).progress
        val progress1 = (binding.secondSeekBar as SeekBar).progress
        val progress2 = (binding.thirdSeekBar as SeekBar).progress
        val viewModel = fragment.viewModel
        // The save runs in viewModelScope, so it is cancelled if the view model is cleared
        // before it finishes.
        viewModel.viewModelScope.launch {
            viewModel.saveProgress(progress, progress1, progress2)
        }
    }
}
