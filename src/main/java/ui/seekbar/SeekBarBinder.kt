/*
 * Attaches a SeekBarLabelListener to a slider, passing the prefix, suffix, index and target label.
 */
package ui.seekbar

import android.widget.SeekBar
import android.widget.TextView

object SeekBarBinder {

    @JvmStatic
    fun bindSeekBar(slider : SeekBar, textView : TextView, prefix : String, suffix:String, index: Int) {
        slider.setOnSeekBarChangeListener(SeekBarLabelListener(index, prefix, suffix, textView))
    }
}
