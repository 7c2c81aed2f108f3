/*
 * One Runnable class that carries three different jobs, chosen by which constructor built it and
 * recorded in state: showing a toast, stepping an image fling, or starting a foreground service.
 * The fields data, target, primary and secondary are reused per job, so their meaning depends on
 * state.
 */
package app.ui3;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Toast;

import androidx.work.impl.foreground.SystemForegroundService;

import com.facebook.react.modules.toast.ToastModule;

import zoom.ImageZoomAttacher;

import foreground.ForegroundApi29;
import foreground.ForegroundApi31;

public final class QueuedTask implements Runnable {
    public final int state;
    public final Object data;
    public final Object target;
    /**
     * For a fling these start at zero and then hold the scroller's previous x and y; for a toast
     * they are duration and gravity; for a service they are id and service type.
     */
    public int primary;
    public int secondary;

    public QueuedTask(ToastModule module, String message, int duration, int gravity) {
        this.state = 0;
        this.target = module;
        this.data = message;
        this.primary = duration;
        this.secondary = gravity;
    }

    public QueuedTask(ImageZoomAttacher attacher, Context context) {
        this.state = 1;
        this.target = attacher;
        // Only a new idle scroller is created here; it must be started elsewhere, or the first run
        // does nothing.
        this.data = new OverScroller(context);
    }

    public QueuedTask(SystemForegroundService service, int id, Notification notification, int serviceType) {
        this.state = 2;
        this.target = service;
        this.primary = id;
        this.data = notification;
        this.secondary = serviceType;
    }

    @Override
    public final void run() {
        switch (this.state) {
            case 0: {
                Toast toast = Toast.makeText(((ToastModule) this.target).getReactApplicationContext(), (String) this.data, this.primary);
                toast.setGravity(this.secondary, 0, 0);
                toast.show();
                break;
            }
            case 1: {
                OverScroller scroller = (OverScroller) this.data;
                // Each step moves the image by the previous position minus the current one: moving
                // from 0 to 30 in x translates the matrix by -30, then 30 becomes the new
                // baseline.
                if (!scroller.isFinished() && scroller.computeScrollOffset()) {
                    int currX = scroller.getCurrX();
                    int currY = scroller.getCurrY();
                    ImageZoomAttacher attacher = (ImageZoomAttacher) this.target;
                    attacher.matrix.postTranslate(this.primary - currX, this.secondary - currY);
                    attacher.applyMatrix();
                    this.primary = currX;
                    this.secondary = currY;
                    // The task reposts itself on the next animation frame, so the loop ends only
                    // when the scroller finishes or stops computing.
                    attacher.view.postOnAnimation(this);
                }
                break;
            }
            default: {
                int apiLevel = Build.VERSION.SDK_INT;
                int serviceType = this.secondary;
                Notification notification = (Notification) this.data;
                int id = this.primary;
                Service service = (SystemForegroundService) this.target;
                // API 31 and above, then 29 to 30, go through version-specific helpers that
                // receive the service type; below 29 the two-argument call is used and serviceType
                // is dropped.
                if (apiLevel >= 31) {
                    ForegroundApi31.startForeground(service, id, notification, serviceType);
                } else if (apiLevel >= 29) {
                    ForegroundApi29.startForeground(service, id, notification, serviceType);
                } else {
                    service.startForeground(id, notification);
                }
                break;
            }
        }
    }
}
