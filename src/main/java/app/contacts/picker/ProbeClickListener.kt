/*
 * Routes a click to the fragment's view model by kind. Kind 0 adds a template and kind 1 emits the
 * current click action. Any other kind adds an intent and then sets the three seek bars.
 */
package app.contacts.picker

import android.view.View
import android.widget.SeekBar

class ProbeClickListener(
    val fragment: ContactPickerFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                fragment.viewModel.addTemplate()
            }

            1 -> {
                fragment.viewModel.emitCurrentClickAction()
            }

            else -> {
                fragment.apply {
                    // Any kind other than 0 and 1 lands here, not only 2.
                    viewModel.addIntent()
                    (binding.firstSeekBar as SeekBar).progress = 2
                    (binding.thirdSeekBar as SeekBar).progress = 2
                    (binding.secondSeekBar as SeekBar).progress = 15
                }
            }
        }
    }
}
