/*
 * Tells the locator's ILocationScan listener, if one is set, that no location was found, passing
 * the locator's data and false for cleanCurrentTiming. The scanner must hold a locator when this
 * runs.
 */
package com.dormeren.smartms.lib.core.api.environment.location;

public final class LocationNotFoundRunnable implements Runnable {
  private final LocatorScanner scanner;

  public LocationNotFoundRunnable(LocatorScanner locatorScanner) {
      this.scanner = locatorScanner;
  }

  @Override // java.lang.Runnable
  public final void run() {
    if (this.scanner.getLocator().getLocationListener() != null) {
        this.scanner
              .getLocator()
              .getLocationListener()
              .onLocationNotFound(this.scanner.getLocator().getData(), false);
    }
  }
}
