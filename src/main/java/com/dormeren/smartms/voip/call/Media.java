/*
 * Enumerates the media notifications reported for audio and video capture, playback, transport,
 * SRTP and SRTCP errors, bandwidth, QoS and recorded bursts. Each constant holds an int code read
 * from a native getter when the enum class initializes. Codes flow back into constants through
 * fromValue, which IMediaEventListener uses to dispatch raw codes to typed handlers, and getValue
 * turns a constant back into its code. The native library must be bound before first use, or
 * initialization fails with an UnsatisfiedLinkError.
 */
package com.dormeren.smartms.voip.call;

import java.security.InvalidParameterException;

public class Media {

    /**
     * Declaration order matters for duplicate codes: fromValue returns the first constant whose
     * code matches.
     */
    public enum Event {
        /**
         * Each of these 42 initializers calls its native getter once, in declaration order, as the
         * enum class loads.
         */
        AUDIO_CAPTURE_BEFORE_OPEN(nativeGetAudioCaptureBeforeOpen()),
        AUDIO_CAPTURE_AFTER_CLOSE(nativeGetAudioCaptureAfterClose()),
        AUDIO_CAPTURE_READY(nativeGetAudioCaptureReady()),
        AUDIO_CAPTURE_ERROR(nativeGetAudioCaptureError()),
        AUDIO_CAPTURE_ENDED(nativeGetAudioCaptureEnded()),
        AUDIO_CAPTURE_PREEMPTED(nativeGetAudioCapturePreempted()),
        AUDIO_CAPTURE_VOLUME(nativeGetAudioCaptureVolume()),
        AUDIO_PLAY_BEFORE_OPEN(nativeGetAudioPlayBeforeOpen()),
        AUDIO_PLAY_AFTER_CLOSE(nativeGetAudioPlayAfterClose()),
        AUDIO_PLAY_READY(nativeGetAudioPlayReady()),
        AUDIO_PLAY_ERROR(nativeGetAudioPlayError()),
        AUDIO_PLAY_ENDED(nativeGetAudioPlayEnded()),
        AUDIO_PLAY_PREEMPTED(nativeGetAudioPlayPreempted()),
        AUDIO_PLAY_VOLUME(nativeGetAudioPlayVolume()),
        AUDIO_TRANSPORT_RTT(nativeGetAudioTransportRtt()),
        AUDIO_TRANSPORT_SWITCH_TO_TCP(nativeGetAudioTransportSwitchToTcp()),
        AUDIO_BANDWIDTH(nativeGetAudioBandwidth()),
        AUDIO_SRTP_PROTECT_ERROR(nativeGetAudioSrtpProtectError()),
        AUDIO_SRTP_UNPROTECT_ERROR(nativeGetAudioSrtpUnprotectError()),
        AUDIO_SRTCP_PROTECT_ERROR(nativeGetAudioSrtcpProtectError()),
        AUDIO_SRTCP_UNPROTECT_ERROR(nativeGetAudioSrtcpUnprotectError()),
        VIDEO_CAPTURE_BEFORE_OPEN(nativeGetVideoCaptureBeforeOpen()),
        VIDEO_CAPTURE_AFTER_CLOSE(nativeGetVideoCaptureAfterClose()),
        VIDEO_CAPTURE_READY(nativeGetVideoCaptureReady()),
        VIDEO_CAPTURE_ERROR(nativeGetVideoCaptureError()),
        VIDEO_CAPTURE_ENDED(nativeGetVideoCaptureEnded()),
        VIDEO_CAPTURE_UPDATED(nativeGetVideoCaptureUpdated()),
        VIDEO_PLAY_BEFORE_OPEN(nativeGetVideoPlayBeforeOpen()),
        VIDEO_PLAY_AFTER_CLOSE(nativeGetVideoPlayAfterClose()),
        VIDEO_PLAY_READY(nativeGetVideoPlayReady()),
        VIDEO_PLAY_ERROR(nativeGetVideoPlayError()),
        VIDEO_PLAY_ENDED(nativeGetVideoPlayEnded()),
        VIDEO_TRANSPORT_RTT(nativeGetVideoTransportRtt()),
        VIDEO_TRANSPORT_SWITCH_TO_TCP(nativeGetVideoTransportSwitchToTcp()),
        VIDEO_BANDWIDTH(nativeGetVideoBandwidth()),
        VIDEO_SRTP_PROTECT_ERROR(nativeGetVideoSrtpProtectError()),
        VIDEO_SRTP_UNPROTECT_ERROR(nativeGetVideoSrtpUnprotectError()),
        VIDEO_SRTCP_PROTECT_ERROR(nativeGetVideoSrtcpProtectError()),
        VIDEO_SRTCP_UNPROTECT_ERROR(nativeGetVideoSrtcpUnprotectError()),
        QOS(nativeGetQos()),
        BURST_RECORDED_RECEIVED(nativeGetAudioBurstRecordedReceived()),
        /**
         * Adding a constant takes three matching pieces: the constant, a native getter declaration
         * below, and a bound native implementation. A getter without a bound implementation makes
         * the whole enum fail to initialize, not just that constant.
         */
        BURST_RECORDED_SENT(nativeGetAudioBurstRecordedSent());

