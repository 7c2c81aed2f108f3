package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.main.MainManager;
import app.ptt.ChannelTailTimeManager;
import preferences.PreferenceHelper;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import java.util.List;

/**
 * Floor helpers of the floor control events (app.main.FloorControlEventHandler): the app-side floor
 * state of a session, the call a priority channel interrupts while its floor is taken, and the
 * resume of that call once the channel is back on hold.
 */
public final class CallUtil {

    private CallUtil() {
    }

    /**
     * The floor of sessionId is no longer the user's (taken by another, revoked or idle): the "next
     * release" session, saved when a floor request on it succeeds (MediaBurstRequestCallback) and
     * cleared on release (onFloorControlRelease), is cleared when it names this session, unless the
     * user still talks or waits for the floor there.
     */
    public static void resetFloorState(Context context, String sessionId) {
        if (sessionId == null) {
            return;
        }
        String nextReleaseSessionId = PreferenceHelper.getInstance(context).getString("temp_channel_tail_time", "");
        if (!sessionId.equals(nextReleaseSessionId)) {
            return;
        }
        STWVCall call = STWCallManager.getInstance().getCallWithID(sessionId);
        if (call != null && (VoipCallUtilKt.isUserTalking(call) || VoipCallUtilKt.hasUserRequestedFloor(call))) {
            return;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("CallUtil", "resetFloorState"), "VOIP|VOIP_Walkie_Talkie",
                "floor no longer held in session " + sessionId + ": clear next release session");
        ChannelTailTimeManager.saveTempChannelTailTime("");
    }

    /**
     * The call a priority channel interrupts: the most recent session that is not a channel (free
     * call, PTT call, conference or ambient listening, not ended), or null when there is none.
     */
    public static STWVCall getLastCall() {
        List<STWVCall> calls = STWCallManager.getInstance().getAllVoipCalls();
        return calls == null || calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /**
     * A priority channel went back on hold once its floor was idle: after delayMillis, the calls it
     * put on hold when its floor was taken (the sessions that are not channels) resume, except those
     * the user put on hold himself. Nothing resumes during a cellular call (it holds every session).
     */
    public static void onChannelPutOnHold(long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (STWCallManager.getInstance().existOngoingCellularCall()) {
                return;
            }
            for (STWVCall call : STWCallManager.getInstance().getAllVoipCalls()) {
                if (call.iAmOnHold() && !MainManager.getInstance().getHeldSessionIds().contains(call.getSessionID())) {
                    STWLoggerHelper.LOGGER.i(Pair.create("CallUtil", "onChannelPutOnHold"), "VOIP",
                            "resume session " + call.getSessionIdentifier());
                    call.resumeSession();
                }
            }
        }, delayMillis);
    }
}
