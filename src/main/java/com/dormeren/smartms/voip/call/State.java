/*
 * Maps the call states reported by native code to Java enum constants, including a set of MONP
 * group call control states numbered S1 to S7. Each constant's integer id is read from native code
 * when the enum loads, fromValue turns an id back into a constant, and toString asks native code
 * for a label, so the native library must be loaded before State is used.
 */
package com.dormeren.smartms.voip.call;

import java.security.InvalidParameterException;

public enum State {
  /** @hide */
  UNKNOWN(nativeGetUnknown()),
  /** @hide */
  CREATED(nativeGetCreated()),
  /** @hide */
  CONNECTING(nativeGetConnecting()),
  /** @hide */
  CONNECTED(nativeGetConnected()),
  /** @hide */
  STARTING(nativeGetStarting()),
  /** @hide */
  INCALL(nativeGetIncall()),
  /** @hide */
  ENDING(nativeGetEnding()),
  /** @hide */
  AUTORECONNECTING(nativeGetAutoreconnecting()),
  /** @hide */
  ENDED(nativeGetEnded()),
  /** @hide */
  MONP_GROUP_CALL_CONTROL_S1_START_STOP(nativeGetMonpGroupCallControlS1StartStop()),
  /** @hide */
  MONP_GROUP_CALL_CONTROL_S2_WAITING_FOR_CALL_ANNOUNCEMENT(nativeGetMonpGroupCallControlS2WaitingForCallAnnouncement()),
  /** @hide */
  MONP_GROUP_CALL_CONTROL_S3_PART_OF_ONGOING_CALL(nativeGetMonpGroupCallControlS3PartOfOngoingCall()),
  /** @hide */
  MONP_GROUP_CALL_CONTROL_S4_PENDING_USER_ACTION_WITHOUT_CONFIRM_INDICATION(nativeGetMonpGroupCallControlS4PendingUserActionWithoutConfirmIndication()),
  /** @hide */
  MONP_GROUP_CALL_CONTROL_S5_PENDING_USER_ACTION_WITH_CONFIRM_INDICATION(nativeGetMonpGroupCallControlS5OendingUserActionWithConfirmIndication()),
  /** @hide */
  MONP_GROUP_CALL_CONTROL_S6_IGNORING_INCOMING_CALL_ANNOUNCEMENTS(nativeGetMonpGroupCallControlS6IgnoringIncomingCallAnnouncements()),
  /** @hide */
  MONP_GROUP_CALL_CONTROL_S7_WAITING_FOR_CALL_ANNOUNCEMENT_AFTER_CALL_RELEASE(nativeGetMonpGroupCallControlS7WaitingForCallAnnouncementAfterCallRelease());


  /**
   * Native id, set once in the constructor and compared by fromValue.
   */
  private final int mVal;

  State(int stateValue) {
    mVal = stateValue;
  }

  /**
   * Scans values() in declaration order and returns the first constant whose id matches, so if
   * native code gave two constants the same id, the later one could never be returned.
   */
  public static State fromValue(int value) {
    for (State state : values()) {
      if (state.mVal == value) {
        return state;
      }
    }
    // An id with no constant, such as a native state that has no Java counterpart, throws
    // InvalidParameterException rather than mapping to UNKNOWN.
    throw new InvalidParameterException("Could not find state: " + value);
  }

  // *********************************************************************************************************************//
  // Public Interface
  // *********************************************************************************************************************//

  @Override
  public String toString() {
    // The label comes from native code on each call and can differ from name(); use name() when a
    // stable Java identifier is needed.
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
  private static native int nativeGetCreated();

  /**
   * @hide
   */
  private static native int nativeGetConnecting();

  /**
   * @hide
   */
  private static native int nativeGetConnected();

  /**
   * @hide
   */
  private static native int nativeGetStarting();

  /**
   * @hide
   */
  private static native int nativeGetIncall();

  /**
   * @hide
   */
  private static native int nativeGetEnding();

  /**
   * @hide
   */
  private static native int nativeGetAutoreconnecting();

  /**
   * @hide
   */
  private static native int nativeGetEnded();

  /**
   * @hide
   */
  private static native int nativeGetMonpGroupCallControlS1StartStop();

  /**
   * @hide
   */
  private static native int nativeGetMonpGroupCallControlS2WaitingForCallAnnouncement();

  /**
   * @hide
   */
  private static native int nativeGetMonpGroupCallControlS3PartOfOngoingCall();

  /**
   * @hide
   */
  private static native int nativeGetMonpGroupCallControlS4PendingUserActionWithoutConfirmIndication();

  /**
   * @hide
   */
  private static native int nativeGetMonpGroupCallControlS5OendingUserActionWithConfirmIndication();

  /**
   * @hide
   */
  private static native int nativeGetMonpGroupCallControlS6IgnoringIncomingCallAnnouncements();

  /**
   * @hide
   */
  private static native int nativeGetMonpGroupCallControlS7WaitingForCallAnnouncementAfterCallRelease();

  /**
   * Takes the native id rather than the constant and returns that id's label.
   */
  private static native String nativeStringValue(int stateValue);
}
