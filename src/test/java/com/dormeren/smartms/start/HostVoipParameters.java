package com.dormeren.smartms.start;

import com.dormeren.smartms.voip.RegisterParameters;
import com.dormeren.smartms.voip.call.Parameters;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native parameter objects of the VoIP library (libSwSmartmsVoip), which does not exist on this
 * machine: call.Parameters and RegisterParameters keep their values in a native object the Java side only points
 * at. Here each pointer names a plain map in HostVoip: nativeSetX stores X, nativeGetX / nativeIsX read it back,
 * nativeClone copies the map. Generated from the JNI classes' declarations.
 */
public final class HostVoipParameters {

    private HostVoipParameters() {
    }

    @Implements(Parameters.class)
    public static class CallParameters {
        @Implementation protected static long nativeClone(long ptr) { return HostVoip.copyParameters(ptr); }
        @Implementation protected static long nativeCreate() { return HostVoip.newParameters(); }
        @Implementation protected static long nativeCreateMonp() { return HostVoip.newParameters(); }
        @Implementation protected static void nativeDestroy(long ptr) {  }
        @Implementation protected static int nativeGetAudioIo(long ptr) { return (Integer) HostVoip.get(ptr, "AudioIo", 0); }
        @Implementation protected static String nativeGetCaBuff(long ptr) { return (String) HostVoip.get(ptr, "CaBuff", null); }
        @Implementation protected static String nativeGetCaFile(long ptr) { return (String) HostVoip.get(ptr, "CaFile", null); }
        @Implementation protected static String nativeGetCaPath(long ptr) { return (String) HostVoip.get(ptr, "CaPath", null); }
        @Implementation protected static int nativeGetCameraId(long ptr) { return (Integer) HostVoip.get(ptr, "CameraId", 0); }
        @Implementation protected static int nativeGetCheckOcspResponse(long ptr) { return (Integer) HostVoip.get(ptr, "CheckOcspResponse", 0); }
        @Implementation protected static String nativeGetDeviceId(long ptr) { return (String) HostVoip.get(ptr, "DeviceId", null); }
        @Implementation protected static int nativeGetFloorPriority(long ptr) { return (Integer) HostVoip.get(ptr, "FloorPriority", 0); }
        @Implementation protected static String nativeGetGeolocation(long ptr, int type) { return (String) HostVoip.get(ptr, "Geolocation:" + type, null); }
        @Implementation protected static String nativeGetHosts(long ptr) { return (String) HostVoip.get(ptr, "Hosts", null); }
        @Implementation protected static String nativeGetInvitationUrl(long ptr) { return (String) HostVoip.get(ptr, "InvitationUrl", null); }
        @Implementation protected static String nativeGetLocalId(long ptr) { return (String) HostVoip.get(ptr, "LocalId", null); }
        @Implementation protected static String nativeGetMergedSessionIds(long ptr) { return (String) HostVoip.get(ptr, "MergedSessionIds", null); }
        @Implementation protected static int[] nativeGetPorts(long ptr) { return (int[]) HostVoip.get(ptr, "Ports", new int[0]); }
        @Implementation protected static String nativeGetPreferredCodec(long ptr) { return (String) HostVoip.get(ptr, "PreferredCodec", null); }
        @Implementation protected static String nativeGetRelatedSessionId(long ptr) { return (String) HostVoip.get(ptr, "RelatedSessionId", null); }
        @Implementation protected static String nativeGetRemoteInitiator(long ptr) { return (String) HostVoip.get(ptr, "RemoteInitiator", null); }
        @Implementation protected static String nativeGetSessionGroupId(long ptr) { return (String) HostVoip.get(ptr, "SessionGroupId", null); }
        @Implementation protected static String nativeGetSessionId(long ptr) { return (String) HostVoip.get(ptr, "SessionId", null); }
        @Implementation protected static int nativeGetSessionMedia(long ptr) { return (Integer) HostVoip.get(ptr, "SessionMedia", 0); }
        @Implementation protected static int nativeGetSessionSipPriority(long ptr) { return (Integer) HostVoip.get(ptr, "SessionSipPriority", 0); }
        @Implementation protected static int nativeGetSessionType(long ptr) { return (Integer) HostVoip.get(ptr, "SessionType", 0); }
        @Implementation protected static String nativeGetSipHeader(long ptr, String name) { return (String) HostVoip.get(ptr, "SipHeader:" + name, null); }
        @Implementation protected static String nativeGetSubscriberAlias(long ptr) { return (String) HostVoip.get(ptr, "SubscriberAlias", null); }
        @Implementation protected static String nativeGetSubscriberFirstname(long ptr) { return (String) HostVoip.get(ptr, "SubscriberFirstname", null); }
        @Implementation protected static String nativeGetSubscriberLastname(long ptr) { return (String) HostVoip.get(ptr, "SubscriberLastname", null); }
        @Implementation protected static String nativeGetSubscriberMsisdn(long ptr) { return (String) HostVoip.get(ptr, "SubscriberMsisdn", null); }
        @Implementation protected static String nativeGetSubscriberPassword(long ptr) { return (String) HostVoip.get(ptr, "SubscriberPassword", null); }
        @Implementation protected static String nativeGetSwOut(long ptr) { return (String) HostVoip.get(ptr, "SwOut", null); }
        @Implementation protected static String nativeGetTo(long ptr) { return (String) HostVoip.get(ptr, "To", null); }
        @Implementation protected static int nativeGetTransport(long ptr) { return (Integer) HostVoip.get(ptr, "Transport", 0); }
        @Implementation protected static boolean nativeIsAnonymous(long ptr) { return (Boolean) HostVoip.get(ptr, "Anonymous", false); }
        @Implementation protected static boolean nativeIsAutoReconnect(long ptr) { return (Boolean) HostVoip.get(ptr, "AutoReconnect", false); }
        @Implementation protected static boolean nativeIsAvailableOnlyRecipients(long ptr) { return (Boolean) HostVoip.get(ptr, "AvailableOnlyRecipients", false); }
        @Implementation protected static boolean nativeIsBroadcastCall(long ptr) { return (Boolean) HostVoip.get(ptr, "BroadcastCall", false); }
        @Implementation protected static boolean nativeIsEmergencyCall(long ptr) { return (Boolean) HostVoip.get(ptr, "EmergencyCall", false); }
        @Implementation protected static boolean nativeIsFloorRequestOnInvite(long ptr) { return (Boolean) HostVoip.get(ptr, "FloorRequestOnInvite", false); }
        @Implementation protected static int nativeIsMulticastLoopback(long ptr) { return (Integer) HostVoip.get(ptr, "MulticastLoopback", 0); }
        @Implementation protected static int nativeIsMulticastUserAnnouncement(long ptr) { return (Integer) HostVoip.get(ptr, "MulticastUserAnnouncement", 0); }
        @Implementation protected static boolean nativeIsSynchronizeWithOtherDevices(long ptr) { return (Boolean) HostVoip.get(ptr, "SynchronizeWithOtherDevices", false); }
        @Implementation protected static void nativeSetAnonymous(long ptr, boolean anonymous) { HostVoip.put(ptr, "Anonymous", anonymous); }
        @Implementation protected static void nativeSetAudioIo(long ptr, int mType) { HostVoip.put(ptr, "AudioIo", mType); }
        @Implementation protected static void nativeSetAutoReconnect(long ptr, boolean autoReconnect) { HostVoip.put(ptr, "AutoReconnect", autoReconnect); }
        @Implementation protected static void nativeSetAvailableOnlyRecipients(long ptr, boolean status) { HostVoip.put(ptr, "AvailableOnlyRecipients", status); }
        @Implementation protected static void nativeSetBroadcastCall(long ptr, boolean status) { HostVoip.put(ptr, "BroadcastCall", status); }
        @Implementation protected static void nativeSetCa(long ptr, String caFile, String caPath, String caBuff) { HostVoip.put(ptr, "Ca", new Object[] {caFile, caPath, caBuff}); }
        @Implementation protected static void nativeSetCaBuff(long ptr, String caBuff) { HostVoip.put(ptr, "CaBuff", caBuff); }
        @Implementation protected static void nativeSetCaFile(long ptr, String caFile) { HostVoip.put(ptr, "CaFile", caFile); }
        @Implementation protected static void nativeSetCaPath(long ptr, String caPath) { HostVoip.put(ptr, "CaPath", caPath); }
        @Implementation protected static void nativeSetCameraId(long ptr, int mId) { HostVoip.put(ptr, "CameraId", mId); }
        @Implementation protected static void nativeSetCheckOcspResponse(long ptr, int checkOcspResponse) { HostVoip.put(ptr, "CheckOcspResponse", checkOcspResponse); }
        @Implementation protected static void nativeSetDeviceId(long ptr, String deviceId) { HostVoip.put(ptr, "DeviceId", deviceId); }
        @Implementation protected static void nativeSetEmergencyCall(long ptr, boolean emergency) { HostVoip.put(ptr, "EmergencyCall", emergency); }
        @Implementation protected static void nativeSetFloorPriority(long ptr, int priority) { HostVoip.put(ptr, "FloorPriority", priority); }
        @Implementation protected static void nativeSetFloorRequestOnInvite(long ptr, boolean isFloorRequestOnInvite) { HostVoip.put(ptr, "FloorRequestOnInvite", isFloorRequestOnInvite); }
        @Implementation protected static void nativeSetGeolocation(long ptr, int type, String value) { HostVoip.put(ptr, "Geolocation:" + type, value); }
        @Implementation protected static void nativeSetHosts(long ptr, String hosts) { HostVoip.put(ptr, "Hosts", hosts); }
        @Implementation protected static void nativeSetInvitationUrl(long ptr, String invitationUrl) { HostVoip.put(ptr, "InvitationUrl", invitationUrl); }
        @Implementation protected static void nativeSetLocalId(long ptr, String localId) { HostVoip.put(ptr, "LocalId", localId); }
        @Implementation protected static void nativeSetMergedSessionIds(long ptr, String mergedSessionIds) { HostVoip.put(ptr, "MergedSessionIds", mergedSessionIds); }
        @Implementation protected static void nativeSetMulticastLoopback(long ptr, boolean enableMulticastLoopback) { HostVoip.put(ptr, "MulticastLoopback", enableMulticastLoopback); }
        @Implementation protected static void nativeSetMulticastUserAnnouncement(long ptr, boolean enableMulticastUserAnnoucement) { HostVoip.put(ptr, "MulticastUserAnnouncement", enableMulticastUserAnnoucement); }
        @Implementation protected static void nativeSetPorts(long ptr, String ports) { HostVoip.put(ptr, "Ports", ports); }
        @Implementation protected static void nativeSetPorts2(long ptr, int[] ports) { HostVoip.put(ptr, "Ports", ports); }
        @Implementation protected static void nativeSetPreferredCodec(long ptr, String preferredCodec) { HostVoip.put(ptr, "PreferredCodec", preferredCodec); }
        @Implementation protected static void nativeSetRelatedSessionId(long ptr, String relatedSessionId) { HostVoip.put(ptr, "RelatedSessionId", relatedSessionId); }
        @Implementation protected static void nativeSetRemoteInitiator(long ptr, String remoteInitiator) { HostVoip.put(ptr, "RemoteInitiator", remoteInitiator); }
        @Implementation protected static void nativeSetSessionGroupId(long ptr, String sessionGroupId) { HostVoip.put(ptr, "SessionGroupId", sessionGroupId); }
        @Implementation protected static void nativeSetSessionId(long ptr, String sessionId) { HostVoip.put(ptr, "SessionId", sessionId); }
        @Implementation protected static void nativeSetSessionMedia(long ptr, int mediaType) { HostVoip.put(ptr, "SessionMedia", mediaType); }
        @Implementation protected static void nativeSetSessionSipPriority(long ptr, int priority) { HostVoip.put(ptr, "SessionSipPriority", priority); }
        @Implementation protected static void nativeSetSessionType(long ptr, int remoteInitiator) { HostVoip.put(ptr, "SessionType", remoteInitiator); }
        @Implementation protected static void nativeSetSipHeader(long ptr, String name, String value) { HostVoip.put(ptr, "SipHeader:" + name, value); }
        @Implementation protected static void nativeSetSubscriberAlias(long ptr, String subscriberAlias) { HostVoip.put(ptr, "SubscriberAlias", subscriberAlias); }
        @Implementation protected static void nativeSetSubscriberFirstname(long ptr, String subscriberFirstname) { HostVoip.put(ptr, "SubscriberFirstname", subscriberFirstname); }
        @Implementation protected static void nativeSetSubscriberLastname(long ptr, String subscriberLastname) { HostVoip.put(ptr, "SubscriberLastname", subscriberLastname); }
        @Implementation protected static void nativeSetSubscriberMsisdn(long ptr, String subscriberMsisdn) { HostVoip.put(ptr, "SubscriberMsisdn", subscriberMsisdn); }
        @Implementation protected static void nativeSetSubscriberPassword(long ptr, String subscriberPassword) { HostVoip.put(ptr, "SubscriberPassword", subscriberPassword); }
        @Implementation protected static void nativeSetSwOut(long ptr, String localStreamUrl) { HostVoip.put(ptr, "SwOut", localStreamUrl); }
        @Implementation protected static void nativeSetSynchronizeWithOtherDevices(long ptr, boolean status) { HostVoip.put(ptr, "SynchronizeWithOtherDevices", status); }
        @Implementation protected static void nativeSetTo(long ptr, String to) { HostVoip.put(ptr, "To", to); }
        @Implementation protected static void nativeSetTransport(long ptr, int transport) { HostVoip.put(ptr, "Transport", transport); }
    }

