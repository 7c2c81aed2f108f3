/*
 * Wraps a native parameters object that is held only as a long handle in mJniPtr. Every getter and
 * setter passes that handle to a static native method. Enum values cross the boundary as ints,
 * through getValue on the way in and fromValue on the way out. Setters return this so that calls
 * can be chained. Objects come from createVoip, createMonp, the deprecated no-argument constructor
 * or the copy constructor, and finalize hands the handle to nativeDestroy. Cellular network info
 * and P-Asserted-Identity are not separate fields; they are read and written as named SIP headers
 * through getSipHeader and setSipHeader.
 */
package com.dormeren.smartms.voip.call;

import com.dormeren.smartms.voip.MediaType;
import com.dormeren.smartms.voip.SessionSipPriority;
import com.dormeren.smartms.voip.SessionType;
import com.dormeren.smartms.voip.Transport;
import com.dormeren.smartms.voip.UA;
import com.dormeren.smartms.voip.Utils;
import com.dormeren.smartms.voip.audio.Io;

public class Parameters {
    /**
     * Wraps a handle from nativeCreateMonp. This is a different native creation call from the one
     * createVoip uses, and both paths go through the private constructor.
     */
    public static Parameters createMonp() {
        return new Parameters(nativeCreateMonp());
    }

    /**
     * Uses nativeCreate, the same call the deprecated no-argument constructor makes, so both start
     * from the same kind of native object.
     */
    public static Parameters createVoip() {
        return new Parameters(nativeCreate());
    }

    // private access
    private Parameters(long jniPtr) {
        // Stores the handle as given, with no check. A zero handle is the value finalize treats as
        // having nothing to destroy.
        this.mJniPtr = jniPtr;
    }

    @Deprecated
    public Parameters() {
        // Reaches the same state as createVoip, but assigns the handle through the public
        // setNativePointer instead of the private constructor.
        this.setNativePointer(nativeCreate());
    }

    public Parameters(Parameters src) {
        // src must not be null, because its handle field is read directly. The new object holds
        // whatever handle nativeClone returns, and its own finalize later passes that handle to
        // nativeDestroy.
        this.setNativePointer(nativeClone(src.mJniPtr));
    }

    /**
     * The setter takes a boolean, while the matching read, isMulticastLoopbackEnabled, returns an
     * int.
     */
    public Parameters enableMulticastLoopback(boolean val) {
        Parameters.nativeSetMulticastLoopback(mJniPtr, val);
        return this;
    }

    /**
     * Takes a boolean like enableMulticastLoopback; the read side,
     * isMulticastUserAnnouncementEnabled, also returns an int.
     */
    public Parameters enableUserAnnouncement(boolean val) {
        Parameters.nativeSetMulticastUserAnnouncement(mJniPtr, val);
        return this;
    }

    @Override
    public void finalize() throws Throwable {
        // The zero check and the reset to 0 below mean that a second call to finalize skips
        // nativeDestroy instead of passing the same handle again.
        if (this.mJniPtr != 0) {
            Parameters.nativeDestroy(this.mJniPtr);
            this.mJniPtr = 0;
        }
        // Runs the superclass finalizer only after the native side has been released.
        super.finalize();
    }

    public Io getAudioIo() {
        // Converts the native int back through Io.fromValue, so the result depends on how that
        // mapping treats codes it does not recognise.
        return Io.fromValue(nativeGetAudioIo(this.mJniPtr));
    }

    public String getCaBuff() {
        return Parameters.nativeGetCaBuff(this.mJniPtr);
    }

    public String getCaFile() {
        return Parameters.nativeGetCaFile(this.mJniPtr);
    }

    public String getCaPath() {
        return Parameters.nativeGetCaPath(this.mJniPtr);
    }

    public int getCameraId() {
        return Parameters.nativeGetCameraId(this.mJniPtr);
    }

    public String getCellularNetworkInfo() {
        // Reads the SIP header map under the exact key "Cellular-Network-Info".
        // setCellularNetworkInfo writes the same key, so both strings must change together.
        return this.getSipHeader("Cellular-Network-Info");
    }

    public Utils.Check getCheckOcspResponse() {
        // The native side keeps an int, which is mapped back to Utils.Check. The boolean setter
        // below stores only CHECK_IF_AVAILABLE or CHECK_NO.
        return Utils.Check.fromValue(Parameters
                .nativeGetCheckOcspResponse(this.mJniPtr));
    }

