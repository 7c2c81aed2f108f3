/*
 * A process-wide registry that records, for each Panning value, which call currently holds the
 * token, and reports each change to one optional listener. Updates and lookups share the class
 * lock, so the map and the listener field are always read and written under the same monitor.
 */
package com.dormeren.smartms.voip;

import android.util.SparseArray;

import com.dormeren.smartms.voip.audio.Panning;
import com.dormeren.smartms.voip.call.CallAbstract;

public class Audio {
    private static TokenHolderCallback sTokenHolderCallback;
    /**
     * Keyed by Panning.getValue(); a missing key yields null from getTokenHolder.
     */
    private static final SparseArray<CallAbstract> sCalls = new SparseArray<>();

    public interface TokenHolderCallback {
        void onUpdate(Panning panning, CallAbstract callAbstract);
    }

    public static synchronized CallAbstract getTokenHolder(Panning panning) {
        return sCalls.get(panning.getValue());
    }

    /**
     * The map is updated first, so getTokenHolder reflects the change even when no listener is
     * set. The listener runs while the class lock is held, so it must not block on another thread
     * that calls into this class.
     */
    private static synchronized void onTokenHolderUpdate(int i, CallAbstract callAbstract) {
        sCalls.put(i, callAbstract);
        TokenHolderCallback tokenHolderCallback = sTokenHolderCallback;
        if (tokenHolderCallback == null) {
            return;
        }
        Panning fromValue = Panning.fromValue(i);
        try {
            tokenHolderCallback.onUpdate(fromValue, callAbstract);
        } catch (Exception e) {
            Log.err("Error in token holder onUpdate callback: " + e.getMessage());
            Log.dbg(e.getStackTrace());
        }
    }

    public static synchronized void setTokenHolderCallback(TokenHolderCallback tokenHolderCallback) {
        sTokenHolderCallback = tokenHolderCallback;
    }
}
