/*
 * Location-scan listener for emergency alerts. A real location becomes an attachment through
 * GeolocManager.createLocationAttachment, while locations from mock providers are only logged. A
 * failed scan reports a no-location reason to GeolocManager, and the reason tells a disabled
 * location service apart from a timeout. needContinued decides whether scanning for a thread goes
 * on, using the thread's emergency alert state and the sessions returned by
 * getPttSessionsByDirection(true).
 */
package geolocation2;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.location.ILocationScan;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import com.dormeren.smartms.lib.logger.Logger;


import java.util.ArrayList;

public final class EmergencyLocationScanner implements ILocationScan {

    public final GeolocManager manager;
    public final Context context;
    /**
     * When true, needContinued skips the thread-state check and keeps scanning only for threads
     * with a matching session; the flag is also passed to createLocationAttachment.
     */
    public final boolean checkThreadState;
    public final boolean scanGps;
    public final boolean scanNetwork;

    public EmergencyLocationScanner(GeolocManager manager, Context context, boolean checkThreadState, boolean scanGps, boolean scanNetwork) {
        this.manager = manager;
        this.context = context;
        this.checkThreadState = checkThreadState;
        this.scanGps = scanGps;
        this.scanNetwork = scanNetwork;
    }

    @Override
    public void onLocationChanged(Location location, String threadId, String emergencyMsg) {
        // A null location is dropped silently, with no attachment and no no-location report.
        if (location == null) {
            return;
        }
        if (location.isFromMockProvider()) {
            Logger.w(Pair.create("GeolocManager", "onLocationChanged"), "EMERGENCY", "ignore location received : location is fake - Location came from a mock provider ");
        } else {
            manager.createLocationAttachment(context, location, checkThreadState, emergencyMsg, scanGps, scanNetwork);

        }
    }

    @Override
    public void onLocationNotFound(String threadId, boolean isLocationServiceDisabled) {
        Logger.d(Pair.create("GeolocManager", "launchEmergencyGeolocation"), "EMERGENCY", "not found retrieve current location with EmergencyLocationUtil");
        if (isLocationServiceDisabled) {
            // -1L dates both reports now (GeolocManager.sendNoLocationReason).
            GeolocManager.getInstance().sendNoLocationReason(context, -1L, "LOCATION_SERVICE_DISABLED");
            // The device status update runs only in the disabled-service case, not after a
            // timeout.
            GeolocManager.getInstance().updateDeviceStatusIfNeeded(context);
        } else {
            GeolocManager.getInstance().sendNoLocationReason(context, -1L, "LOCATION_RETRIEVAL_TIMEOUT");
        }
    }

    /**
     * Permission requests are ignored here, so the scan gets no permission prompt from this
     * listener.
     */
    @Override
    public void requestLocationPermission(String[] permissions, int requestCode) {
    }

    @Override
    public boolean needContinued(String threadId) {
        ThreadItem thread = ThreadDataProvider.getInstance().getThreadById(threadId);
        // For example, a known thread whose alert state is 2 and whose checkThreadState is false
        // keeps scanning. An alert state of 4, an unknown thread or checkThreadState set to true
        // falls through to the session check.
        if (thread != null && thread.getEmergencyAlertState() != 4L && !checkThreadState) {
            return true;
        }
        Logger.i(Pair.create("CallManager", "outgoingEmergencyCalls"), "VOIP", "outgoingEmergencyCalls");
        ArrayList<STWVCall> emergencyCalls = VoipSessionManager.getInstance().getPttSessionsByDirection(true);
        if (!emergencyCalls.isEmpty()) {
            for (STWVCall call : emergencyCalls) {
                // A single session whose thread id matches is enough to keep scanning.
                if (call.getThreadId(context).equals(threadId)) {
                    return true;
                }
            }
        }
        // No matching session and no qualifying thread state, so scanning for this thread stops.
        return false;
    }

}
