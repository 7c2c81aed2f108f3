/*
 * Wraps a native SRTP key object behind a long pointer and offers two ways to get one. Builder
 * gathers a cipher suite, key bytes and an MKI in direct buffers, checks them and calls
 * nativeCreate, while the SrtpKey(long) constructor wraps a pointer that already exists. Suite
 * maps enum constants to native integer ids, read when the enum loads, and asks native code for
 * each suite's key and salt lengths. One static StoreInterface, guarded by the class lock, answers
 * look-ups of SRTP and SRTCP keys by MKI. finalize frees the native object, so each wrapper owns
 * its pointer.
 */
package com.dormeren.smartms.voip.call;

import com.dormeren.smartms.voip.Log;
import com.dormeren.smartms.voip.UA;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;


/**
 * <p>
 * Wrapper class for srtp key.
 * </p>
 * <p>
 * {@link SrtpKey} objects should be created by {@link Builder} only.
 * </p>
 */
public class SrtpKey {
    /**
     * Both sizes come from native code during class initialisation, so the native library must be
     * loaded before SrtpKey is first used; they also fix the capacity of every Builder buffer.
     */
    public static final int MKI_LEN = nativeGetMkiLen();
    public static final int KEYSALT_LEN = nativeGetKeysaltLen();

    /**
     * Each constant's id is fetched from native code when the enum initialises, so ids are not
     * known at compile time and must not be hard-coded.
     */
    public enum Suite {
        /** @hide */
        NO_CIPHER_NO_AUTH(nativeGetNoCipherNoAuth()),
        /** @hide */
        AES_128_SHA1_80(nativeGetAes128Sha180()),
        /** @hide */
        AES_128_SHA1_32(nativeGetAes128Sha132()),
        /** @hide */
        AES_128_NO_AUTH(nativeGetAes128NoAuth()),
        /** @hide */
        NO_CIPHER_SHA1_80(nativeGetNoCipherSha180()),
        /** @hide */
        AES_256_SHA1_80(nativeGetAes256Sha180()),
        /** @hide */
        AES_256_SHA1_32(nativeGetAes256Sha132()),
        /** @hide */
        AEAD_AES_128_GCM(nativeGetAeadAes128Gcm()),
        /** @hide */
        AEAD_AES_256_GCM(nativeGetAeadAes256Gcm());

        private final int mVal;

        Suite(int srtpKeySuiteValue) {
            mVal = srtpKeySuiteValue;
        }

        /**
         * Linear scan over values(); an id with no matching constant throws
         * InvalidParameterException, and if two constants got the same id the first one declared
         * wins.
         */
        public static Suite fromValue(int value) {
            for (Suite state : values()) {
                if (state.mVal == value) {
                    return state;
                }
            }
            throw new InvalidParameterException("Could not find Suite: " + value);
        }

        /**
         * Key and salt lengths are asked of native code on every call rather than cached.
         */
        public int getKeyLength() {
            return nativeGetKeyLength(mVal);
        }

        public int getSaltLength() {
            return nativeGetSaltLength(mVal);
        }

        @Override
        public String toString() {
            // Returns the native description, so the result can differ from name().
            return nativeStringValue(mVal);
        }

        /** @hide */
        private static native int nativeGetNoCipherNoAuth();

        /** @hide */
        private static native int nativeGetAes128Sha180();

        /** @hide */
        private static native int nativeGetAes128Sha132();

        /** @hide */
        private static native int nativeGetAes128NoAuth();

        /** @hide */
        private static native int nativeGetNoCipherSha180();

        /** @hide */
        private static native int nativeGetAes256Sha180();

        /** @hide */
        private static native int nativeGetAes256Sha132();

        /** @hide */
        private static native int nativeGetAeadAes128Gcm();

        /** @hide */
        private static native int nativeGetAeadAes256Gcm();

        private static native String nativeStringValue(int srtpKeySuiteValue);

        /**
         * Static accessor for the id, which SrtpKey and Builder use to pass a suite to native
         * calls.
         */
        public static int getValue(Suite val) {
            return val.mVal;
        }

        private static native int nativeGetKeyLength(int srtpKeySuiteValue);

        private static native int nativeGetSaltLength(int srtpKeySuiteValue);
    }

