/*
 * Maps the reasons native code gives for a call stopping to enum constants: cancellation,
 * disconnection, a BYE sent or received with various causes, reconnection timeout, and network,
 * internal or requested stops. Ids are read from native code as the enum loads, fromValue maps an
 * id back to its constant and toString fetches the native label, so the native library must be
 * loaded first.
 */
package com.dormeren.smartms.voip.call;

import java.security.InvalidParameterException;

public enum StoppedReason {
  /** @hide */
  UNKNOWN(nativeGetUnknown()),
  /** @hide */
  CANCELLED(nativeGetCancelled()),
  /** @hide */
  DISCONNECTION(nativeGetDisconnection()),
  /** @hide */
  BYE_SENT(nativeGetByeSent()),
  /** @hide */
  BYE_RECEIVED(nativeGetByeReceived()),
  /** @hide */
  BYE_RECEIVED_NOT_ALLOWED(nativeGetByeReceivedNotAllowed()),
  /** @hide */
  BYE_RECEIVED_CALL_REPLACED(nativeGetByeReceivedCallReplaced()),
  /** @hide */
  BYE_RECEIVED_INITIATOR_LEFT(nativeGetByeReceivedInitiatorLeft()),
  /** @hide */
  BYE_RECEIVED_GROUP_REMOVED(nativeGetByeReceivedGroupRemoved()),
  /** @hide */
  BYE_RECEIVED_HANG_TIME(nativeGetByeReceivedHangTime()),
  /** @hide */
  BYE_RECEIVED_TERMINATED(nativeGetByeReceivedTerminated()),
  /** @hide */
  BYE_RECEIVED_NO_ATTENDING_SUBSCRIBER(nativeGetByeReceivedNoAttendingSubscriber()),
  /** @hide */
  BYE_RECEIVED_INVALID_INVITATION_URL(nativeGetByeReceivedInvalidInvitationUrl()),
  /** @hide */
  AUTORECONNECTION_TIMEOUT(nativeGetAutoreconnectionTimeout()),
  /** @hide */
  SW_VOIP_CALL_STOPPED_ON_NETWORK_ERROR(nativeGetOnNetworkError()),
  /** @hide */
  SW_VOIP_CALL_STOPPED_ON_INTERNAL_ERROR(nativeGetOnInternalError()),
  /** @hide */
  SW_VOIP_CALL_STOPPED_ON_REQUEST(nativeGetOnRequest());



  /**
   * Native id of the constant, fixed when the enum loads and matched by fromValue.
   */
  private final int mVal;

  StoppedReason(int stoppedReasonValue) {
    mVal = stoppedReasonValue;
  }

  /**
   * Returns the first constant in declaration order whose id matches, so a duplicate id would hide
   * any constant declared later.
   */
  public static StoppedReason fromValue(int value) {
    for (StoppedReason state : values()) {
      if (state.mVal == value) {
        return state;
      }
    }
    // An unknown id throws InvalidParameterException instead of mapping to UNKNOWN, so callers
    // must handle the exception.
    throw new InvalidParameterException("Could not find StoppedReason: " + value);
  }

  // *********************************************************************************************************************//
  // Public Interface
  // *********************************************************************************************************************//

  @Override
  public String toString() {
    // The label comes from native code on each call and may differ from name().
    return nativeStringValue(mVal);
  }

  // *********************************************************************************************************************//
  // Native interface

  /**
   * @hide
   */
  private static native int nativeGetUnknown();

  /**
   * @hide
   */
  private static native int nativeGetCancelled();

  /**
   * @hide
   */
  private static native int nativeGetDisconnection();

  /**
   * @hide
   */
  private static native int nativeGetByeSent();

  /**
   * @hide
   */
  private static native int nativeGetByeReceived();

  /**
   * @hide
   */
  private static native int nativeGetByeReceivedNotAllowed();

  /**
   * @hide
   */
  private static native int nativeGetByeReceivedCallReplaced();

  /**
   * @hide
   */
  private static native int nativeGetByeReceivedInitiatorLeft();

  /**
   * @hide
   */
  private static native int nativeGetByeReceivedGroupRemoved();

  /**
   * @hide
   */
  private static native int nativeGetByeReceivedHangTime();

  /**
   * @hide
   */
  private static native int nativeGetByeReceivedTerminated();

  /**
   * @hide
   */
  private static native int nativeGetByeReceivedNoAttendingSubscriber();

  /**
   * @hide
   */
  private static native int nativeGetByeReceivedInvalidInvitationUrl();

  /**
   * @hide
   */
  private static native int nativeGetAutoreconnectionTimeout();

  /**
   * @hide
   */
  private static native int nativeGetOnNetworkError();

  /**
   * @hide
   */
  private static native int nativeGetOnInternalError();

  /**
   * @hide
   */
  private static native int nativeGetOnRequest();

  /**
   * @hide
   */
  private static native String nativeStringValue(final int stateValue);
}
