package com.dormeren.mikeysakke;

/**
 * Java wrapper around a native KeyProvKeys object. All accessors pass mJniPtr to the native
 * library.
 */
public class KeyProvKeys {

    /**
     * Handle to the native object. It is assigned once in a constructor and never reset.
     */
    private long mJniPtr = 0;

    static {
        // Load native library
        Agent.loadLibrary();
    }

    private native long nativeCreateKeyProvKeys();

    private native void nativeDestroyKeyProvKeys(long jniPtr);

    private native String nativeGetKmsUri(long jniPtr);

    private native void nativeSetKmsUri(long jniPtr, String value);

    private native String nativeGetUserUri(long jniPthr);

    private native void nativeSetUserUri(long jniPthr, String value);

    private native String nativeGetUserId(long jniPtr);

    private native void nativeSetUserId(long jniPtr, String value);

    private native String nativeGetSSK(long jniPtr);

    private native void nativeSetSSK(long jniPtr, String value);

    private native String nativeGetPVT(long jniPtr);

    private native void nativeSetPVT(long jniPtr, String value);

    private native int nativeGetUserKeyPeriodNo(long jniPtr);

    private native void nativeSetUserKeyPeriodNo(long jniPtr, int value);

    private native String nativeGetRSK(long jniPtr);

    private native void nativeSetRSK(long jniPtr, String value);

    public KeyProvKeys() {
        // The native object is allocated here and released only when this wrapper is finalized by
        // the garbage collector.
        mJniPtr = nativeCreateKeyProvKeys();
    }

    @Override
    public void finalize() throws Throwable {
        // If the library never loaded, destroying the object is impossible, so the method returns
        // early without calling super.finalize.
        if (!Agent.sIsLibrarySuccessfullyLoaded) {
            return;
        }

        // Releases the native object referred to by the handle, including one supplied through
        // KeyProvKeys(long).
        nativeDestroyKeyProvKeys(mJniPtr);
        super.finalize();
    }

    /**
     * Gives the raw handle to callers that pass this object into other native calls. The handle
     * must not outlive this wrapper.
     */
    public long getNativePtr() {
        return mJniPtr;
    }

    /**
     * KMS uri of the key management server.
     *
     * @return the KMS uri
     */
    public String getKmsUri() {
        return nativeGetKmsUri(mJniPtr);
    }

    /**
     * KMS uri of the key management server.
     *
     * @param value The KMS uri
     */
    public void setKmsUri(String value) {
        nativeSetKmsUri(mJniPtr, value);
    }

    /**
     * User Uri.
     *
     * @return the user uri
     */
    public String getUserUri() {
        return nativeGetUserUri(mJniPtr);
    }

    /**
     * User Uri.
     *
     * @param value The user uri
     */
    public void setUserUri(String value) {
        nativeSetUserUri(mJniPtr, value);
    }

    /**
     * The user id
     *
     * @return The user id
     */
    public String getUserId() {
        return nativeGetUserId(mJniPtr);
    }

    /**
     * The user id
     *
     * @param value The user id
     */
    public void setUserId(String value) {
        nativeSetUserId(mJniPtr, value);
    }

    /**
     * Signed Secret key.
     *
     * @return the SSK
     */
    public String getSSK() {
        return nativeGetSSK(mJniPtr);
    }

    /**
     * Signed Secret key.
     *
     * @param value The SSK
     */
    public void setSSK(String value) {
        nativeSetSSK(mJniPtr, value);
    }

    /**
     * Public Validation token.
     *
     * @return The PVT
     */
    public String getPVT() {
        return nativeGetPVT(mJniPtr);
    }

    /**
     * Public Validation token.
     *
     * @param value The PVT
     */
    public void setPVT(String value) {
        nativeSetPVT(mJniPtr, value);
    }

    /**
     * User Key Period Number
     *
     * @return The user key period number
     */
    public int getUserKeyPeriodNo() {
        return nativeGetUserKeyPeriodNo(mJniPtr);
    }

    /**
     * User Key Period Number
     *
     * @param value The user key period number
     */
    public void setUserKeyPeriodNo(int value) {
        nativeSetUserKeyPeriodNo(mJniPtr, value);
    }

    /**
     * Receiver Secret Key.
     *
     * @return The RSK
     */
    public String getRSK() {
        return nativeGetRSK(mJniPtr);
    }

    /**
     * Receiver Secret Key.
     *
     * @param value The RSK
     */
    public void setRSK(String value) {
        nativeSetRSK(mJniPtr, value);
    }

    /**
     * Adopts an existing native handle. Finalizing this wrapper destroys it, so nobody else should
     * release the same handle.
     */
    public KeyProvKeys(long jniPtr) {
        mJniPtr = jniPtr;
    }
}
