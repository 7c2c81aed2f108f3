/*
 * Callback contract for process events: deletions, due-date and overdue changes, sync reads, lead
 * and owner changes, cancellations, auto-save and auto-clean settings, and external data replies.
 * Some methods receive an Android Context and a ProcessItem, while others carry only ids or flags.
 */
package com.dormeren.smartms.lib.core.api.mybusiness;

import com.google.gson.JsonObject;

import android.content.Context;

import com.dormeren.smartms.lib.core.data.item.ProcessItem;

import java.util.List;

public interface OnProcessUpdateListener {
    /**
     * Takes a list of ids, so one call can report several deleted processes.
     */
    void processDeleted(Context context, List<String> processId);

    void processDueDateRead(Context context, ProcessItem process);

    void processOverDueNotification(Context context, ProcessItem process, boolean overDue);

    void processSyncRead(Context context, ProcessItem process);

    void processListReceived();

    void notAllowedRecipients(Context context, ProcessItem process);

    void processAboutToBeCanceled(Context context, String id);

    void onProcessEventReceived(Context context, int event, String leadId, String processId);

    void processTakeTheLeadSuccess(String processId);

    void processTakeTheLeadFailed(String processId);

    void processOwnedRevoked(String processId);

    void processCancelScheduleSuccess(String id);

    void processCancelRepeatSuccess(String id);

    void processOwnerChangedReceived(String processId);

    void processAutoSaveFeatureChanged(boolean mobileEnabled, boolean webEnabled);

    void processAutoCleaning(Context context, boolean antivirus);

    /**
     * The reply arrives as a Gson JsonObject, unlike the org.json objects that
     * STWExternalSystemParams reads and writes.
     */
    void onExternalDataReceived(String processId, String requestId, JsonObject response);

    void processLastRepeatReadReceived(String processId);
}