        /**
         * Scans a fresh copy of values() on every call, so a lookup makes at most 42 comparisons.
         * An unmatched code throws InvalidParameterException, which the int overload of
         * IMediaEventListener catches and logs.
         */
        static public Event fromValue(int value) {
            for (Media.Event event: Media.Event.values()) {
                if (event.getValue() == value) {
                    return event;
                }
            }
            throw new InvalidParameterException("Media.Event.fromValue Invalid value: " + value);
        }

        /**
         * Final with no setter, so a constant's code stays whatever the native getter returned at
         * load time.
         */
        private final int mVal;

        Event(int value) {
            mVal = value;
        }

        @Override
        public String toString() {
            // For example, logging a constant shows the string the native lookup returns for its
            // code, not the Java name; use name() for that.
            return nativeStringValue(getValue());
        }

        /**
         * This is the code to pass back to native APIs. It round-trips through fromValue to the
         * same constant unless a constant declared earlier shares the code.
         */
        public int getValue() {
            return mVal;
        }

        native static private String nativeStringValue(int value);

        native static private int nativeGetAudioCaptureBeforeOpen();
        native static private int nativeGetAudioCaptureAfterClose();
        native static private int nativeGetAudioCaptureReady();
        native static private int nativeGetAudioCaptureError();
        native static private int nativeGetAudioCaptureEnded();
        native static private int nativeGetAudioCapturePreempted();
        native static private int nativeGetAudioCaptureVolume();
        native static private int nativeGetAudioPlayBeforeOpen();
        native static private int nativeGetAudioPlayAfterClose();
        native static private int nativeGetAudioPlayReady();
        native static private int nativeGetAudioPlayError();
        native static private int nativeGetAudioPlayEnded();
        native static private int nativeGetAudioPlayPreempted();
        native static private int nativeGetAudioPlayVolume();
        native static private int nativeGetAudioTransportRtt();
        native static private int nativeGetAudioTransportSwitchToTcp();
        native static private int nativeGetAudioBandwidth();
        native static private int nativeGetAudioSrtpProtectError();
        native static private int nativeGetAudioSrtpUnprotectError();
        native static private int nativeGetAudioSrtcpProtectError();
        native static private int nativeGetAudioSrtcpUnprotectError();
        native static private int nativeGetVideoCaptureBeforeOpen();
        native static private int nativeGetVideoCaptureAfterClose();
        native static private int nativeGetVideoCaptureReady();
        native static private int nativeGetVideoCaptureError();
        native static private int nativeGetVideoCaptureEnded();
        native static private int nativeGetVideoCaptureUpdated();
        native static private int nativeGetVideoPlayBeforeOpen();
        native static private int nativeGetVideoPlayAfterClose();
        native static private int nativeGetVideoPlayReady();
        native static private int nativeGetVideoPlayError();
        native static private int nativeGetVideoPlayEnded();
        native static private int nativeGetVideoTransportRtt();
        native static private int nativeGetVideoTransportSwitchToTcp();
        native static private int nativeGetVideoBandwidth();
        native static private int nativeGetVideoSrtpProtectError();
        native static private int nativeGetVideoSrtpUnprotectError();
        native static private int nativeGetVideoSrtcpProtectError();
        native static private int nativeGetVideoSrtcpUnprotectError();
        native static private int nativeGetQos();
        native static private int nativeGetAudioBurstRecordedReceived();
        native static private int nativeGetAudioBurstRecordedSent();
    }
}