    public String getDeviceId() {
        return Parameters.nativeGetDeviceId(this.mJniPtr);
    }

    public int getFloorPriority() {
        return Parameters.nativeGetFloorPriority(this.mJniPtr);
    }

    public String getGeolocation(Geolocation g) {
        // g must not be null. Its int value is the key the native side uses to look up the string,
        // which is the same key setGeolocation writes under.
        return Parameters.nativeGetGeolocation(this.mJniPtr, g.getValue());
    }

    /**
     * This function allows to obtain the hosts.
     *
     * @return the hosts value
     */
    public String getHosts() {
        return Parameters.nativeGetHosts(this.mJniPtr);
    }

    public String getInvitationUrl() {
        return Parameters.nativeGetInvitationUrl(this.mJniPtr);
    }

    public String getLocalId() {
        return Parameters.nativeGetLocalId(this.mJniPtr);
    }

    public String getMergedSessionIds() {
        return Parameters.nativeGetMergedSessionIds(this.mJniPtr);
    }

    /**
     * This function allows to obtain the native pointer of Parameters
     * object.
     *
     * @return returns the pointer of the current parameters object
     */
    @SuppressWarnings("all")
    public long getNativePointer() {
        // Returns the raw handle. After finalize has run, this object's field reads 0 and the
        // earlier handle has been passed to nativeDestroy, so a caller keeping the value must keep
        // this object reachable while using it.
        return this.mJniPtr;
    }

    public String getPAssertedIdentity() {
        // Uses the lowercase header name "p-asserted-identity", the same string
        // setPAssertedIdentity writes.
        return this.getSipHeader("p-asserted-identity");
    }

    public int[] getPorts() {
        // Always comes back as an int array, whichever setPorts overload stored the ports.
        return Parameters.nativeGetPorts(this.mJniPtr);
    }

    public String getPreferredCodec() {
        return nativeGetPreferredCodec(this.mJniPtr);
    }

    public String getRelatedSessionId() {
        return Parameters.nativeGetRelatedSessionId(this.mJniPtr);
    }

    public String getRemoteInitiator() {
        return Parameters.nativeGetRemoteInitiator(this.mJniPtr);
    }

    public String getSessionGroupId() {
        return Parameters.nativeGetSessionGroupId(this.mJniPtr);
    }

    public String getSessionId() {
        return Parameters.nativeGetSessionId(this.mJniPtr);
    }

    public MediaType getSessionMedia() {
        return MediaType.fromValue(Parameters
                .nativeGetSessionMedia(this.mJniPtr));
    }

    public SessionSipPriority getSessionSipPriority() {
        return SessionSipPriority.fromValue(Parameters
                .nativeGetSessionSipPriority(this.mJniPtr));
    }

    public SessionType getSessionType() {
        return SessionType
                .fromValue(Parameters.nativeGetSessionType(this.mJniPtr));
    }

    public String getSipHeader(String name) {
        // The general header accessor that the Cellular-Network-Info and P-Asserted-Identity
        // getters delegate to.
        return Parameters.nativeGetSipHeader(this.mJniPtr, name);
    }

    public String getSubscriberAlias() {
        return Parameters.nativeGetSubscriberAlias(this.mJniPtr);
    }

    public String getSubscriberFirstname() {
        return Parameters.nativeGetSubscriberFirstname(this.mJniPtr);
    }

    public String getSubscriberLastname() {
        return Parameters.nativeGetSubscriberLastname(this.mJniPtr);
    }

    public String getSubscriberMsisdn() {
        return Parameters.nativeGetSubscriberMsisdn(this.mJniPtr);
    }

    public String getSubscriberPassword() {
        return Parameters.nativeGetSubscriberPassword(this.mJniPtr);
    }

    public String getSwOut() {
        return Parameters.nativeGetSwOut(this.mJniPtr);
    }

    @Deprecated
    public String getSwTo() {
        // Deprecated alias that reads the same native value as getTo.
        return Parameters.nativeGetTo(this.mJniPtr);
    }

    public String getTo() {
        return Parameters.nativeGetTo(this.mJniPtr);
    }

    public Transport getTransport() {
        return Transport.fromValue(Parameters.nativeGetTransport(this.mJniPtr));
    }

    public boolean isAnonymous() {
        return Parameters.nativeIsAnonymous(this.mJniPtr);
    }

    public boolean isAutoReconnect() {
        return Parameters.nativeIsAutoReconnect(this.mJniPtr);
    }

    public boolean isAvailableOnlyRecipients() {
        return Parameters.nativeIsAvailableOnlyRecipients(this.mJniPtr);
    }

