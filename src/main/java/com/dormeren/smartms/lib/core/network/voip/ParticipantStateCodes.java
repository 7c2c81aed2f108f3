/*
 * Static lookup from the string form of seven Participant.State values to a separate set of
 * numeric codes. These numbers differ from ParticipantStateCode's (BUSY is 4 here and 17 there).
 * States not listed have no entry, so get returns null for them.
 */
package com.dormeren.smartms.lib.core.network.voip;

import com.dormeren.smartms.voip.call.Participant;

import java.util.HashMap;

public abstract class ParticipantStateCodes {
    public static final HashMap<String, Integer> stateCodes = new HashMap<>();

    static {
        stateCodes.put(Participant.State.UNKNOWN.toString(), 1);
        stateCodes.put(Participant.State.BUSY.toString(), 4);
        stateCodes.put(Participant.State.DECLINED.toString(), 3);
        stateCodes.put(Participant.State.UNANSWERING.toString(), 2);
        stateCodes.put(Participant.State.RECONNECTING.toString(), 8);
        stateCodes.put(Participant.State.FEATURE_NOT_ALLOWED.toString(), 6);
        stateCodes.put(Participant.State.CUG_DENIED.toString(), 7);
    }
}
