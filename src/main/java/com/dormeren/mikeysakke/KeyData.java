package com.dormeren.mikeysakke;

import java.nio.ByteBuffer;

/**
 * Java wrapper around a native KeyData object, whose byte fields are exchanged through
 * ByteBuffers.
 */
public class KeyData {

    private long mJniPtr = 0;

    static {
        // Load native library
        Agent.loadLibrary();
    }

    private native long nativeCreateKeyData();

    private native void nativeDestroyKeyData(long jniPtr);

    private native void nativeSetCsbId(long jniPtr, ByteBuffer csbId, int size);

    private native ByteBuffer nativeGetCsbId(long jniPtr);

    private native void nativeSetKeyId(long jniPtr, ByteBuffer keyId, int size);

    private native ByteBuffer nativeGetKeyId(long jniPtr);

    private native void nativeSetKeyRand(long jniPtr, ByteBuffer keyRand, int size);

    private native ByteBuffer nativeGetKeyRand(long jniPtr);

    private native void nativeSetKey(long jniPtr, ByteBuffer key, int size);

    private native ByteBuffer nativeGetKey(long jniPtr);

    public KeyData() {
        // The native object is allocated here and released only in finalize, when the wrapper is
        // collected.
        mJniPtr = nativeCreateKeyData();
    }

    @Override
    public void finalize() throws Throwable {
        // Without the native library no release can be done, so the method returns early and
        // super.finalize is not reached.
        if (!Agent.sIsLibrarySuccessfullyLoaded) {
            return;
        }

        nativeDestroyKeyData(mJniPtr);

        super.finalize();
    }

    /**
     * CS Session Bundle Identifier
     *
     * @param csbId The csb id
     * @throws IllegalArgumentException if the ByteBuffer is not direct
     */
    public void setCsbId(ByteBuffer csbId) throws IllegalArgumentException {
        // Only direct buffers are accepted, since the native side receives the buffer itself
        // rather than a Java array.
        if (!csbId.isDirect()) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }

        // The buffer's capacity is passed as the size, not its remaining bytes. Position and limit
        // are therefore ignored, and the whole backing memory is handed over.
        nativeSetCsbId(mJniPtr, csbId, csbId.capacity());
    }

    /**
     * CS Session Bundle Identifier
     *
     * @return The csb id
     */
    public ByteBuffer getCsbId() {
        return nativeGetCsbId(mJniPtr);
    }

    /**
     * The key id
     *
     * @param keyId The key id
     * @throws IllegalArgumentException if the ByteBuffer is not direct
     */
    public void setKeyId(ByteBuffer keyId) throws IllegalArgumentException {
        if (!keyId.isDirect()) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }

        // As with the CSB id, the full capacity is passed regardless of position or limit.
        nativeSetKeyId(mJniPtr, keyId, keyId.capacity());
    }

    /**
     * The key id
     *
     * @return The key id
     */
    public ByteBuffer getKeyId() {
        return nativeGetKeyId(mJniPtr);
    }

    /**
     * Random value for the key
     *
     * @param keyRand The key rand
     * @throws IllegalArgumentException if the ByteBuffer is not direct
     */
    public void setKeyRand(ByteBuffer keyRand) throws IllegalArgumentException {
        if (!keyRand.isDirect()) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }

        nativeSetKeyRand(mJniPtr, keyRand, keyRand.capacity());
    }

    /**
     * Random value for the key
     *
     * @return The key rand
     */
    public ByteBuffer getKeyRand() {
        return nativeGetKeyRand(mJniPtr);
    }

    /**
     * The key
     *
     * @param key The key
     * @throws IllegalArgumentException if the ByteBuffer is not direct
     */
    public void setKey(ByteBuffer key) throws IllegalArgumentException {
        if (!key.isDirect()) {
            throw new IllegalArgumentException("ByteBuffer is not direct");
        }

        nativeSetKey(mJniPtr, key, key.capacity());
    }

    /**
     * The key
     *
     * @return The key
     */
    public ByteBuffer getKey() {
        return nativeGetKey(mJniPtr);
    }

    /**
     * Wraps an existing native handle. This wrapper destroys it in finalize, so ownership passes
     * to the wrapper.
     */
    public KeyData(long jniPtr) {
        mJniPtr = jniPtr;
    }
}
