/*
 * Holds optional call update settings: an automatic floor request flag and an emergency flag, plus
 * a second flag that records whether the emergency value was given at all.
 */
package com.dormeren.smartms.voip.call;

public class UpdateParameters {
  // ************************************************************
  // Supported attributes
  private boolean mIsAutomaticFloorRequest = false;
  private boolean mIsEmergencyCall = false;
  /**
   * Lets readers tell an explicit false from a value never set; it becomes true on the first
   * setEmergencyCall and nothing clears it.
   */
  private boolean mIsEmergencyCallSet = false;

  public boolean isAutomaticFloorRequest() {
    return mIsAutomaticFloorRequest;
  }

  public boolean isEmergencyCall() {
    return mIsEmergencyCall;
  }

  public boolean isEmergencyCallSet() {
    return mIsEmergencyCallSet;
  }

  /**
   * Sets automatic floor request option.
   */
  public void setAutomaticFloorRequest(boolean active) {
    mIsAutomaticFloorRequest = active;
  }

  /**
   * Sets emergency update parameter and marks it as set.
   */
  public void setEmergencyCall(boolean isEmergencyCall) {
    mIsEmergencyCall = isEmergencyCall;
    mIsEmergencyCallSet = true;
  }
}
