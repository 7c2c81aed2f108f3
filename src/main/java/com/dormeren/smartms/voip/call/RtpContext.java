/*
 * Declares the Java side of JNI calls into a native RTP session context, grouped into floor
 * control, session details, SRTP keying, participants, and audio and video controls. Every method
 * is static and takes the context as a long pointer first, so the class keeps no state of its own
 * and all session state lives behind that pointer. Results come back as primitives, strings,
 * arrays, a map, or enum constants such as FloorControl.State and SessionType that native code has
 * to build. Nothing on the Java side checks the pointer, so callers must pass one that is still
 * valid.
 */
package com.dormeren.smartms.voip.call;

import com.dormeren.smartms.voip.MediaType;
import com.dormeren.smartms.voip.SessionSipPriority;
import com.dormeren.smartms.voip.SessionType;
import com.dormeren.smartms.voip.VideoCaptureSource;
import com.dormeren.smartms.voip.video.Display;

import java.util.Map;

/**
 * JNI bindings to the native RTP session context.
 *
 * @hide
 */
class RtpContext {
  /**
   * Instances carry no fields, so an instance adds nothing beyond access to the static natives.
   */
  public RtpContext() {}

  // ****************************************************************************************************************//
  // RPT Floor Control

  public static native boolean nativeHasFloorControl(long ptr);
  /**
   * Deny and revoke reasons come back as FloorControl enum constants built by native code rather
   * than as raw ints.
   */
  public static native FloorControl.DenyReason  nativeGetFloorDenyReason(long ptr);
  public static native FloorControl.RevokeReason nativeGetFloorRevokeReason(long ptr);
  public static native FloorControl.State nativeGetFloorState(long ptr);
  /**
   * Returns the same type as nativeGetFloorState, so the two results can be compared directly.
   */
  public static native FloorControl.State nativeGetPreviousFloorState(long ptr);
  public static native boolean nativeHasPermissionToRequestFloor(long ptr);
  /**
   * Takes the requesting user's id as a String and reports the outcome only as a boolean; a
   * separate getter returns a FloorControl.DenyReason.
   */
  public static native boolean nativeRequestFloor(long ptr, String userId);
  public static native boolean nativeReleaseFloor(long ptr);
  /**
   * Both floor timing getters return a plain int, and the Java signature fixes no unit.
   */
  public static native int nativeGetFloorTimeSinceLastEvent(long ptr);
  public static native int nativeGetFloorGrantedDuration(long ptr);
  /**
   * Owner identity is split across separate string getters (id, first name, last name, alias,
   * functional alias), each a distinct native call, so reading all of them makes five crossings
   * into native code.
   */
  public static native String nativeGetFloorOwner(long ptr);
  public static native String nativeGetFloorOwnerFirstname(long ptr);
  public static native String nativeGetFloorOwnerLastname(long ptr);
  public static native String nativeGetFloorOwnerAlias(long ptr);
  public static native String nativeGetFloorOwnerFunctionalAlias(long ptr);
  public static native boolean nativeIsFloorOwnerFromInterasRegroup(long ptr);
  public static native String nativeGetUpdatedFloorOwner(long ptr);
  public static native boolean nativeUpdateFloorOwnerUserId(long ptr, String userId);


  // ****************************************************************************************************************//
  // Session

  public static native boolean nativeSessionIsEmergencyCall(long ptr);
  /**
   * Session type, SIP priority and media come back as enums from the voip package, whereas
   * nativeGetSessionPriority returns a bare int.
   */
  public static native SessionType nativeGetSessionType(long ptr);
  public static native SessionSipPriority nativeGetSessionSipPriority(long ptr);
  public static native String nativeGetSessionRemoteInitiator(long ptr);
  public static native String nativeGetSessionEmergencyInitiator(long ptr);
  public static native String nativeGetSessionId(long ptr);
  public static native String nativeGetSessionRelatedSessionId(long ptr);
  /**
   * Several merged session ids come back as one String rather than an array, so any splitting is
   * left to the caller.
   */
  public static native String nativeGetSessionMergedSessionIds(long ptr);
  public static native String nativeGetSessionFrom(long ptr);
  public static native String nativeGetSessionFromAlias(long ptr);
  public static native String nativeGetSessionFromFirstname(long ptr);
  public static native String nativeGetSessionFromLastname(long ptr);
  public static native String nativeGetSessionFromName(long ptr);
  public static native String nativeGetSessionForwardedFrom(long ptr);
  public static native String nativeGetSessionForwardedAlias(long ptr);
  public static native String nativeGetSessionForwardedFirstname(long ptr);
  public static native String nativeGetSessionForwardedLastname(long ptr);
  public static native String nativeGetSessionForwardedName(long ptr);
  public static native String nativeGetSessionTransferor(long ptr);
  public static native String nativeGetInternalId(long ptr);
  /**
   * The reception time is a String rather than a numeric timestamp, so its format is set by native
   * code.
   */
  public static native String nativeGetSessionReceptionTime(long ptr);
  public static native MediaType nativeGetSessionMedia(long ptr);
  public static native int nativeGetSessionPriority(long ptr);
  public static native int nativeGetSessionRingingGracePeriod(long ptr);
  public static native boolean nativeSessionIsAvailableOnlyParticipants(long ptr);
  public static native boolean nativeSessionIsBroadcastCall(long ptr);
  public static native boolean nativeSessionIsLargeGroup(long ptr);
  public static native String nativeGetSessionGroupId(long ptr);
  /**
   * Takes the priority as an int and returns whether native code accepted it.
   */
  public static native boolean nativeSetSessionUserPriority(long ptr, int priority);
  /**
   * Sets the SRTP and SRTCP keys as two separate long handles, while
   * nativeSetLocalFloorControlSrtcpKey below sets only an SRTCP key for floor control.
   */
  public static native void nativeSetLocalSrtpKey(long ptr, long srtpKey, long srtcpKey);
  public static native void nativeSetLocalFloorControlSrtcpKey(long ptr, long srtcpKey);


