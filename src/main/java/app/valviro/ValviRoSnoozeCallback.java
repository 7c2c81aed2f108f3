/*
 * Snooze callback bound to a ValviRoManager. On back-to-work it reports the ValviRoActivated user
 * activity and restarts ValviRo with a logging start callback. On re-snooze it reschedules ValviRo
 * with the given int.
 */
package app.valviro;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;

public final class ValviRoSnoozeCallback implements STWValviRoManager.SnoozeCallback {
    public final ValviRoManager manager;

    public ValviRoSnoozeCallback(ValviRoManager valviRoManager) {
        this.manager = valviRoManager;
    }

    @Override // com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager.SnoozeCallback
    public final void onBackToWork(Context context) {
        // The activity is reported before the start is requested, so it is sent whatever the start
        // outcome.
        ValviRoManager.sendUserActivity(-1, "ValviRoActivated");
        this.manager.startValviRo(context, false, new ValviRoStartResultLogger());
    }

    @Override // com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager.SnoozeCallback
    public final void onReSnooze(Context context, int i) {
        // Passes the int from the snooze callback through to scheduleValviRo unchanged.
        this.manager.scheduleValviRo(context, i, false);
    }
}