    public boolean isBroadcastCall() {
        return Parameters.nativeIsBroadcastCall(this.mJniPtr);
    }

    public boolean isEmergencyCall() {
        return Parameters.nativeIsEmergencyCall(this.mJniPtr);
    }

    public boolean isFloorRequestOnInvite() {
        return Parameters.nativeIsFloorRequestOnInvite(this.mJniPtr);
    }

    public int isMulticastLoopbackEnabled() {
        // Returns the native int as it is, unlike the boolean enable method that sets it.
        return Parameters.nativeIsMulticastLoopback(this.mJniPtr);
    }

    public int isMulticastUserAnnouncementEnabled() {
        return Parameters.nativeIsMulticastUserAnnouncement(this.mJniPtr);
    }

    public boolean isSynchronizeWithOtherDevices() {
        return Parameters.nativeIsSynchronizeWithOtherDevices(this.mJniPtr);
    }

    public Parameters setAnonymous(boolean anonymous) {
        Parameters.nativeSetAnonymous(this.mJniPtr, anonymous);
        return this;
    }

    public Parameters setAudioIo(Io io) {
        // A null io is ignored: the earlier value stays and the call still returns this for
        // chaining.
        if (io != null) {
            Parameters.nativeSetAudioIo(this.mJniPtr, io.getValue());
        }
        return this;
    }

    /**
     * @brief This function allows to set the automatic reconnection.
     * @param autoReconnect Boolean indicating the desired setup status.
     * @return the current Parameters
     */
    public Parameters setAutoReconnect(boolean autoReconnect) {
        Parameters.nativeSetAutoReconnect(this.mJniPtr, autoReconnect);
        return this;
    }

    public Parameters setAvailableOnlyRecipients(boolean status) {
        Parameters.nativeSetAvailableOnlyRecipients(this.mJniPtr, status);
        return this;
    }

    public Parameters setBroadcastCall(boolean status) {
        Parameters.nativeSetBroadcastCall(this.mJniPtr, status);
        return this;
    }

    public Parameters setCa(String entryA, String entryB, String entryC) {
        // Passes entryA, entryB and entryC in that order to nativeSetCa, whose parameters are
        // named caFile, caPath and caBuff.
        Parameters.nativeSetCa(this.mJniPtr, entryA, entryB, entryC);
        return this;
    }

    public Parameters setCaBuff(String caBuff) {
        Parameters.nativeSetCaBuff(this.mJniPtr, caBuff);
        return this;
    }

    public Parameters setCaFile(String caFile) {
        Parameters.nativeSetCaFile(this.mJniPtr, caFile);
        return this;
    }

    public Parameters setCaPath(String caPath) {
        Parameters.nativeSetCaPath(this.mJniPtr, caPath);
        return this;
    }

    public Parameters setCameraId(int cameraId) {
        Parameters.nativeSetCameraId(this.mJniPtr, cameraId);
        return this;
    }

    public Parameters setCellularNetworkInfo(String cellInfo) {
        // Stores the value as a SIP header rather than a dedicated field, using the same key
        // getCellularNetworkInfo reads.
        return this.setSipHeader("Cellular-Network-Info", cellInfo);
    }

    public Parameters setCheckOcspResponse(boolean checkOcsp) {
        // Maps true to CHECK_IF_AVAILABLE and false to CHECK_NO, then reuses the enum overload.
        // With a boolean there is no way to request any other check mode.
        return this.setCheckOcspResponse(checkOcsp ? Utils.Check.CHECK_IF_AVAILABLE : Utils.Check.CHECK_NO);
    }

    public Parameters setCheckOcspResponse(Utils.Check checkOcp) {
        // A null check mode is ignored and the earlier native value stays.
        if (checkOcp != null) {
            Parameters.nativeSetCheckOcspResponse(this.mJniPtr,
                    checkOcp.getValue());
        }
        return this;
    }

    public Parameters setDeviceId(String deviceId) {
        Parameters.nativeSetDeviceId(this.mJniPtr, deviceId);
        return this;
    }

    public Parameters setEmergencyCall(boolean emergency) {
        Parameters.nativeSetEmergencyCall(this.mJniPtr, emergency);
        return this;
    }

    public Parameters setFloorPriority(int priority) {
        Parameters.nativeSetFloorPriority(this.mJniPtr, priority);
        return this;
    }

