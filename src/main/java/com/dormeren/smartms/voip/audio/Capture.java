package com.dormeren.smartms.voip.audio;

import android.annotation.SuppressLint;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;

import com.dormeren.smartms.voip.Log;

/**
 * Capture class.
 * <p>
 * This class is a wrapper around Android AudioRecord class.  It is used to read
 * straight samples from the audio card device capture channel.
 */
public class Capture {

    private AudioRecord mInputAudioRecord = null;

    private int mAudioSource;
    private int mRequestedSampleRate;
    private int mBufferDuration;
    private int mNumberOfchannels;
    private AudioDeviceInfo mPreferredDevice = null;
    /**
     * Integer division runs first, so rates below 1000 Hz give 0, e.g. 16000 Hz, 20 ms, mono gives
     * 16 * 2 * 20 = 640 bytes.
     */
    private static int getBufferSize(int sampleRate, int bufferDuration, int numberOfChannels) {
        final int bytesPerSample = 2;
        final int ms = 1000;
        return (sampleRate / ms) * (numberOfChannels * bytesPerSample * (bufferDuration));
    }

    /**
     * Constructor.
     * @param audioSource             the audio source
     * @param sampleRate      the requested sample rate in Hz
     * @param bufferDuration  the buffer duration (in ms)
     * @param channels        number of channels
     */
    @SuppressLint("NewApi")
    public Capture(int audioSource, int sampleRate, int bufferDuration, int channels) {
        mAudioSource = audioSource;
        mRequestedSampleRate = sampleRate;
        mBufferDuration = bufferDuration;
        mNumberOfchannels = channels;

        initRecorder();
    }

    private void initRecorder() {
        if (mInputAudioRecord != null) {
            return;
        }

        int channelConfig;
        // Any channel count other than 1 is recorded as stereo.
        if (mNumberOfchannels == 1) {
            channelConfig = AudioFormat.CHANNEL_IN_MONO;
        } else {
            channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        }

        // log state.
        Utils.logAudioManagerState();

        // Tries the requested rate first, then falls back to 16000 and 8000 Hz; the requested rate
        // may be tried twice if it equals one of them.
        final int rates[] = {mRequestedSampleRate, 16000, 8000};

        for (int sampleRate : rates) {
            if (mInputAudioRecord != null) {
                mInputAudioRecord.release();
                mInputAudioRecord = null;
            }
            final int stackBuffersSize = getBufferSize(sampleRate, mBufferDuration, mNumberOfchannels);
            try {
                Log.dbg("Trying to initialize AudioRecord with sampleRate: " + sampleRate);
                // try and fallback..
                int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

                // A rate is skipped when its minimum buffer is an error code; a smaller one is
                // raised to one stack buffer of mBufferDuration.
                if (minSize == AudioRecord.ERROR_BAD_VALUE
                        || minSize == AudioRecord.ERROR) {
                    Log.wng("AudioRecord not initialized on source " + mAudioSource +
                            " with sampleRate: " + sampleRate + ", minBufferSize: " + minSize + " / stackBufferSize: " + stackBuffersSize);
                    continue;
                }
                minSize = Math.max(minSize, stackBuffersSize);

                // From API 26 the builder is used; older releases use the constructor with the
                // same parameters.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mInputAudioRecord = new AudioRecord.Builder()
                            .setAudioSource(mAudioSource)
                            .setAudioFormat(
                                    new AudioFormat.Builder()
                                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                            .setSampleRate(sampleRate)
                                            .setChannelMask(channelConfig)
                                            .build())
                            .setBufferSizeInBytes(minSize)
                            .build();

                    Log.dbg("created audiorecord using builder: " + mInputAudioRecord.getAudioSessionId());
                } else {
                    mInputAudioRecord = new AudioRecord(mAudioSource, sampleRate,
                            channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                            minSize);
                    Log.dbg("created audiorecord: " + mInputAudioRecord.getAudioSessionId());
                }
            } catch (SecurityException se) {
                Log.err("Failed to create audio record, missing permission? '" + se.getMessage() + "'");
            } catch (Exception ex) {
                Log.err("Failed to create audio record with sampleRate " + sampleRate + ": '" + ex.getMessage() + "'");
                Log.dbg(ex.getStackTrace());
            }
            // Stops at the first rate giving an initialized recorder; an uninitialized one is kept
            // in the field and released before a later rate replaces it.
            if (mInputAudioRecord != null && mInputAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                if (mPreferredDevice != null) {
                    mInputAudioRecord.setPreferredDevice(mPreferredDevice);
                }
                String deviceIdModel = DeviceManager.audioDeviceInfoToString(mInputAudioRecord.getRoutedDevice());
                String modelMsg = "[deviceId: " + deviceIdModel + "] ";
                String inputPreset = "[input preset: " + mInputAudioRecord.getAudioSource() + "] ";
                String bufferCapacity = "[bufferCapacity: " + mInputAudioRecord.getBufferSizeInFrames() + "] ";
                String sr = "[sr: " + mInputAudioRecord.getSampleRate() + "] ";
                String session_id = "[session_id: " + mInputAudioRecord.getAudioSessionId() + "] ";

                Log.ifo("AudioRecord now initialized: " + modelMsg + inputPreset + bufferCapacity + sr + session_id);
                break;
            }
        }

