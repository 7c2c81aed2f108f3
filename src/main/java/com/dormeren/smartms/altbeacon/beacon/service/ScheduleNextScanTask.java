/*
 * Runs after a scan job's runtime has expired and reaches the job and its settings through the
 * RuntimeExpiredTask that posted it. In foreground mode it asks the ScanScheduler singleton to
 * schedule the same job again after the delay that ScanSettings.computeDelay returns. In
 * background mode it calls continueInBackground on the job instead.
 */
package com.dormeren.smartms.altbeacon.beacon.service;

import com.dormeren.smartms.altbeacon.ScanScheduler;
import com.dormeren.smartms.altbeacon.ScanSettings;
import org.altbeacon.beacon.logging.LogManager;

/**
 * Task that reschedules the scan job in foreground mode
 */
public final class ScheduleNextScanTask implements Runnable {
    public final RuntimeExpiredTask owner;

    public ScheduleNextScanTask(RuntimeExpiredTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ScanJob scanJob = owner.scanRequest.scanJob;
        ScanSettings scanSettings = scanJob.scanSettings;
        // When the job has no settings, nothing is scheduled or continued and the task just ends.
        if (scanSettings != null) {
            if (!scanSettings.backgroundMode) {
                LogManager.d("ScanJob", "In foreground mode, schedule next scan");
                ScanScheduler.getInstance().schedule(scanJob, ScanSettings.computeDelay(scanJob), false);
            } else {
                scanJob.continueInBackground();
            }
        }
    }
}
