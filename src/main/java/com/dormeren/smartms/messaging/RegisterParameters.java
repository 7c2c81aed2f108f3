/*
 * Wraps a native object that stores connection and registration settings: hosts, ports, subscriber
 * credentials, device id, certificate authority sources, OCSP checking and an always-connected
 * flag. The Java object keeps only a pointer, each getter and setter forwards that pointer to a
 * static native method, and setters return this so calls can be chained. The object owns the
 * native side until UA.connectAndRegister succeeds and sets the pointer to zero, after which
 * finalize destroys nothing.
 */
package com.dormeren.smartms.messaging;

import com.dormeren.smartms.voip.Utils;

public class RegisterParameters {

    /**
     * Zero means this object holds no native object; finalize destroys only a nonzero pointer.
     */
    private long mJniPtr = 0;

    public RegisterParameters() {
        setNativePointer(nativeCreate());
    }

    /**
     * Asks native code for a clone of the other object's native state and keeps the returned
     * pointer; if the other object was already handed to UA, its pointer is 0 and 0 is what gets
     * passed.
     */
    public RegisterParameters(RegisterParameters parameters) {
        setNativePointer(nativeClone(parameters.mJniPtr));
    }

    @Override
    public void finalize() throws Throwable {
        // Clearing the pointer after destroying it keeps a second finalize call from destroying
        // the same native object twice.
        if (mJniPtr != 0) {
            nativeDestroy(mJniPtr);
            mJniPtr = 0;
        }
        super.finalize();
    }

    public String getCaBuff() {
        return nativeGetCaBuff(mJniPtr);
    }

    public String getCaFile() {
        return nativeGetCaFile(mJniPtr);
    }

    public String getCaPath() {
        return nativeGetCaPath(mJniPtr);
    }

    /**
     * The native side returns an int, which Utils.Check.fromValue turns back into the enum that
     * setCheckOcspResponse stored through getValue().
     */
    public com.dormeren.smartms.voip.Utils.Check getCheckOcspResponse() {
        return com.dormeren.smartms.voip.Utils.Check.fromValue(nativeGetCheckOcspResponse(mJniPtr));
    }

    public String getDeviceId() {
        return nativeGetDeviceId(mJniPtr);
    }

    public String getHosts() {
        return nativeGetHosts(mJniPtr);
    }

    /**
     * UA hands this value to native code; after a successful connectAndRegister it is 0.
     */
    public long getNativePointer() {
        return mJniPtr;
    }

    /**
     * Ports come back as a long array, although setPorts accepts an int array or a String.
     */
    public long[] getPorts() {
        return nativeGetPorts(mJniPtr);
    }

    public String getSubscriberEmail() {
        return nativeGetSubscriberEmail(mJniPtr);
    }

    public String getSubscriberMsisdn() {
        return nativeGetSubscriberMsisdn(mJniPtr);
    }

    public String getSubscriberPassword() {
        return nativeGetSubscriberPassword(mJniPtr);
    }

    public boolean isVoipAlwaysConnected() {
        return nativeIsVoipAlwaysConnected(mJniPtr);
    }

    /**
     * Sets file, path and buffer in one native call instead of three separate setter calls.
     */
    public RegisterParameters setCa(String file, String path, String buff) {
        nativeSetCa(mJniPtr, file, path, buff);
        return this;
    }

    public RegisterParameters setCaBuff(String buff) {
        nativeSetCaBuff(mJniPtr, buff);
        return this;
    }

    public RegisterParameters setCaFile(String file) {
        nativeSetCaFile(mJniPtr, file);
        return this;
    }

    public RegisterParameters setCaPath(String path) {
        nativeSetCaPath(mJniPtr, path);
        return this;
    }

    public RegisterParameters setCheckOcspResponse(com.dormeren.smartms.voip.Utils.Check check) {
        nativeSetCheckOcspResponse(mJniPtr,check.getValue());
        return this;
    }

    /**
     * true maps to CHECK_IF_AVAILABLE and false maps to CHECK_NO.
     */
    public RegisterParameters setCheckOcspResponse(boolean check) {
        return setCheckOcspResponse(check ? Utils.Check.CHECK_IF_AVAILABLE : Utils.Check.CHECK_NO);
    }

    public RegisterParameters setDeviceId(String deviceId) {
        nativeSetDeviceId(mJniPtr,deviceId);
        return this;
    }

    public RegisterParameters setHosts(String hosts) {
        nativeSetHosts(mJniPtr,hosts);
        return this;
    }


    /**
     * Overwrites the pointer without destroying the old native object; UA uses this to pass
     * ownership by setting 0, and from then on getters and setters pass 0 to native code.
     */
    public void setNativePointer(long nativePointer) {
        mJniPtr = nativePointer;
    }


    /**
     * The int array form goes to nativeSetPorts2 and the String form to nativeSetPorts, so the two
     * overloads reach different native methods.
     */
    public RegisterParameters setPorts(int[] ports) {
        nativeSetPorts2(mJniPtr,ports);
        return this;
    }

    public RegisterParameters setPorts(String ports) {
        nativeSetPorts(mJniPtr,ports);
        return this;
    }

    public RegisterParameters setSubscriberEmail(String email) {
        nativeSetSubscriberEmail(mJniPtr,email);
        return this;
    }

    public RegisterParameters setSubscriberMsisdn(String msisdn) {
        nativeSetSubscriberMsisdn(mJniPtr,msisdn);
        return this;
    }

    public RegisterParameters setSubscriberPassword(String password) {
        nativeSetSubscriberPassword(mJniPtr,password);
        return this;
    }

    public RegisterParameters setVoipAlwaysConnected(boolean voipAlwaysConnected) {
        nativeSetVoipAlwaysConnected(mJniPtr,voipAlwaysConnected);
        return this;
    }

    private native static long nativeClone(long nativePtr);
    private native static long nativeCreate();
    private native static void nativeDestroy(long nativePtr);
    private native static String nativeGetCaBuff(long nativePtr);
    private native static String nativeGetCaFile(long nativePtr);
    private native static String nativeGetCaPath(long nativePtr);
    private native static int nativeGetCheckOcspResponse(long nativePtr);
    private native static String nativeGetDeviceId(long nativePtr);
    private native static String nativeGetHosts(long nativePtr);
    private native static long[] nativeGetPorts(long nativePtr);
    private native static String nativeGetSubscriberEmail(long nativePtr);
    private native static String nativeGetSubscriberMsisdn(long nativePtr);
    private native static String nativeGetSubscriberPassword(long nativePtr);
    private native static boolean nativeIsVoipAlwaysConnected(long nativePtr);
    private native static void nativeSetCa(long nativePtr,String file, String path, String buff);
    private native static void nativeSetCaBuff(long nativePtr,String buff);
    private native static void nativeSetCaFile(long nativePtr,String file);
    private native static void nativeSetCaPath(long nativePtr,String path);
    private native static void nativeSetCheckOcspResponse(long nativePtr, int value);
    private native static void nativeSetDeviceId(long nativePtr,String deviceId);
    private native static void nativeSetHosts(long nativePtr,String hosts);
    private native static void nativeSetPorts2(long nativePtr,int[] ports);
    private native static void nativeSetPorts(long nativePtr,String ports);
    private native static void nativeSetSubscriberEmail(long nativePtr,String email);
    private native static void nativeSetSubscriberMsisdn(long nativePtr,String msisdn);
    private native static void nativeSetSubscriberPassword(long nativePtr,String password);
    private native static void nativeSetVoipAlwaysConnected(long nativePtr,boolean voipAlwaysConnected);
}