    public Parameters setFloorRequestOnInvite(boolean isFloorRequestOnInvite) {
        Parameters.nativeSetFloorRequestOnInvite(this.mJniPtr, isFloorRequestOnInvite);
        return this;
    }

    public Parameters setGeolocation(Geolocation g, String v) {
        // g must not be null. v is stored under g's int value, so calling again with the same g
        // and another string sets a new value under that key.
        Parameters.nativeSetGeolocation(this.mJniPtr, g.getValue(), v);
        return this;
    }

    /**
     * This function allows to setup the hosts.
     *
     * @param hosts The hosts string.
     * @return the parameters object
     */
    public Parameters setHosts(String hosts) {
        Parameters.nativeSetHosts(this.mJniPtr, hosts);
        return this;
    }

    /**
     * This function allows to set the invitation URL.
     *
     * @param invitationUrl an invitation url
     * @return the parameters object
     */
    public Parameters setInvitationUrl(String invitationUrl) {
        Parameters.nativeSetInvitationUrl(this.mJniPtr, invitationUrl);
        return this;
    }

    public Parameters setLocalId(String localId) {
        Parameters.nativeSetLocalId(this.mJniPtr, localId);
        return this;
    }

    public Parameters setMergedSessionIds(String mergedSessionIds) {
        Parameters.nativeSetMergedSessionIds(this.mJniPtr, mergedSessionIds);
        return this;
    }

    /**
     * This function allows to set the native pointer of Parameters object.
     *
     * @param jniPtr should be a valid pointer to a Parameters object.
     */
    public void setNativePointer(long jniPtr) {
        // Overwrites the handle without passing the previous one to nativeDestroy. The new value
        // is the one finalize later frees, and 0 makes finalize skip the call.
        this.mJniPtr = jniPtr;
    }

    public Parameters setPAssertedIdentity(String value) {
        // Writes the lowercase "p-asserted-identity" header that getPAssertedIdentity reads.
        return this.setSipHeader("p-asserted-identity", value);
    }

    public Parameters setPorts(int[] ports) {
        // The int array overload goes to nativeSetPorts2, while the String overload below goes to
        // nativeSetPorts. Both are read back through getPorts as an int array.
        Parameters.nativeSetPorts2(this.mJniPtr, ports);
        return this;
    }

    public Parameters setPorts(String ports) {
        // Hands the raw string to native code; no parsing or checking happens on the Java side.
        Parameters.nativeSetPorts(this.mJniPtr, ports);
        return this;
    }

    public Parameters setPreferredCodec(String preferredCodec) {
        Parameters.nativeSetPreferredCodec(this.mJniPtr, preferredCodec);
        return this;
    }

    public Parameters setRelatedSessionId(String sessionId) {
        Parameters.nativeSetRelatedSessionId(this.mJniPtr, sessionId);
        return this;
    }

    public Parameters setRemoteInitiator(String remoteInitiator) {
        Parameters.nativeSetRemoteInitiator(this.mJniPtr, remoteInitiator);
        return this;
    }

    public Parameters setSessionGroupId(String sessionGroupId) {
        Parameters.nativeSetSessionGroupId(this.mJniPtr, sessionGroupId);
        return this;
    }

    public Parameters setSessionId(String sessionId) {
        Parameters.nativeSetSessionId(this.mJniPtr, sessionId);
        return this;
    }

    public Parameters setSessionMedia(MediaType sessionMediaType) {
        // A null media type is ignored and the earlier native value stays.
        if (sessionMediaType != null) {
            Parameters.nativeSetSessionMedia(this.mJniPtr, sessionMediaType.getValue());
        }
        return this;
    }

    public Parameters setSessionSipPriority(SessionSipPriority priority) {
        // A null priority is ignored, as in the other enum setters.
        if (priority != null) {
            Parameters.nativeSetSessionSipPriority(this.mJniPtr, priority.getValue());
        }
        return this;
    }

    public Parameters setSessionType(SessionType remoteInitiator) {
        // A null argument is ignored; otherwise its int value becomes the native session type.
        if (remoteInitiator != null) {
            Parameters.nativeSetSessionType(this.mJniPtr, remoteInitiator.getValue());
        }
        return this;
    }

    public Parameters setSipHeader(String name, String value) {
        // The shared path for every header-based setter. The name is passed as given, so a lookup
        // must use the same spelling.
        Parameters.nativeSetSipHeader(this.mJniPtr, name, value);
        return this;
    }

    public Parameters setSubscriberAlias(String subscriberAlias) {
        Parameters.nativeSetSubscriberAlias(this.mJniPtr, subscriberAlias);
        return this;
    }

