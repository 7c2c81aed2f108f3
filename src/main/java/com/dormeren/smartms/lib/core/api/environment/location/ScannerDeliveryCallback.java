/*
 * Receives the position id for a live fix from GeoCoderManager and passes it, with that fix and
 * the locator's data, to the locator's ILocationScan listener.
 */
package com.dormeren.smartms.lib.core.api.environment.location;

import android.location.Location;

import geolocation2.Callback2;

public final class ScannerDeliveryCallback implements Callback2<String> {
  private final Location location;
  private final ScannerLocatorCallback scanner;

  public ScannerDeliveryCallback(ScannerLocatorCallback scannerLocatorCallback, Location location) {
    this.scanner = scannerLocatorCallback;
    this.location = location;
  }

  @Override // geolocation2.Callback2
  public final void accept(String obj) {
    String str = obj;
    // Skips delivery when, at callback time, the scanner has no locator or the locator has no
    // listener.
    if (this.scanner.scanner.getLocator() != null
        && this.scanner.scanner.getLocator().getLocationListener() != null) {
      this.scanner
          .scanner
          .getLocator()
          .getLocationListener()
          .onLocationChanged(
              this.location,
              str,
              this.scanner.scanner.getLocator().getData());
    }
  }
}
