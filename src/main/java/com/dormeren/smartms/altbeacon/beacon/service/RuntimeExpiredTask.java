package com.dormeren.smartms.altbeacon.beacon.service;

import org.altbeacon.beacon.logging.LogManager;

/**
 * Task that finishes the job when its run time expires and then reschedules
 */
public final class RuntimeExpiredTask implements Runnable {
    public final ScanRequest scanRequest;

    public RuntimeExpiredTask(ScanRequest scanRequest) {
        this.scanRequest = scanRequest;
    }

    @Override
    public final void run() {
        LogManager.d("ScanJob", "Scan job runtime expired: " + scanRequest.scanJob);
        // Scanning stops and settings are saved before the job is reported finished, so the saved
        // state reflects the stopped scan.
        scanRequest.scanJob.stopScanning();
        scanRequest.scanJob.scanSettings.save();

        ScanRequest scanRequest = RuntimeExpiredTask.this.scanRequest;
        // Passing false tells the job scheduler not to reschedule; rescheduling is left to the
        // follow-up task.
        scanRequest.scanJob.jobFinished(scanRequest.jobParameters, false);

        // Post the follow-up task on the job's handler.
        scanRequest.scanJob.handler.post(new ScheduleNextScanTask(RuntimeExpiredTask.this));
    }
}
