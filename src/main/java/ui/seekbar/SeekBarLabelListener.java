/*
 * Seek bar listener that keeps a TextView label in step with progress. The label shows the prefix,
 * the value, a space and the suffix, and on older platforms values below minValue are raised to
 * it.
 */
package ui.seekbar;

import android.os.Build;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarLabelListener
        implements SeekBar.OnSeekBarChangeListener {
    public final String prefix;

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final String suffix;

    public final TextView label;

    public final int minValue;

    public SeekBarLabelListener(int minValue, String prefix, String suffix, TextView label) {
        this.minValue = minValue;
        this.prefix = prefix;
        this.suffix = suffix;
        this.label = label;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Before API 26 the SeekBar has no minimum, so it is enforced here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Example: with minValue 5, progress 2 becomes 5, which is written back to the bar and
            // shown in the label.
            progress =  Math.max(progress, minValue);
        }
        // A null bar skips the write-back, but the label is still updated; label itself must not
        // be null.
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
        // With prefix "Size: ", progress 12 and suffix "px", the label reads "Size: 12 px"; the
        // space before the suffix is always added.
        StringBuilder labelBuilder = new StringBuilder(prefix).append(progress).append(" ").append(suffix);
        label.setText(labelBuilder);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
