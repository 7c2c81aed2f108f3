package com.dormeren.smartms.voip.audio;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.dormeren.smartms.voip.Log;

/**
 * Java implementation of the AudioTrack writing/playing.
 */
public class Play {
	/**
	 * This stays null until a create attempt succeeds, and again after release; write rebuilds it
	 * on demand.
	 */
	private AudioTrack mOutputAudioTrack = null;
	private AudioDeviceInfo mPreferredDevice = null;

	private int mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
	private int mContentType;
	private int mRequestedSampleRate;
	private int mUsage;

	public Play(final int sampleRate, final int usage, final int contentType, final int nbChannel) {
		mRequestedSampleRate = sampleRate;
		mUsage = usage;
		mContentType = contentType;
		// Any channel count other than 2, including 0 or 6, is treated as mono.
		mChannelConfig = (nbChannel == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO);

		initAudioTrack();
	}

	/**
	 * Initializes the java AudioTrack with proper settings.
	 */
	private void initAudioTrack() {
		Utils.logAudioManagerState();
		int bufferSize = 0;

		// Rates are tried in order and the loop stops at the first one that initializes. For
		// example, a requested 48000 falls back to 16000 and then 8000.
		final int[] sampleRatesToBeTried = new int[] { mRequestedSampleRate, 16000, 8000 };
		for (int sampleRate : sampleRatesToBeTried) {
			try {
				Log.dbg("Trying to initialize AudioTrack with sampleRate: " + sampleRate);
				// A negative value here marks the configuration as unsupported; such a rate is
				// rejected by the check after the try block.
				bufferSize = AudioTrack.getMinBufferSize(sampleRate, mChannelConfig, AudioFormat.ENCODING_PCM_16BIT);

				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(mUsage)
						.setContentType(mContentType)
						.build();

				AudioFormat audioFormat = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
						.setSampleRate(sampleRate)
						.setChannelMask(mChannelConfig)
						.build();


				// The Builder path is used from O on; older releases take the constructor, where 0
				// is the session id argument.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					mOutputAudioTrack = new AudioTrack.Builder()
							.setAudioAttributes(audioAttributes)
							.setAudioFormat(audioFormat)
							.setBufferSizeInBytes(bufferSize)
							.build();

					Log.dbg("created audiotrack using builder: " + mOutputAudioTrack.getAudioSessionId()
							+ " with performance mode: " + mOutputAudioTrack.getPerformanceMode());
				} else {
					mOutputAudioTrack = new AudioTrack(
							audioAttributes,
							audioFormat,
							bufferSize,
							AudioTrack.MODE_STREAM,
							0
					);

					Log.dbg("created audiotrack: " + mOutputAudioTrack.getAudioSessionId());
				}

			} catch (Exception createAudioTrackException) {
				Log.err("Failed to create audio track with sampleRate: " + sampleRate + ": "
						+ createAudioTrackException.getMessage());
				Log.dbg(createAudioTrackException.getStackTrace());
			}

			// A created track that did not initialize is released before the next rate is tried.
			if (mOutputAudioTrack != null && mOutputAudioTrack.getState() == AudioTrack.STATE_INITIALIZED && 0 < bufferSize) {
				Log.ifo("AudioTrack now initialized with sampleRate: " + mOutputAudioTrack.getSampleRate()
						+ ", bufferSize: " + bufferSize
						+ ", streamType: " + streamTypeToString(mOutputAudioTrack.getStreamType())
						+ ", channelCount: " + mOutputAudioTrack.getChannelCount());
				if (mPreferredDevice != null) {
					mOutputAudioTrack.setPreferredDevice(mPreferredDevice);
				}

				break;
			}

			if (mOutputAudioTrack != null && mOutputAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
				mOutputAudioTrack.release();
				mOutputAudioTrack = null;
			}
		}

		// This checks bufferSize >= 0, while the loop required > 0, so a track left by the final
		// failed attempt can still start here.
		if (mOutputAudioTrack != null && mOutputAudioTrack.getState() == AudioTrack.STATE_INITIALIZED && bufferSize >= 0) {
			mOutputAudioTrack.play();

			Utils.logAudioManagerVolume(mOutputAudioTrack.getStreamType());

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
				final AudioAttributes audioAttributes = mOutputAudioTrack.getAudioAttributes();
				Log.ifo("[content-type: " + audioAttributes.getContentType() + "]"
						+ " [usage: " + audioAttributes.getUsage() + "]");

				// Before Q, the usage actually granted is never read back, so mUsage keeps the
				// requested value.
				if (audioAttributes.getUsage() != mUsage) {
					Log.wng("Audiotrack initialized with usage: " + audioAttributes.getUsage() + " (requested: " + mUsage + ")");
					mUsage = mOutputAudioTrack.getAudioAttributes().getUsage();
				}
			}

