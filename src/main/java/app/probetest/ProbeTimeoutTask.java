/*
 * When the timer fires, logs the timeout and posts a DeferredActionRunnable with argument 20 to
 * ProbeTestScheduler's main handler, so the follow-up runs on that handler's thread.
 */
package app.probetest;

import app.util.DeferredActionRunnable;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.TimerTask;

public final class ProbeTimeoutTask extends TimerTask {
    @Override
    public final void run() {
        STWLoggerHelper.LOGGER.d(Pair.create("ProbeAutomatedScenario", "startAlarmOrTimerOnTimeout"), "PROBE",
                "on timeout reached");
        ProbeTestScheduler.INSTANCE.getMainHandler().post(new DeferredActionRunnable(20));
    }
}
