package com.dormeren.smartms.voip.audio;

import android.media.AudioFormat;

import com.dormeren.smartms.voip.Log;

/**
 * The Sink class can be used as output source for the player.
 */
public class Sink {
	/**
	 * The callbacks are invoked from the native sink through the public on* methods below.
	 */
	public interface Callback {
		public int onData(short[] samples, int nbChannels);
		public void onEnd();
		public void onReady();
	}

	private Callback mCallback = null;
	/**
	 * The handle to the native sink; 0 means none or already destroyed.
	 */
	private long mJniPtr = 0;
	public boolean mReady = false;

	public Sink() {
		mJniPtr = nativeCreate();
	}

	/**
	 * Finalization is the only place the native sink is freed, and mJniPtr is zeroed so it is not
	 * freed twice.
	 */
	@Override
	public void finalize() throws Throwable {
		if (mJniPtr != 0) {
			nativeDestroy(mJniPtr);
			mJniPtr = 0;
		}

		super.finalize();
	}

	/**
	 * Returns the Audio Format of the sink.
	 *
	 * @return The audio format.
	 */
	public AudioFormat getAudioFormat() throws IllegalStateException {
		int sampleRate = nativeGetSampleRate(mJniPtr);
		int nbChannels = nativeGetNumberOfChannels(mJniPtr);

		// A zero rate or channel count means the native sink has not received a format yet.
		if (sampleRate == 0 || nbChannels == 0) {
			Log.dbg("AudioSink is not ready");
			throw new IllegalStateException("AudioSink is not ready");
		}

		return new AudioFormat.Builder()
					.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
					.setSampleRate(sampleRate)
					.setChannelMask(nbChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO
							: nbChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : nbChannels)
					.build()
		;
	}

	/**
	 * Get native pointer of native sink.
	 *
	 * @return The native sink pointer.
	 */
	public long getNativePointer() {
		return mJniPtr;
	}

	// callbacks

	/**
	 * Called from the native sink to transmit the decoded audio data.
	 *
	 * @param audioSamples The audio data.
	 * @param nbChannels Passed on to the callback.
	 * @return The callback's result, or -1 if no callback is set.
	 */
	public int onData(short[] audioSamples, int nbChannels) {
		// With no callback, -1 tells the native caller the data was not consumed.
		return mCallback != null ? mCallback.onData(audioSamples, nbChannels) : -1;
	}

	/**
	 * Called when the native sink ends.
	 */
	public void onEnd() {
		if (mCallback != null) {
			mCallback.onEnd();
		}

		mReady = false;
	}

	/**
	 * Called whenever the native sink is ready.
	 */
	public void onReady() {
		if (mCallback != null) {
			mCallback.onReady();
		}

		mReady = true;
	}

	/**
	 * Sets Callbacks of sink.
	 *
	 * @param callback Callbacks which should be notified.
	 */
	public void setCallback(Callback callback) {
		mCallback = callback;

		// A callback set after the sink is already ready gets onReady right away. A null callback
		// is only stored.
		if (mReady && mCallback != null) {
			mCallback.onReady();
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("Audio SINK: ")
				.append("[samplerate: ").append(nativeGetSampleRate(mJniPtr)).append("]")
				.append(" [channelConfig: ").append(nativeGetNumberOfChannels(mJniPtr)).append("]")
				.append(" ")
				.toString();
	}

	// native interface

	private native long nativeCreate();
	private native void nativeDestroy(long ptr);
	private static native int nativeGetNumberOfChannels(long ptr);
	private static native int nativeGetSampleRate(long ptr);
}
