package com.dormeren.smartms.altbeacon.bluetooth;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * A JobService that runs a bluetooth test on a background handler thread.
 */
public class BluetoothTestJob extends JobService {
    public static final int TEST_JOB_ID;
    public Handler handler = null;
    public HandlerThread handlerThread = null;

    static {
        TEST_JOB_ID = 0;
    }

    /**
     * The callback on job start that schedules a runnable to check bluetooth state
     *
     * @return true, since there is background processing occurring.
     */
    @Override
    public final boolean onStartJob(JobParameters params) {
        // The thread and handler are created once and reused across later starts of this job.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("BluetoothTestThread");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
        }
        BluetoothTestRunnable r = new BluetoothTestRunnable(this, params);
        // The test runs on the background thread, not on the thread that called onStartJob.
        handler.post(r);

        // Returning true keeps the job open until the runnable reports it finished.
        return true;
    }

    /**
     * @return true always.
     */
    @Override
    public final boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped early.
        return true;
    }

    @Override
    public void onDestroy() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
        super.onDestroy();
    }
}
