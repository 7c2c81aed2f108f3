package com.dormeren.smartms.lib.core.internal.environment.security;

import app.state2.SecurityStatusChecker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.work.Data;

import java.util.HashMap;

import text.StringFormatter;

import core.SdkEnvironment;

/**
 * Background worker that reports the current security status as its output data.
 */
public class SecurityStatusWorker extends Worker {
    public SecurityStatusWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final Result doWork() {
        // Reading the field makes sure the security state class is initialized.
        SecurityStatusChecker checker = SecurityStatusChecker.Companion.getInstance();
        // The output holds a single entry, "work_result", which is the status for the current SDK
        // configuration.
        HashMap map = StringFormatter.of(
            "work_result",
            checker
                .getSecurityStatus(
                    SdkEnvironment.sdkState.context
                )
        );
        Data outputData = new Data(map);
        // The output data is passed to Data.toByteArrayInternal (the size check Data.Builder.build
        // runs) before it is wrapped in the result.
        Data.toByteArrayInternal(outputData);
        return Result.success(outputData);
    }
}
