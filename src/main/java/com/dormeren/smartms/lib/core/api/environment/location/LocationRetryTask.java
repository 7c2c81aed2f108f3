/*
 * Timer task that decides, each time it fires, whether a location scan ends or waits again. To
 * end, it stops the scan and hands the scanner's current location, possibly null, to
 * handleLocationResult. To wait, it bumps the attempt counter, schedules a fresh task after the
 * locator's delay and stores that Timer on the scanner.
 */
package com.dormeren.smartms.lib.core.api.environment.location;

import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public final class LocationRetryTask extends TimerTask {
   private final LocatorScanner scanner;

   public LocationRetryTask(LocatorScanner locatorScanner) {
      super();
      this.scanner = locatorScanner;
   }

   @Override 
   public final void run() {
      // This timer has fired, so it is cleared first; the last check in the stop condition
      // uses the timer as it was set before clearing.
      Timer locationTimer = this.scanner.getLocationTimer();
      this.scanner.setLocationTimer(null);
      if (this.scanner.getLocator() == null) {
         return;
      }
       Logger.d(
               Pair.create("LocatorScanner", "run"),
               "MY_BUSINESSWIDGET",
               "mCountAdditionalDelayedLocation = " + this.scanner.getCountAdditionalDelayedLocation());

      boolean useAdditionalAttempts = this.scanner.getLocator().isUseAdditionalAttempts();
      int maxAttemptsLocation = this.scanner.getLocator().getMaxAttemptsLocation();
      long locationUpdatesDelay = this.scanner.getLocator().getLocationUpdatesDelay();
      // Waiting continues while there is no location, extra attempts are on and the counter is
      // below maxAttemptsLocation. It also continues when maxAttemptsLocation is -1, the
      // listener's needContinued says yes and a timer was set. Example: with a max of 7, no fix
      // and the counter starting at 0, there are seven retries; at 7 both halves hold and the scan
      // ends.
      if ((this.scanner.getCurrentLocation() != null
              || !useAdditionalAttempts
              || this.scanner.getCountAdditionalDelayedLocation() >= maxAttemptsLocation)
              && (maxAttemptsLocation != -1
              || this.scanner.getLocator().getLocationListener() == null
              || !this.scanner
              .getLocator()
              .getLocationListener()
              .needContinued(this.scanner.getLocator().getData())
              || locationTimer == null)) {
         this.scanner.stopScan();
         this.scanner.handleLocationResult(this.scanner.getCurrentLocation());
      } else {
          Logger.d(
                  Pair.create("LocatorScanner", "run"),
                  "MY_BUSINESSWIDGET",
                  "Start timer for 3 seconds, to waiting again for best location from GoogleApi");
         this.scanner.incrementCountAdditionalDelayed();
         Timer timer = new Timer();
         timer.schedule(new LocationRetryTask(this.scanner), locationUpdatesDelay);
         this.scanner.setLocationTimer(timer);
      }
   }
}
