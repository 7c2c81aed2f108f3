package com.dormeren.mikeysakke;

/**
 * Java wrapper around a native InitKeys object. Every accessor forwards mJniPtr to the native
 * library, so an instance is only usable while that native object exists.
 */
public class InitKeys {

    /**
     * Handle to the native object, zero until a constructor assigns it. It is never cleared, so
     * the native side receives whatever value was last stored.
     */
    private long mJniPtr = 0;

    static {
        // Load native library
        Agent.loadLibrary();
    }

    private native long nativeCreateInitKeys();

    private native void nativeDestroyInitKeys(long jniPtr);

    private native String nativeGetKmsUri(long jniPtr);

    private native void nativeSetKmsUri(long jniPtr, String kmsUri);

    private native String nativeGetUserUri(long jniPtr);

    private native void nativeSetUserUri(long jniPtr, String userUri);

    private native String nativeGetZ(long jniPtr);

    private native void nativeSetZ(long jniPtr, String z);

    private native int nativeGetUserIdFormat(long jniPtr);

    private native void nativeSetUserIdFormat(long jniPtr, int userIdFormat);

    private native int nativeGetUserKeyPeriod(long jniPtr);

    private native void nativeSetUserKeyPeriod(long jniPtr, int value);

    private native int nativeGetUserKeyOffset(long jniPtr);

    private native void nativeSetUserKeyOffset(long jniPtr, int value);

    private native String nativeGetKPAK(long jniPtr);

    private native void nativeSetKPAK(long jniPtr, String KPAK);

    public InitKeys() {
        // The native object is allocated here and released only in finalize, so its lifetime
        // follows garbage collection of this wrapper.
        mJniPtr = nativeCreateInitKeys();
    }

    @Override
    public void finalize() throws Throwable {
        // If the native library failed to load, no native call can be made. The handle is left as
        // is and super.finalize is skipped on this path.
        if (!Agent.sIsLibrarySuccessfullyLoaded) {
            return;
        }
        // Releases the native object. Both constructors feed this, so a handle passed to
        // InitKeys(long) is also destroyed when this wrapper is collected.
        nativeDestroyInitKeys(mJniPtr);
        super.finalize();
    }

    /**
     * Exposes the raw handle so other native calls can refer to this object. The handle stays
     * valid only while this wrapper is reachable.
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
     * @param kmsUri The KMS uri
     */
    public void setKmsUri(String kmsUri) {
        nativeSetKmsUri(mJniPtr, kmsUri);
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
     * @param userUri The user uri
     */
    public void setUserUri(String userUri) {
        nativeSetUserUri(mJniPtr, userUri);
    }

    /**
     * The Z value
     *
     * @param z The input Z
     */
    public void setZ(String z) {
        nativeSetZ(mJniPtr, z);
    }

    /**
     * The Z value
     *
     * @return The Z
     */
    public String getZ() {
        return nativeGetZ(mJniPtr);
    }

    /**
     * The user id format
     *
     * @return The user id format
     */
    public int getUserIdFormat() {
        return nativeGetUserIdFormat(mJniPtr);
    }

    /**
     * The user id format
     *
     * @param userIdFormat The user id format
     */
    public void setUserIdFormat(int userIdFormat) {
        nativeSetUserIdFormat(mJniPtr, userIdFormat);
    }

    /**
     * User key period
     *
     * @return The user key period
     */
    public int getUserKeyPeriod() {
        return nativeGetUserKeyPeriod(mJniPtr);
    }

    /**
     * User key period
     *
     * @param value The user key period
     */
    public void setUserKeyPeriod(int value) {
        nativeSetUserKeyPeriod(mJniPtr, value);
    }

    /**
     * User key offset
     *
     * @return The user key offset
     */
    public int getUserKeyOffset() {
        return nativeGetUserKeyOffset(mJniPtr);
    }

    /**
     * User key offset
     *
     * @param value The user key offset
     */
    public void setUserKeyOffset(int value) {
        nativeSetUserKeyOffset(mJniPtr, value);
    }

    /**
     * KMS public key (KPAK)
     *
     * @return the KPAK
     */
    public String getKPAK() {
        return nativeGetKPAK(mJniPtr);
    }

    /**
     * KMS public key (KPAK)
     *
     * @param kPAK The KPAK
     */
    public void setKPAK(String kPAK) {
        nativeSetKPAK(mJniPtr, kPAK);
    }

    /**
     * Wraps an existing native handle without allocating one. This wrapper then releases that
     * handle in finalize, so the caller must not release it as well.
     */
    public InitKeys(long jniPtr) {
        mJniPtr = jniPtr;
    }
}