        // After the loop the recorder may be null, uninitialized or ready; only the ready case
        // logs the routed device.
        if (mInputAudioRecord == null) {
            Log.wng("AudioRecord could not be created");
        } else if (mInputAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.wng("AudioRecord left uninitialized");
        } else {
            Log.ifo("Using device: " + DeviceManager.audioDeviceInfoToString(mInputAudioRecord.getRoutedDevice()));
        }
    }

    /**
     * Get sampling rate used for this recorder.
     * @return sampling rate
     */
    public int getCurrentSampleRate() {
        // Returns the rate actually in use, which may be a fallback, or 0 when there is no
        // recorder.
        if (mInputAudioRecord != null) {
            return mInputAudioRecord.getSampleRate();
        }
        return 0;
    }

    /**
     * Gets the requested sampling rate used to create this recorder.
     * @return requested sampling rate
     */
    public int getRequestedSampleRate() {
        return mRequestedSampleRate;
    }

    /**
     * Get the audio session id.
     * @return session id
     */
    public int getSessionId() {
        // Returns -1 when there is no recorder, which the effect factories reject because they
        // need sessionId >= 0.
        if (mInputAudioRecord != null) {
            return mInputAudioRecord.getAudioSessionId();
        }
        return -1;
    }

    /**
     * Get the record state.
     * @return true when the audio is recording
     */
    public boolean isRunning() {
        if (mInputAudioRecord == null) {
            return false;
        }
        return mInputAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    /**
     * Mute the capture: the recorder is released when muted.
     * @param val the muted state
     */
    public void mute(boolean val) {
        // Unmuting does nothing here; the next read recreates the recorder.
        if (val) {
            Log.ifo("mute audio record");
            release();
        }
    }

    /**
     * Read data from the input stream.
     * @param buffer        the buffer into which the data is read
     * @param size          the number of shorts to be read
     * @return the number of shorts read
     */
    public int read(short[] buffer, int size) {
        // A recorder released by mute or setSource is recreated lazily on the next read.
        if (mInputAudioRecord == null) {
            initRecorder();
        }

        if (mInputAudioRecord == null || mInputAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.dbg("Trying to read an uninitialized AudioRecord");
            return -1;
        }

        // Recording starts on the first read, not at construction.
        if (mInputAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            Log.ifo("start audio record");
            mInputAudioRecord.startRecording();
        }
        // Non-blocking, so the count may be below size, including 0 when no samples are ready.
        return mInputAudioRecord.read(buffer, 0, size, AudioRecord.READ_NON_BLOCKING);
    }

    /**
     * Frees up the audio recorder.
     */
    public void release() {
        if (mInputAudioRecord == null) {
            return;
        }
        if (mInputAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mInputAudioRecord.stop();
            Log.ifo("stop audio record");
        }

        // The recorder is stopped before release, and the field is cleared so a later read creates
        // a new one.
        mInputAudioRecord.release();
        mInputAudioRecord = null;
    }

    /**
     * Set the preferred device.
     * @param deviceId id of the device to use
     */
    public void setDeviceId(int deviceId) {
        AudioDeviceInfo audioDevice = DeviceManager.getAudioDeviceInfoByDeviceId(deviceId);
        String deviceStr = DeviceManager.audioDeviceInfoToString(audioDevice);

        Log.ifo("setting device id to: " + deviceStr);

        // The preference is kept and applied when the recorder is created again.
        mPreferredDevice = audioDevice;
        if (mInputAudioRecord == null) {
            return;
        }
        mInputAudioRecord.setPreferredDevice(audioDevice);

        deviceStr = DeviceManager.audioDeviceInfoToString(mInputAudioRecord.getRoutedDevice());
        Log.ifo("Using device: " + deviceStr);
    }

    /**
     * Sets the audio source. *Will* reset the AudioRecord.
     *
     * @param audioSource the audio source to set.
     */
    public void setSource(int audioSource) {
        mAudioSource = audioSource;
        Log.ifo("updated audio source to: " + mAudioSource);
        // Releasing forces the new source to take effect when read next recreates the recorder.
        release();
    }
}
