/*
 * Runs when the wait for a location times out, and either waits again or ends the location step.
 * While no location exists and the retry count is below seven, it schedules a new copy of itself
 * on a new Timer 3 seconds later. Otherwise it stops location updates through onLocationAcquired.
 * Then, with a last location, it requests a location attachment that is answered to a
 * KnoxActivateCallback; without one it sends the location callback directly.
 */
package nfc;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;

import java.util.Timer;
import java.util.TimerTask;

import knox.KnoxActivateCallback;

public final class NfcLocationTimeoutTask extends TimerTask {
    public final BaseNfcTagManager nfcTagManager;

    public NfcLocationTimeoutTask(BaseNfcTagManager nfcTagManager) {
        this.nfcTagManager = nfcTagManager;
    }

    @Override
    public void run() {
        // This task has already fired, so its timer is cancelled and dropped before any new timer is made.
        if (nfcTagManager.timer != null) {
            nfcTagManager.timer.cancel();
        }
        nfcTagManager.timer = null;

        STWLoggerHelper.LOGGER.d(Pair.create("BaseNfcTagManager", "TimerNfcLocationTask"), "APPLICATION|NFC_TAG"
                , "on NfcLocation TimeOut: mCountAdditionalDelayedNfcLocation = " + nfcTagManager.retryCount);

        // La location n'a pas encore été acquise
        if (nfcTagManager.lastLocation == null && nfcTagManager.retryCount < 7) {
            // Starting from a count of 0, values 0 to 6 each allow one more wait, so at most seven
            // extra 3-second waits (21 seconds) follow the first timeout.
            STWLoggerHelper.LOGGER.d(Pair.create("BaseNfcTagManager", "TimerNfcLocationTask"), "APPLICATION|NFC_TAG"
                    , "Start timer for 3 seconds, to waiting again for best location from GoogleApi");
            nfcTagManager.retryCount = nfcTagManager.retryCount + 1;
            if (nfcTagManager.timer != null) {
                nfcTagManager.timer.cancel();
                nfcTagManager.timer = null;
            }
            nfcTagManager.timer = new Timer();
            nfcTagManager.timer.schedule(new NfcLocationTimeoutTask(nfcTagManager), 3000L);
        } else {
            // In DefaultNfcTagManager this cancels the timer and removes location updates before
            // the attachment is requested.
            nfcTagManager.onLocationAcquired();
            STWLoggerHelper.LOGGER.d(Pair.create("BaseNfcTagManager", "TimerNfcLocationTask"), "APPLICATION|NFC_TAG"
                    , "disconnect GoogleApiClient, stop location updates, try to create LocationAttachment and send nfcTagLoadSucces callback");
            if (nfcTagManager.lastLocation != null) {
                // The last location's latitude and longitude are used to fetch the attachment
                // asynchronously; KnoxActivateCallback receives the result together with the
                // manager.
                STWAttachmentManager.getInstance().downloadLocationAttachmentAsynchronous(nfcTagManager.activity, nfcTagManager.lastLocation.getLatitude(), nfcTagManager.lastLocation.getLongitude(), "green", true, new KnoxActivateCallback(nfcTagManager));
            } else {
                nfcTagManager.sendLocationCallback();
            }
        }
    }
}