    /**
     * Shared by all instances; setStore writes it, and getSrtpKey and getSrtcpKey read it, all
     * under the same class lock, so the store cannot change during a look-up.
     */
    private static StoreInterface sStore = null;

    /**
     * Set to zero once finalize has destroyed the native object.
     */
    private long mJniPtr;

    // *********************************************************************************************************************//
    // Public Interface
    // *********************************************************************************************************************//

    /**
     * @hide
     */
    public static long create(int cipherSuiteVal, ByteBuffer key, int tekLenSaltLen, ByteBuffer mki, int mkiLen) {
        // Returns the new native pointer unwrapped; Builder.build wraps it in an SrtpKey.
        return nativeCreate(cipherSuiteVal, key, tekLenSaltLen, mki, mkiLen);
    }

    public static Suite getDefaultSuite() {
        // Throws InvalidParameterException if native code reports an id that no Suite constant
        // has.
        return Suite.fromValue(nativeGetDefaultSuite());
    }

    /**
     * <p>Sets key store</p>
     * <br>
     * The store is queried to look up srtp and srtcp keys by MKI.
     * <br>
     */
    public static synchronized void setStore(StoreInterface keyStore) {
        // Passing null removes the store, after which both look-ups return false.
        sStore = keyStore;
    }

    /**
     * Wraps an existing native {@link SrtpKey} pointer.
     */
    public SrtpKey(long nativePointer) {
        // The wrapper takes over the pointer, and finalize later hands it to nativeDestroy.
        setNativePointer(nativePointer);
    }

    /**
     * Interface used to implement key store
     */
    public interface StoreInterface {
        /** @hide */
        boolean getSrtpKeyByMki(ByteBuffer mki, SrtpKey srtpKey);

        /** @hide */
        boolean getSrtcpKeyByMki(ByteBuffer mki, SrtpKey srtcpKey);
    }

    /**
     * Collects the fields for one key; build does not reset them, so one builder can produce
     * several native keys from the same data.
     */
    public static class Builder {
        /**
         * Starts with no suite and zero lengths, so build fails until setKey has been called with
         * another suite.
         */
        private Suite mSuite = Suite.NO_CIPHER_NO_AUTH;
        private ByteBuffer mKey = ByteBuffer.allocateDirect(KEYSALT_LEN);
        private int mTekLen = 0;
        private int mSaltLen = 0;
        private ByteBuffer mMki = ByteBuffer.allocateDirect(MKI_LEN);
        private int mMkiLen = 0;

        /**
         * @return a {@link SrtpKey} built on values in this {@link Builder}
         */
        public SrtpKey build() throws InvalidParameterException {
            // Rejects the default suite and a zero key length; for example, a suite whose
            // getKeyLength returns 0 passes setKey but fails here.
            if (mSuite == Suite.NO_CIPHER_NO_AUTH) {
                throw new InvalidParameterException("Cannot create a key without cipher/auth");
            }
            if (mTekLen == 0) {
                throw new InvalidParameterException("Cannot create an empty key");
            }
            // Key and salt lengths are passed as one sum: with a key length of 16 and a salt
            // length of 14, native code receives 30. mMkiLen stays 0 if setMki was never called.
            long nativePtr = SrtpKey.create(Suite.getValue(mSuite), mKey, mTekLen + mSaltLen, mMki, mMkiLen);
            return new SrtpKey(nativePtr);
        }

        public Builder setKey(Suite suite, byte[] key) {
            int tekLen = suite.getKeyLength();
            int saltLen = suite.getSaltLength();
            // The array may be longer than key plus salt, but put copies all of it, so more than
            // KEYSALT_LEN bytes makes put throw BufferOverflowException.
            if (key.length < tekLen + saltLen) {
                throw new InvalidParameterException("Given key array cannot be smaller than tekLen + saltLen");
            }
            mSuite = suite;
            // clear resets position and limit, so a second setKey overwrites from the start
            // instead of appending.
            mKey.clear();
            mKey.put(key);
            mTekLen = tekLen;
            mSaltLen = saltLen;
            return this;
        }

        public Builder setMki(byte[] mki_) {
            // An MKI may be shorter than MKI_LEN, even empty, and its real length is recorded in
            // mMkiLen.
            if (mki_.length > MKI_LEN) {
                throw new InvalidParameterException("Given key array cannot be longer than " + MKI_LEN + " bytes");
            }
            mMki.clear();
            mMki.put(mki_);
            mMkiLen = mki_.length;
            return this;
        }