    public Parameters setSubscriberFirstname(String subscriberFirstname) {
        Parameters.nativeSetSubscriberFirstname(this.mJniPtr, subscriberFirstname);
        return this;
    }

    public Parameters setSubscriberLastname(String subscriberLastname) {
        Parameters.nativeSetSubscriberLastname(this.mJniPtr, subscriberLastname);
        return this;
    }

    public Parameters setSubscriberMsisdn(String subscriberMsisdn) {
        Parameters.nativeSetSubscriberMsisdn(this.mJniPtr, subscriberMsisdn);
        return this;
    }

    public Parameters setSubscriberPassword(String subscriberPassword) {
        Parameters.nativeSetSubscriberPassword(this.mJniPtr, subscriberPassword);
        return this;
    }

    public Parameters setSwOut(String localStreamUrl) {
        Parameters.nativeSetSwOut(this.mJniPtr, localStreamUrl);
        return this;
    }

    @Deprecated
    public Parameters setSwTo(String to) {
        // Deprecated alias that writes through nativeSetTo, the same call setTo makes.
        Parameters.nativeSetTo(this.mJniPtr, to);
        return this;
    }

    public Parameters setSynchronizeWithOtherDevices(boolean status) {
        Parameters.nativeSetSynchronizeWithOtherDevices(this.mJniPtr, status);
        return this;
    }

    public Parameters setTo(String to) {
        Parameters.nativeSetTo(this.mJniPtr, to);
        return this;
    }

    public Parameters setTransport(Transport transport) {
        // Unlike the other enum setters there is no null check, so a null transport throws a
        // NullPointerException at getValue before anything reaches native code.
        Parameters.nativeSetTransport(this.mJniPtr, transport.getValue());
        return this;
    }

    /**
     * Used only by the copy constructor. It returns a separate handle, which the new object's
     * finalize destroys.
     */
    private static native long nativeClone(long ptr);

    /************ NATIVE METHODS BELOW **********************/
    private static native long nativeCreate();

    private static native long nativeCreateMonp();

    /**
     * Called only from finalize, and there only when the handle is non-zero.
     */
    private static native void nativeDestroy(long ptr);

    private static native int nativeGetAudioIo(long ptr);

    private static native String nativeGetCaBuff(long ptr);

    private static native String nativeGetCaFile(long ptr);

    private static native String nativeGetCaPath(long ptr);

    private static native int nativeGetCameraId(long ptr);

    private static native int nativeGetCheckOcspResponse(long ptr);

    private static native String nativeGetDeviceId(long ptr);

    private static native int nativeGetFloorPriority(long ptr);

    private static native String nativeGetGeolocation(long ptr, int type);

    private static native String nativeGetHosts(long ptr);

    private static native String nativeGetInvitationUrl(long ptr);

    /**
     * Public, unlike most of these bindings, so callers outside the class can reach it with any
     * handle.
     */
    public static native String nativeGetLocalId(long ptr);

    private static native String nativeGetMergedSessionIds(long ptr);

    private static native int[] nativeGetPorts(long ptr);

    private static native String nativeGetPreferredCodec(long ptr);

    private static native String nativeGetRelatedSessionId(long ptr);

    private static native String nativeGetRemoteInitiator(long ptr);

    private static native String nativeGetSessionGroupId(long ptr);

    private static native String nativeGetSessionId(long ptr);

    private static native int nativeGetSessionMedia(long ptr);

    private static native int nativeGetSessionSipPriority(long ptr);

    private static native int nativeGetSessionType(long ptr);

    private static native String nativeGetSipHeader(long ptr, String name);

    private static native String nativeGetSubscriberAlias(long ptr);

    private static native String nativeGetSubscriberFirstname(long ptr);

    private static native String nativeGetSubscriberLastname(long ptr);

    private static native String nativeGetSubscriberMsisdn(long ptr);

    private static native String nativeGetSubscriberPassword(long ptr);

    private static native String nativeGetSwOut(long ptr);

    private static native String nativeGetTo(long ptr);

    private static native int nativeGetTransport(long ptr);

    private static native boolean nativeIsAnonymous(long ptr);

    private static native boolean nativeIsAutoReconnect(long ptr);

    private static native boolean nativeIsAvailableOnlyRecipients(long ptr);

    private static native boolean nativeIsBroadcastCall(long ptr);

    private static native boolean nativeIsEmergencyCall(long ptr);

