/*
 * Shows a toast built from the module's React application context, with a caller-chosen duration,
 * gravity and pixel offset.
 */
package app.ui3;

import android.widget.Toast;

import com.facebook.react.modules.toast.ToastModule;

// Helper class to show the toast
public final class ShowToastTask implements Runnable {
    public final ToastModule toastModule;
    public final String message;
    public final int duration;
    public final int gravity;
    public final int xOffset;
    public final int yOffset;

    public ShowToastTask(ToastModule toastModule1, String message1, int duration, int gravity1, int xOffset1, int yOffset1) {
        this.toastModule = toastModule1;
        this.message = message1;
        this.duration = duration;
        this.gravity = gravity1;
        this.xOffset = xOffset1;
        this.yOffset = yOffset1;
    }

    @Override
    public final void run() {
        Toast toast = Toast.makeText(this.toastModule.getReactApplicationContext(), this.message, this.duration);
        int x = this.xOffset;
        int y = this.yOffset;
        // Unlike the toast job in QueuedTask, which always passes zero offsets, this task applies
        // the stored x and y offsets relative to the gravity anchor.
        toast.setGravity(this.gravity, x, y);
        toast.show();
    }
}
