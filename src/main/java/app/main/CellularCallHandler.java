/*
 * Puts all VoIP sessions on hold while a cellular call runs and resumes them when it ends, passing
 * 2000 to the resume call where audio-focus gain passes 0; missed calls do nothing.
 */
package app.main;

import app.util.VoipCallUtil;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.call.CellularCallListener;

public final class CellularCallHandler implements CellularCallListener {

    @Override
    public final void onCellularCallStarted() {
        VoipCallUtil.putAllSessionsOnHold(MainApplication.getContext(), true);
    }

    @Override
    public final void onCellularCallEnded() {
        VoipCallUtil.resumeOnHoldSessions(2000L);
    }

    @Override
    public final void onCellularCallMissed() {

    }

}
