/*
 * Maps each supported video codec to an integer id supplied by native code, and creates
 * native-backed helpers bound to that id. Each constant asks native code for its value while the
 * enum class initialises, so the native library must already be loaded when Codec is first used.
 * FrameExtractor and Analyser each create a native object in their constructor, keep its handle,
 * pass that handle back on every call and destroy the object in finalize. For FrameExtractor, data
 * goes in through push and comes back from native code through onFrame to an optional callback.
 * Analyser's analyse methods and its size, keyframe and codec-parameter queries all go to the same
 * native object.
 */
package com.dormeren.smartms.voip.video;

import android.util.Size;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

public enum Codec {
    /**
     * Every argument here is a native call made during class initialisation, so the enum cannot be
     * loaded before its native methods are linked.
     */
    VP8(nativeGetVp8()), VP9(nativeGetVp9()), AV1(nativeGetAv1()), H264(nativeGetH264());

    /**
     * Native codec id; it is handed to each helper's native constructor and matched by fromValue.
     */
    private final int mVal;

    Codec(final int val) {
        mVal = val;
    }

    private static native int nativeGetVp8();

    private static native int nativeGetVp9();

    private static native int nativeGetAv1();

    private static native int nativeGetH264();

    private static native String nativeStringValue(final int val);

    public static class FrameExtractor {

        public interface Callback {
            void onFrame(ByteBuffer buffer, int size);
        }
        /**
         * Native object handle returned by nativeCreate; 0 until the constructor has run.
         */
        long mJniPtr = 0L;
        Callback mCallback = null;

        private native long nativeCreate(int codec);

        private native void nativeDestroy(long jniPtr);

        private native void nativePush(long jniPtr, ByteBuffer buffer, int size);

        public FrameExtractor(final int codec) {
            mJniPtr = nativeCreate(codec);
        }

        // Called from native code for each extracted frame.
        private void onFrame(final ByteBuffer buffer, final int size) {
            // Copied into a local before the null check, so the reference that is checked is the
            // same one that is invoked even if setCallback runs meanwhile.
            final Callback callback = mCallback;
            if (callback == null) {
                return;
            }

            callback.onFrame(buffer, size);
        }

        @Override
        public void finalize() throws Throwable {
            // The native object lives until the extractor is garbage-collected, because finalize
            // is the only place that destroys it.
            nativeDestroy(mJniPtr);
            super.finalize();
        }

        public void push(final ByteBuffer buffer, final int size) {
            nativePush(mJniPtr, buffer, size);
        }

        public void setCallback(final Callback callback) {
            mCallback = callback;
        }
    }

    public static class Analyser {
        /**
         * Native analyser handle from nativeCreate, passed to every query below.
         */
        long mJniPtr = 0L;

        private native long nativeCreate(int codec);

        private native void nativeDestroy(long jniPtr);

        private native boolean nativeAnalyse(long jniPtr, byte[] data, int offset, int len);

        private native boolean nativeAnalyse2(long jniPtr, ByteBuffer buffer, int len);

        private native boolean nativeIsCodecParameters(long jniPtr);

        private native boolean nativeIsKeyFrame(long jniPtr);

        private native int nativeGetWidth(long jniPtr);

        private native int nativeGetHeight(long jniPtr);

        public Analyser(final int codec) {
            mJniPtr = nativeCreate(codec);
        }

        public boolean analyse(final byte[] data, final int len) {
            // Shorthand that analyses the array from offset 0.
            return analyse(data, 0, len);
        }

        @Override
        public void finalize() throws Throwable {
            nativeDestroy(mJniPtr);
            super.finalize();
        }

        public Size getSize() {
            // Width and height come from two separate native calls on the same handle.
            return new Size(nativeGetWidth(mJniPtr), nativeGetHeight(mJniPtr));
        }

        public boolean isCodecParameters() {
            return nativeIsCodecParameters(mJniPtr);
        }

        public boolean isKeyFrame() {
            return nativeIsKeyFrame(mJniPtr);
        }

        public boolean analyse(final byte[] data, final int offset, final int len) {
            return nativeAnalyse(mJniPtr, data, offset, len);
        }

        public boolean analyse(final ByteBuffer buffer, final int len) {
            // The ByteBuffer overload goes through a separate native entry point, nativeAnalyse2,
            // with only a length and no offset.
            return nativeAnalyse2(mJniPtr, buffer, len);
        }
    }

    public Analyser createAnalyser() {
        // The analyser is created with this constant's native id, not its ordinal.
        return new Analyser(mVal);
    }

    public FrameExtractor createFrameExtractor() {
        return new FrameExtractor(mVal);
    }

    /**
     * Linear search over the constants. For example, fromValue(VP9.mVal) returns VP9, and an id
     * that matches none of them throws InvalidParameterException instead of returning null.
     */
    public static Codec fromValue(final int val) {
        for (final Codec state : Codec.values()) {
            if (state.mVal == val) {
                return state;
            }
        }
        throw new InvalidParameterException("Could not find state: " + val);
    }

    @Override
    public String toString() {
        // The text comes from native code for the id, so it can differ from name().
        return nativeStringValue(mVal);
    }
}
