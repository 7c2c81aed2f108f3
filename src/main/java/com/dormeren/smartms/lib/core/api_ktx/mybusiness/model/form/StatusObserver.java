/*
 * Routes each observed change to one of three handlers chosen by kind: 0 and 1 forward a date
 * string to StartStopItem's stop and start handlers, and any other kind treats the value as
 * WorkInfo and reports a finished security check to a callback. The meaning of first and second
 * depends on kind: an Observer and a StartStopItem for 0 and 1, a UUID and an
 * ISecurityStatusCallback otherwise.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form;

import android.util.Pair;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.dormeren.smartms.lib.core.api.environment.security.ISecurityStatusCallback;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.UUID;

public final class StatusObserver implements Observer {
    // Selects which handler reacts to the change.
    public final int kind;
    public final Object first;
    public final Object second;

    public StatusObserver(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                StartStopItem.onStopDateChanged((Observer) this.first, (StartStopItem) this.second, (String) obj);
                return;
            case 1:
                StartStopItem.onStartDateChanged((Observer) this.first, (StartStopItem) this.second, (String) obj);
                return;
            default:
                WorkInfo info = (WorkInfo) obj;
                // A null update or any state other than SUCCEEDED is ignored, so the callback fires at
                // most once per matching update.
                if (info != null && info.getState() == WorkInfo.State.SUCCEEDED) {
                    // The UUID is used only in this log line.
                    Logger.d(Pair.create("SecurityManager", "checkSecurityStatusAsynchronously"), "SECURITY", "send callback response for Worker thread with UUID = " + ((UUID) this.first));
                    // A missing work_result key or a non-String value reaches the callback as
                    // null.
                    Object result = info.getOutputData().getKeyValueMap().get("work_result");
                    ((ISecurityStatusCallback) this.second).onResponse(result instanceof String ? (String) result : null);
                    return;
                }
                return;
        }
    }
}