    private static native boolean nativeIsFloorRequestOnInvite(long ptr);

    /**
     * Returns an int rather than a boolean, which is carried through unchanged by
     * isMulticastLoopbackEnabled.
     */
    private static native int nativeIsMulticastLoopback(long ptr);

    private static native int nativeIsMulticastUserAnnouncement(long ptr);

    private static native boolean nativeIsSynchronizeWithOtherDevices(long ptr);

    private static native void nativeSetAnonymous(long ptr, boolean anonymous);

    private static native void nativeSetAudioIo(long ptr, int mType);

    private static native void nativeSetAutoReconnect(long ptr,
                                                      boolean autoReconnect);

    private static native void nativeSetAvailableOnlyRecipients(long ptr,
                                                                boolean status);

    private static native void nativeSetBroadcastCall(long ptr, boolean status);

    /**
     * The parameter order caFile, caPath, caBuff is what setCa's entryA, entryB and entryC map
     * onto.
     */
    private static native void nativeSetCa(long ptr, String caFile,
                                           String caPath, String caBuff);

    private static native void nativeSetCaBuff(long ptr, String caBuff);

    private static native void nativeSetCaFile(long ptr, String caFile);

    private static native void nativeSetCaPath(long ptr, String caPath);

    private static native void nativeSetCameraId(long ptr, int mId);

    private static native void nativeSetCheckOcspResponse(long ptr,
                                                          int checkOcspResponse);

    private static native void nativeSetDeviceId(long ptr, String deviceId);

    private static native void nativeSetEmergencyCall(long ptr, boolean emergency);

    private static native void nativeSetFloorPriority(long ptr, int priority);

    private static native void nativeSetFloorRequestOnInvite(long ptr, boolean isFloorRequestOnInvite);

    private static native void nativeSetGeolocation(long ptr, int type,
                                                    String value);

    private static native void nativeSetHosts(long ptr, String hosts);

    private static native void nativeSetInvitationUrl(long ptr,
                                                      String invitationUrl);

    /**
     * Public like nativeGetLocalId; setLocalId wraps it for the current handle.
     */
    public static native void nativeSetLocalId(long ptr, String localId);

    private static native void nativeSetMergedSessionIds(long ptr, String mergedSessionIds);

    private static native void nativeSetMulticastLoopback(long ptr,
                                                          boolean enableMulticastLoopback);

    private static native void nativeSetMulticastUserAnnouncement(long ptr,
                                                                  boolean enableMulticastUserAnnoucement);

    private static native void nativeSetPorts(long ptr, String ports);

    /**
     * Array variant of the port setter, reached only through setPorts(int[]).
     */
    private static native void nativeSetPorts2(long ptr, int[] ports);

    private static native void nativeSetPreferredCodec(long ptr, String preferredCodec);

    private static native void nativeSetRelatedSessionId(long ptr,
                                                         String relatedSessionId);

    private static native void nativeSetRemoteInitiator(long ptr,
                                                        String remoteInitiator);

    private static native void nativeSetSessionGroupId(long ptr,
                                                       String sessionGroupId);

    private static native void nativeSetSessionId(long ptr, String sessionId);

    private static native void nativeSetSessionMedia(long ptr, int mediaType);

    private static native void nativeSetSessionSipPriority(long ptr, int priority);

    private static native void nativeSetSessionType(long ptr, int remoteInitiator);

    private static native void nativeSetSipHeader(long ptr, String name,
                                                  String value);

    private static native void nativeSetSubscriberAlias(long ptr,
                                                        String subscriberAlias);

    private static native void nativeSetSubscriberFirstname(long ptr,
                                                            String subscriberFirstname);

    private static native void nativeSetSubscriberLastname(long ptr,
                                                           String subscriberLastname);

    private static native void nativeSetSubscriberMsisdn(long ptr,
                                                         String subscriberMsisdn);

    private static native void nativeSetSubscriberPassword(long ptr,
                                                           String subscriberPassword);

    private static native void nativeSetSwOut(long ptr, String localStreamUrl);

    private static native void nativeSetSynchronizeWithOtherDevices(long ptr,
                                                                    boolean status);

    private static native void nativeSetTo(long ptr, String to);

    private static native void nativeSetTransport(long ptr, int transport);

    static {
        // Runs UA.loadLibrary when the class is initialised, so the native bindings are loaded
        // before any factory or constructor calls them.
        UA.loadLibrary();
    }

    // pointer to the native parameters object
    private long mJniPtr;
}
