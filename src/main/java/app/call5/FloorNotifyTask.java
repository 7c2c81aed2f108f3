/*
 * Delivers a floor-granted event for one call to registered floor listeners, as a Runnable whose
 * call, floor id and force flag are fixed at construction. The kind picks the registry: 0 reads
 * the manager's floor event listeners, and any other value reads its floor control listeners. Both
 * registries map a listener to a call id, are read through a snapshot copy, and receive the same
 * onFloorControlGranted arguments.
 */
package app.call5;

import app.media.StringUtil;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener;
import com.dormeren.smartms.lib.core.api.call.PocFloorEventListener;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FloorNotifyTask implements Runnable {
	public final CallManager manager;
    public final STWVCall call;
    public final int floorId;
    public final boolean force;
    /**
     * Only 0 is tested; 1, -1 or any other value all take the default branch.
     */
    public final int kind;

	public FloorNotifyTask(final CallManager manager, final STWVCall call, final int floorId, final boolean force, final int kind) {
        this.kind = kind;
		this.manager = manager;
		this.call = call;
		this.floorId = floorId;
		this.force = force;
	}

	@Override
	public final void run() {
        switch (this.kind) {
            case 0: {
        // get floor listeners
			ConcurrentHashMap<PocFloorEventListener, String> currentServices = new ConcurrentHashMap<PocFloorEventListener, String>(
                    this.manager.pocFloorEventListeners);
			
			// Iterating a copy keeps listeners added or removed during callbacks out of this pass;
			// clearing it afterwards leaves the manager's map intact.
			for (Map.Entry<PocFloorEventListener, String> entry : currentServices.entrySet()) {
				
				final String callId = entry.getValue();
				final PocFloorEventListener listener = entry.getKey();
				
				// A blank id subscribes a listener to every call; otherwise the id must equal the
				// call's session identifier or its session ID. With a null call only blank-id
				// listeners get this far, and each one logs instead of being called.
				if (StringUtil.isBlank(callId) || ((this.call != null) && (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID()))) ){
                    if (call != null) {
                        listener.onFloorControlGranted(this.call, this.floorId, this.force);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifyFloorGranted"), "VOIP", "call is null");
                    }
				}
			}
			
			// clear floor listeners
			currentServices.clear();
			
			break;
        }
        default: {
		ConcurrentHashMap<PocFloorControlEventListener, String> currentParticipants = new ConcurrentHashMap<PocFloorControlEventListener, String>(
                this.manager.pocFloorControlEventListeners);
		
		for (Map.Entry<PocFloorControlEventListener, String> entry : currentParticipants.entrySet()) {
			
			final String callId = entry.getValue();
			final PocFloorControlEventListener listener = entry.getKey();
			
			if (StringUtil.isBlank(callId)
                    || (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID())) ){
				listener.onFloorControlGranted(this.call, this.floorId, this.force);
			}
		}
		
		// clear floor control listeners
		currentParticipants.clear();
        }
        }
    }
}
