package com.dormeren.mikeysakke;

import java.nio.ByteBuffer;

/**
 * Java wrapper around a native MasterKey object holding a key, a salt and an MKI.
 */
public class MasterKey {

    private long mJniPtr = 0;

    static {
        // Load native library
        Agent.loadLibrary();
    }

    private native long nativeCreateMasterKey();

    private native void nativeDestroyMasterKey(long jniPtr);

    private native void nativeSetKeyAndSalt(long jniPtr, ByteBuffer key,
                                            int key_cap, ByteBuffer salt, int salt_cap);

    private native ByteBuffer nativeGetMki(long jniPtr);

    private native void nativePushToMki(long jniPtr, int mki_value);

    private native ByteBuffer nativeGetKeyAndSalt(long jniPtr);

    private native int nativeGetKeyLength(long jniPtr);

    private native int nativeGetSaltLength(long jniPtr);

    public MasterKey() {
        // The native object is allocated here and released only in finalize, when the wrapper is
        // collected.
        mJniPtr = nativeCreateMasterKey();
    }

    @Override
    public void finalize() throws Throwable {
        // Without the native library the release is skipped, and super.finalize is not called on
        // this path.
        if (!Agent.sIsLibrarySuccessfullyLoaded) {
            return;
        }

        nativeDestroyMasterKey(mJniPtr);

        super.finalize();
    }

    /**
     * Set the key and the salt
     *
     * @param key The key
     * @param salt The salt
     * @throws IllegalArgumentException if the ByteBuffers are not direct
     */
    public void setKeyAndSalt(ByteBuffer key, ByteBuffer salt) throws IllegalArgumentException {
        // Both buffers must be direct. If either is not, nothing is passed to native code.
        if (!key.isDirect() || !salt.isDirect()) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }

        // Both buffers are sized by capacity, so position and limit are ignored.
        nativeSetKeyAndSalt(mJniPtr, key, key.capacity(), salt, salt.capacity());
    }

    /**
     * @return The key and salt
     */
    public ByteBuffer getKeyAndSalt() {
        return nativeGetKeyAndSalt(mJniPtr);
    }

    /**
     * The master key identifier
     *
     * @return the master key identifier
     */
    public ByteBuffer getMki() {
        return nativeGetMki(mJniPtr);
    }

    /**
     * Forwards one int to the native MKI. How it is stored is decided on the native side.
     */
    public void pushToMki(int mki_value) {
        nativePushToMki(mJniPtr, mki_value);
    }

    /**
     * Get the key length
     *
     * @return The key length
     */
    public int getKeyLength() {
        return nativeGetKeyLength(mJniPtr);
    }

    /**
     * Get the salt length
     */
    public int getSaltLength() {
        return nativeGetSaltLength(mJniPtr);
    }

    /**
     * Adopts an existing native handle, which this wrapper destroys when finalized.
     */
    public MasterKey(long jniPtr) {
        mJniPtr = jniPtr;
    }
}
