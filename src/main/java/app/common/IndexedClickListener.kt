package app.common

import android.view.View
import android.view.ViewGroup
import app.settings.VideoOptionsFragment
import app.util.DialogActionListener
import dialogs.DialogHelper

/**
 * Click listener of a settings screen button, [kind] 15 being the video options quality button:
 * it shows the fragment's quality picker (videoQualityDialog, built with the stored profile) in a
 * dialog whose confirm button applies the chosen profile (DialogActionListener kind 9). As the
 * other settings pickers, a new dialog is only opened when none is showing.
 */
class IndexedClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        val fragment = target as VideoOptionsFragment
        val dialog = fragment.alertDialog
        if (dialog == null || !dialog.isShowing) {
            val picker = fragment.videoQualityDialog
            // The picker view is built once with the fragment, so it leaves the previous dialog first.
            (picker.parent as ViewGroup?)?.removeView(picker)
            fragment.alertDialog = DialogHelper.showCustomDialog(
                fragment.requireActivity(), null, picker, 2132017766, 2132017763,
                DialogActionListener(fragment, 9), null
            )
        }
    }
}
