package com.dormeren.smartms.lib.core.internal.environment.security;

import app.state2.SecurityStatusChecker;

import app.lazy.CacheWrapper;

import sensors.SensorAvailability;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import c2.g_2;
import c2.o_2;

import java.util.HashMap;

import format.StringFormatter;

import core.SdkEnvironment;

/**
 * Background worker that reports the current security status as its output data.
 */
public class SecurityStatusWorker extends Worker {
    public SecurityStatusWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final o_2 f() {
        // Reading the field makes sure the security state class is initialized.
        CacheWrapper cache = SecurityStatusChecker.cache;
        // The output holds a single entry, "work_result", which is the status for the current SDK
        // configuration.
        HashMap map = StringFormatter.of(
            "work_result",
            SensorAvailability
                .get()
                .getStatus(
                    SdkEnvironment.sdkState.config
                )
        );
        g_2 outputData = new g_2(map);
        // The output data is passed to g_2.b before it is wrapped in the result.
        g_2.b(outputData);
        return new o_2(outputData);
    }
}