  // ****************************************************************************************************************//
  // SRTP

  public static native int nativeGetSrtpKeyingProtocol(long ptr);

  //noinspection unused
  public static native int nativeGetSrtpKeyingProtocolByType(long ptr, int mediaType);


  // ****************************************************************************************************************//
  // Participants

  public static native String[] nativeGetGroupUsersList(long ptr);
  /**
   * Returns string arrays grouped by Participant.State; media type is an int here rather than the
   * MediaType enum, and the retry flag is passed straight through.
   */
  public static native Map<Participant.State, String[]> nativeGetParticipants(long ptr, int mediaType, boolean retry);
  /**
   * Filters by state given as an int, while nativeGetParticipantState returns a Participant.State,
   * so the two calls use different forms of state.
   */
  public static native int nativeCountParticipants(long ptr, int state);
  public static native String nativeGetLastUpdatedParticipant(long ptr);
  /**
   * Per-participant getters are keyed by a String id, named senderId or participantId, rather than
   * by an index.
   */
  public static native Participant.State nativeGetParticipantState(long ptr, String senderId);
  public static native Participant.State nativeGetParticipantPreviousState(long ptr, String senderId);
  public static native VideoCaptureSource nativeGetParticipantVideoCaptureSource(long ptr, String senderId);
  public static native String nativeGetParticipantArrivalTime(long ptr, String senderId);
  public static native int nativeGetParticipantFloorPriority(long ptr, String participantId);
  public static native boolean nativeIsParticipantFromInterasRegroup(long ptr, String participantId);

  // ****************************************************************************************************************//
  // Audio & Video

  public static native boolean nativeDtmfIsSupported(long ptr);
  /**
   * Digits are queued one at a time as an int, and the boolean result is the only sign that a
   * digit was refused; nativeDtmfIsSupported can be checked first.
   */
  public static native boolean nativeDtmfEnqueue(long ptr, int dtmf);
  /**
   * One call sets muting for one media type: enable picks the direction and mediaType, an int,
   * picks the stream.
   */
  public static native boolean nativeMuteUnmute(long ptr, boolean enable, int mediaType);

  public static native boolean nativeIsMuted(long ptr, int mediaType);
  public static native int nativeGetMediaVolumeCapture(long ptr);
  public static native int nativeGetMediaVolumePlay(long ptr);
  public static native boolean nativeResetAudio(long ptr);
  /**
   * Audio routing is exposed as int getters paired with int setters below, and each setter returns
   * whether native code accepted the value.
   */
  public static native int nativeGetAudioCaptureDevice(long ptr);
  public static native int nativeGetAudioCaptureSessionId(long ptr);
  public static native int nativeGetAudioCaptureSource(long ptr);
  public static native int nativeGetAudioPlayDevice(long ptr);
  public static native int nativeGetAudioPlaySessionId(long ptr);
  public static native int nativeGetAudioPlayContentType(long ptr);
  public static native int nativeGetAudioPlayUsage(long ptr);
  public static native int nativeGetAudioIo(long ptr);
  public static native boolean nativeAudioPlayHasBeenPreempted(long ptr);
  public static native boolean nativeSetAudioCaptureDevice(long ptr, int device);
  public static native boolean nativeSetAudioCaptureSource(long ptr, int source);
  public static native boolean nativeSetAudioPlayDevice(long ptr, int device);
  public static native boolean nativeSetAudioPlayGain(long ptr, int gain);
  public static native boolean nativeSetAudioPlayPanning(long ptr, int panning);
  public static native boolean nativeSetAudioPlayContentType(long ptr, int contentType);
  public static native boolean nativeSetAudioPlayUsage(long ptr, int usage);
  public static native boolean nativeSetAudioIo(long ptr, int audio_io);
  public static native boolean nativeSetVideoRemoteDisplay(long ptr, Display display);
  /**
   * Zoom takes a factor plus an x,y point as doubles, but only the factor can be read back through
   * nativeGetVideoRemoteZoomFactor.
   */
  public static native boolean nativeSetVideoRemoteZoom(long ptr, double factor, double x, double y);
  public static native double nativeGetVideoRemoteZoomFactor(long ptr);

  /**
   * Remote video and local feedback video each take their own Display object.
   */
  public static native boolean nativeSetVideoFeedbackDisplay(long ptr, Display display);

  public static native boolean nativeSetVideoCameraId(long ptr, int camId);
  /**
   * Device orientation and feedback orientation are set by separate calls, each with an int value.
   */
  public static native boolean nativeSetDeviceOrientation(long ptr, int orientation);
  public static native boolean nativeSetVideoFeedbackOrientation(long ptr, int orientation);
  public static native boolean nativeSetVideoCameraFlash(long ptr, int flash);
  public static native boolean nativeSetVideoCameraZoom(long ptr, int zoomFactor);
  public static native int nativeGetVideoCameraId(long ptr);
  public static native int nativeGetVideoCameraFlash(long ptr);
  public static native int nativeGetVideoCameraZoom(long ptr);
  public static native int nativeGetVideoCaptureSource(long ptr);
  public static native int nativeGetMediaQos(long ptr);
  /**
   * Round-trip time is queried for one media type at a time, given as an int.
   */
  public static native int nativeGetMediaTransportRtt(long ptr, int mediaType);
  public static native String nativeGetRecordedBurstSent(long ptr);
  public static native String nativeGetRecordedBurstReceived(long ptr);

}