			Log.ifo("Using device: " + DeviceManager.audioDeviceInfoToString(mOutputAudioTrack.getRoutedDevice()));
		} else {
			Log.wng("AudioTrack left uninitialized");
		}
	}


	private static String streamTypeToString(int streamType) {
		switch (streamType) {
		case AudioManager.STREAM_ACCESSIBILITY:
			return "STREAM_ACCESSIBILITY";

		case AudioManager.STREAM_ALARM:
			return "STREAM_ALARM";

		case AudioManager.STREAM_DTMF:
			return "STREAM_DTMF";

		case AudioManager.STREAM_MUSIC:
			return "STREAM_MUSIC";

		case AudioManager.STREAM_NOTIFICATION:
			return "STREAM_NOTIFICATION";

		case AudioManager.STREAM_RING:
			return "STREAM_RING";

		case AudioManager.STREAM_SYSTEM:
			return "STREAM_SYSTEM";

		case AudioManager.STREAM_VOICE_CALL:
			return "STREAM_VOICE_CALL";

		default:
			return "unknown stream type '" + streamType + "'";
		}
	}

	public static int getStreamType() {
		return AudioManager.STREAM_VOICE_CALL;
	}

	/**
	 * Indicates supplied AudioAttributes content type.
	 *
	 * @return the AudioAttributes content type value.
	 */
	public int getContentType() {
		return mContentType;
	}

	/**
	 * @return Current native sample rate of audiotrack.
	 */
	public int getCurrentSampleRate() {
		if (mOutputAudioTrack != null) {
			return mOutputAudioTrack.getSampleRate();
		} else {
			return 0;
		}
	}

	/**
	 * Return the preferred device id that was selected previously.
	 *
	 * @return The preferred device id, if previously set. Else return -1 or android.media.AudioDeviceInfo's getId()
	 */
	public int getDeviceId() {
		if (mOutputAudioTrack != null && mOutputAudioTrack.getPreferredDevice() != null) {
			return mOutputAudioTrack.getPreferredDevice().getId();
		} else {
			return -1;
		}
	}

	/**
	 * @return Requested sample rate of audiotrack.
	 */
	public int getRequestedSampleRate() {
		return mRequestedSampleRate;
	}

	/**
	 * @return The session id of the audio track (audio session id).
	 */
	public int getSessionId() {
		if (mOutputAudioTrack != null) {
			return mOutputAudioTrack.getAudioSessionId();
		} else {
			return -1;
		}
	}

	/**
	 * @return AudioAttributes usage setting.
	 */
	public int getUsage() {
		return mUsage;
	}

	public boolean isRunning() {
		if (mOutputAudioTrack == null) {
			return false;
		}

		return mOutputAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	/**
	 * Stops the java AudioTrack object from playing.
	 *
	 * @param muted True if should pause.
	 */
	public void mute(boolean muted) {
		// Passing false does nothing; playback resumes only through write calling play. Muting
		// before any track exists throws, and that exception is not caught.
		if (muted) {
			Log.ifo("pause audio track and mute");
			try {
				mOutputAudioTrack.pause();
				// The flush drops queued samples so they are not heard when playback resumes.
				mOutputAudioTrack.flush();
			} catch (Exception stopException) {
				Log.err("Failed to mute: " + stopException.getMessage());
			}
		}
	}

	/**
	 * Stops and releases the output audiotrack
	 */
	public void release() {
		if (mOutputAudioTrack == null) {
			return;
		}

		// Only a playing track is stopped; a paused or stopped track goes straight to release.
		if (mOutputAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			mOutputAudioTrack.pause();
			mOutputAudioTrack.flush();
			mOutputAudioTrack.stop();
			Log.ifo("stop audio track");
		}

		mOutputAudioTrack.release();
		mOutputAudioTrack = null;
	}

	/**
	 * Sets the AudioAttributes content type.
	 *
	 * @param contentType Should be one of CONTENT_TYPE_*
	 */
	public void setContentType(int contentType) {
		if (contentType != mContentType) {
			// A change releases the track so the next write rebuilds it with the new attributes.
			release();
		}

		mContentType = contentType;
	}

	/**
	 * Tries to route the AudioTrack to the given device.
	 *
	 * @param deviceId Has to be a valid device id that is available.
	 */
	public void setDeviceId(int deviceId) {
		// An unknown id resolves to null (DeviceManager), which clears the preference.
		final AudioDeviceInfo audioDeviceInfo = DeviceManager.getAudioDeviceInfoByDeviceId(deviceId);
		Log.ifo("setting device id to: " + DeviceManager.audioDeviceInfoToString(audioDeviceInfo));

		// The preference is kept and applied when the track is created again.
		mPreferredDevice = audioDeviceInfo;
		if (mOutputAudioTrack == null) {
			return;
		}
		mOutputAudioTrack.setPreferredDevice(audioDeviceInfo);
		Log.ifo("Using device: " + DeviceManager.audioDeviceInfoToString(mOutputAudioTrack.getRoutedDevice()));
	}

	/**
	 * Set usage in AudioAttributes of the AudioTrack.
	 *
	 * @param usage Should be one of the USAGE_* values of AudioAttributes.
	 */
	public void setUsage(int usage) {
		// The track is released only when usage changes; write later recreates it.
		if (usage != mUsage) {
			release();
		}

		mUsage = usage;
	}

	/**
	 * Write the audio samples into the audiotrack during playing.
	 *
	 * @param nativeAudioSampleData refers to the sound samples ready for write
	 * @param sampleCount is the expected samples <p>1 byte 8bit, 2 bytes 16bit (PCM_16BIT), 4 bytes 32bit (PCM_FLOAT) on single channel</p>
	 * @return The number of samples has been written to the audiotrack or a negative error code
	 */
	public int write(final short[] nativeAudioSampleData, final int sampleCount) {
		// This lazily recreates the track after release, which covers usage or content-type
		// changes.
		if (mOutputAudioTrack == null) {
			initAudioTrack();
		}

		if (mOutputAudioTrack != null && mOutputAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			if (mOutputAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				mOutputAudioTrack.play();
				Log.ifo("start audio track");
			}

			// The count is in shorts, and the return is the number written or a negative
			// AudioTrack error.
			final int result = mOutputAudioTrack.write(nativeAudioSampleData, 0, sampleCount);

			return result;
		} else {
			Log.dbg("Trying to write an uninitialized AudioTrack");
			return -1;
		}
	}
}
