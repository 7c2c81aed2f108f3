package com.dormeren.smartms.voip.audio;

import android.media.AudioFormat;

/**
 * Manage audio buffers.
 */
public class Buffer {
  /**
   * Native handle for the buffer; it stays 0 unless native code sets it.
   */
  private long mJniPtr;

  public Buffer() {
    mJniPtr = 0;
  }

  /**
   * Get the audio format of the buffer.
   * @return audio format built from the sample rate and the number of channels of the buffer
   */
  public AudioFormat getAudioFormat() {
    // Both values are read from native state through the handle.
    int sampleRate = nativeGetSampleRate(mJniPtr);
    int numberOfChannels = nativeGetNumberOfChannels(mJniPtr);

    return new AudioFormat.Builder()
        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
        .setSampleRate(sampleRate)
        .setChannelMask(numberOfChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO)
        .build();
  }

  /**
   * Drain data out of the buffer and discard it.
   */
  public void flush() {
    nativeFlush(mJniPtr);
  }

  /**
   * Read from a buffer.
   * @param data to read from the buffer
   * @return the number of read bytes
   */
  public long read(byte[] data) {
    // Fills data from the native buffer and returns the byte count reported by native code.
    return nativeRead(mJniPtr, data);
  }

  /**
   * Write data into a buffer.
   * @param data to write into the buffer
   * @return number of bytes that have been written
   */
  public long write(byte[] data) {
    return nativeWrite(mJniPtr, data);
  }

  private static native void nativeFlush(long jniPtr);

  private static native long nativeRead(long jniPtr, byte[] data);

  private static native long nativeWrite(long jniPtr, byte[] data);

  private static native int nativeGetSampleRate(long jniPtr);

  private static native int nativeGetNumberOfChannels(long jniPtr);
}
