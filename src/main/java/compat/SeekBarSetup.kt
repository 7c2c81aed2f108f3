package compat

import android.widget.SeekBar

/**
 * Lower bounds of the probe settings' seek bars (API 26 and above; older releases keep the layout's values and
 * SeekBarLabelListener clamps to the same minimums): the floor durations start at 2 seconds, the wait for a call
 * at 1 minute.
 */
object SeekBarSetup {

    @JvmStatic
    fun configureFloorSeekBar(seekBar: SeekBar) {
        seekBar.min = 2
    }

    @JvmStatic
    fun configureCallSeekBar(seekBar: SeekBar) {
        seekBar.min = 1
    }
}
