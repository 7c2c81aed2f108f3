/*
 * Applies a background to one TextView when run: mode 0 sets the selected-number shape, and every
 * other mode clears it to transparent. DayNumberAdapter posts it to a number cell, so the change
 * takes effect when the view's message queue runs it.
 */
package app.mybusiness.widgets;

import android.widget.TextView;

import com.dormeren.smartms.R;

public final class BackgroundSetterRunnable implements Runnable {
    public final int mode;
    public final TextView textView;

    public BackgroundSetterRunnable(TextView textView, int mode) {
        this.mode = mode;
        this.textView = textView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.textView.setBackgroundResource(R.drawable.shape_number_selected);
                return;
            default:
                this.textView.setBackgroundResource(android.R.color.transparent);
                return;
        }
    }
}