        public Builder setKey(Suite suite, ByteBuffer key) {
            int tekLen = suite.getKeyLength();
            int saltLen = suite.getSaltLength();
            // Checks capacity, while put copies the bytes between the source's position and limit
            // and advances that position.
            if (key.capacity() < tekLen + saltLen) {
                throw new InvalidParameterException("Given key array cannot be smaller than tekLen + saltLen");
            }
            mSuite = suite;
            mKey.clear();
            mKey.put(key);
            mTekLen = tekLen;
            mSaltLen = saltLen;
            return this;
        }

        public Builder setMki(ByteBuffer mki_) {
            if (mki_.capacity() > MKI_LEN) {
                throw new InvalidParameterException("Given key array cannot be longer than " + MKI_LEN + " bytes");
            }
            mMki.clear();
            mMki.put(mki_);
            // The buffer's capacity is recorded as the MKI length.
            mMkiLen = mki_.capacity();
            return this;
        }
    }

    public long getNativePointer() {
        return mJniPtr;
    }

    public boolean initKeyAndMki(Suite cipherSuite, ByteBuffer tek, ByteBuffer mki) {
        // Uses the full capacity of each buffer as its length, unlike the overload below, which
        // takes the lengths explicitly.
        return nativeInitKeyAndMki(mJniPtr, Suite.getValue(cipherSuite), tek, tek.capacity(), mki, mki.capacity());
    }

    // TODO: sanity checks (key length must match given cipher suite ... etc ...)

    /**
     * Initialize the object based on given properties.
     *
     * @hide
     */
    public boolean initKeyAndMki(Suite cipherSuite, ByteBuffer tek, int tekLenSaltLen, ByteBuffer mki, int mkiLen) {
        return nativeInitKeyAndMki(mJniPtr, Suite.getValue(cipherSuite), tek, tekLenSaltLen, mki, mkiLen);
    }

    @Override
    public void finalize() throws Throwable {
        // If the native library did not load, nativeDestroy cannot be linked and there is no
        // native object to free, so the call is skipped.
        if (!UA.isLibrarySuccessfullyLoaded()) {
            return;
        }
        nativeDestroy(mJniPtr);
        // Zero marks the wrapper as no longer holding a native object.
        this.mJniPtr = 0;
        super.finalize();
    }

    // ****************************************************************************************************************//
    // Native interface

    /**
     * @hide
     */
    private void setNativePointer(long nativePointer) {
        mJniPtr = nativePointer;
    }

    /**
     * @hide
     */
    private static native boolean nativeInitKeyAndMki(long nativePtr, int cipherSuite, ByteBuffer key, int keyLen, ByteBuffer mki, int mkiLen);

    /**
     * @hide
     */
    private static native int nativeGetMkiLen();

    /**
     * @hide
     */
    private static native int nativeGetKeysaltLen();

    /**
     * @hide
     */
    private static native long nativeCreate(int cipherSuiteVal, ByteBuffer key, int tekLenSaltLen, ByteBuffer mki, int mkiLen);

    /**
     * @hide
     */
    private static native void nativeDestroy(long nativePtr);

    /**
     * @hide
     */
    private static native int nativeGetDefaultSuite();

    /**
     * @hide
     */
    private static synchronized boolean getSrtpKey(ByteBuffer mki, SrtpKey srtpKey) {
        //noinspection ConstantConditions
        if (sStore == null) {
            // With no store set, every SRTP key look-up reports failure.
            return false;
        }
        try {
            return sStore.getSrtpKeyByMki(mki, srtpKey);
        } catch (final Exception e) {
            Log.err("Error while calling srtp key store callback: " + e.getMessage());
            return false;
        }
    }

    /**
     * @hide
     */
    private static synchronized boolean getSrtcpKey(ByteBuffer mki, SrtpKey srtcpKey) {
        //noinspection ConstantConditions
        if (sStore == null) {
            return false;
        }
        // Same handling as getSrtpKey, but routed to the store's SRTCP method.
        try {
            return sStore.getSrtcpKeyByMki(mki, srtcpKey);
        } catch (final Exception e) {
            Log.err("Error while calling srtcp key store callback: " + e.getMessage());
            return false;
        }

    }
}