    @Implements(RegisterParameters.class)
    public static class RegisterParams {
        @Implementation protected static long nativeCreate() { return HostVoip.newParameters(); }
        @Implementation protected static long nativeClone(long nativePtr) { return HostVoip.copyParameters(nativePtr); }
        @Implementation protected static void nativeDestroy(long nativePtr) {  }
        @Implementation protected static void nativeSetCa(long nativePtr, String caPath, String caFilePathname, String caBuff) { HostVoip.put(nativePtr, "Ca", new Object[] {caPath, caFilePathname, caBuff}); }
        @Implementation protected static void nativeSetCaBuff(long nativePtr, String caFileBuff) { HostVoip.put(nativePtr, "CaBuff", caFileBuff); }
        @Implementation protected static void nativeSetCaFile(long nativePtr, String caFilePathname) { HostVoip.put(nativePtr, "CaFile", caFilePathname); }
        @Implementation protected static void nativeSetCaPath(long nativePtr, String caPathName) { HostVoip.put(nativePtr, "CaPath", caPathName); }
        @Implementation protected static void nativeSetCheckOcspResponse(long nativePtr, int checkOcspResponse) { HostVoip.put(nativePtr, "CheckOcspResponse", checkOcspResponse); }
        @Implementation protected static void nativeSetDeviceId(long nativePtr, String deviceId) { HostVoip.put(nativePtr, "DeviceId", deviceId); }
        @Implementation protected static void nativeSetHosts(long nativePtr, String hosts) { HostVoip.put(nativePtr, "Hosts", hosts); }
        @Implementation protected static void nativeSetPorts(long nativePtr, String ports) { HostVoip.put(nativePtr, "Ports", ports); }
        @Implementation protected static void nativeSetPorts2(long nativePtr, int[] ports) { HostVoip.put(nativePtr, "Ports", ports); }
        @Implementation protected static void nativeSetTransport(long nativePtr, int aTransport) { HostVoip.put(nativePtr, "Transport", aTransport); }
        @Implementation protected static void nativeSetSubscriberMsisdn(long nativePtr, String msisdn) { HostVoip.put(nativePtr, "SubscriberMsisdn", msisdn); }
        @Implementation protected static void nativeSetSubscriberFirstname(long nativePtr, String firstname) { HostVoip.put(nativePtr, "SubscriberFirstname", firstname); }
        @Implementation protected static void nativeSetSubscriberLastname(long nativePtr, String lastname) { HostVoip.put(nativePtr, "SubscriberLastname", lastname); }
        @Implementation protected static void nativeSetSubscriberAlias(long nativePtr, String alias) { HostVoip.put(nativePtr, "SubscriberAlias", alias); }
        @Implementation protected static void nativeSetSubscriberPassword(long nativePtr, String password) { HostVoip.put(nativePtr, "SubscriberPassword", password); }
        @Implementation protected static String nativeGetSubscriberMsisdn(long nativePtr) { return (String) HostVoip.get(nativePtr, "SubscriberMsisdn", null); }
        @Implementation protected static String nativeGetSubscriberFirstname(long nativePtr) { return (String) HostVoip.get(nativePtr, "SubscriberFirstname", null); }
        @Implementation protected static String nativeGetSubscriberLastname(long nativePtr) { return (String) HostVoip.get(nativePtr, "SubscriberLastname", null); }
        @Implementation protected static String nativeGetSubscriberAlias(long nativePtr) { return (String) HostVoip.get(nativePtr, "SubscriberAlias", null); }
        @Implementation protected static String nativeGetSubscriberPassword(long nativePtr) { return (String) HostVoip.get(nativePtr, "SubscriberPassword", null); }
        @Implementation protected static String nativeGetCaPath(long nativePtr) { return (String) HostVoip.get(nativePtr, "CaPath", null); }
        @Implementation protected static String nativeGetCaFile(long nativePtr) { return (String) HostVoip.get(nativePtr, "CaFile", null); }
        @Implementation protected static String nativeGetCaBuff(long nativePtr) { return (String) HostVoip.get(nativePtr, "CaBuff", null); }
        @Implementation protected static int nativeGetCheckOcspResponse(long nativePtr) { return (Integer) HostVoip.get(nativePtr, "CheckOcspResponse", 0); }
        @Implementation protected static String nativeGetDeviceId(long nativePtr) { return (String) HostVoip.get(nativePtr, "DeviceId", null); }
        @Implementation protected static String nativeGetHosts(long nativePtr) { return (String) HostVoip.get(nativePtr, "Hosts", null); }
        @Implementation protected static int[] nativeGetPorts(long nativePtr) { return (int[]) HostVoip.get(nativePtr, "Ports", new int[0]); }
        @Implementation protected static int nativeGetTransport(long nativePtr) { return (Integer) HostVoip.get(nativePtr, "Transport", 0); }
    }
}
