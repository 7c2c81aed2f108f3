/*
 * Static helpers around the platform AudioManager obtained from Configuration. init refreshes the
 * device cache with logging, stores the output sample rate and frames per buffer as the oboe
 * defaults, and logs whether low latency and pro audio are supported. logAudioManagerState and
 * logAudioManagerVolume only run when level 3 logging is on. They stamp each line with the
 * caller's file, line and method instead of their own.
 */
package com.dormeren.smartms.voip.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import com.dormeren.smartms.voip.Configuration;
import com.dormeren.smartms.voip.Log;

public class Utils {

	private static final String FAILED_TO_GET_AUDIO_MANAGER = "Failed to get audio manager";

	private Utils() {
		throw new IllegalStateException("Utility class");
	}

	private static String getAudioModeName(int audioMode) {
		switch (audioMode) {
		case AudioManager.MODE_INVALID:
			return "MODE_INVALID";

		case AudioManager.MODE_CURRENT:
			return "MODE_CURRENT";

		case AudioManager.MODE_NORMAL:
			return "MODE_NORMAL";

		case AudioManager.MODE_RINGTONE:
			return "MODE_RINGTONE";

		case AudioManager.MODE_IN_CALL:
			return "MODE_IN_CALL";

		case AudioManager.MODE_IN_COMMUNICATION:
			return "MODE_IN_COMMUNICATION";
		}

		// Values outside the listed modes fall back to this label.
		return "mode unknown";
	}

	/**
	 * Initializes the audio system.
	 * <p>Calls {@link DeviceManager#init(boolean)}.</p>
	 * <p>Sets the default sample rate and frames per burst for oboe.</p>
	 */
	public static void init() {
		DeviceManager.init(true);

		final AudioManager audioManager = Configuration.getAudioManager();
		if (audioManager == null) {
			Log.wng(FAILED_TO_GET_AUDIO_MANAGER);
			return;
		}

		try {
			// getProperty may return null or a non-numeric string; Integer.parseInt throws
			// NumberFormatException for both, and Configuration is then not updated.
			Configuration.setAudioOboeDefaultSampleRate(Integer.parseInt(
					audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
			));
		} catch (NumberFormatException exception) {
			Log.wng("Failed to set oboe default sample rate: " + exception.getMessage());
		}

		try {
			Configuration.setAudioOboeDefaultFramesPerBurst(Integer.parseInt(
					audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)
			));
		} catch (NumberFormatException exception) {
			Log.wng("Failed to set oboe default sample rate: " + exception.getMessage());
		}

		final Context context = Configuration.getApplicationContext();
		// Without a context only the feature log is skipped, because the oboe defaults are already
		// stored.
		if (context == null) {
			return;
		}

		final PackageManager packageManager = context.getPackageManager();
		Log.ifo("Capture: low latency: '" + packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY)
				+ "' / pro feature: '" + packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO)
				+ "'");
	}

	public static void logAudioManagerState() {
		// Returning here skips every AudioManager query when level 3 is filtered out.
		if (!Log.shouldLog(3)) {
			return;
		}

		final AudioManager audioManager = Configuration.getAudioManager();

		if (audioManager == null) {
			Log.err(FAILED_TO_GET_AUDIO_MANAGER);
			return;
		}

		// On Android, frame 0 is the VM's trace call, 1 is Thread.getStackTrace and 2 is this
		// method, so frame 3 is the caller the log line is attributed to.
		final StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];

		String message = "Audio mode is currently: '" + getAudioModeName(audioManager.getMode()) + "'";

		// From Android S the selected communication device is reported; older releases only expose
		// the speakerphone and SCO flags.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			message = message + DeviceManager.audioDeviceInfoToString(audioManager.getCommunicationDevice());
		} else {
			message = message
					+ " [spkr: " + (audioManager.isSpeakerphoneOn() ? "on]" : "off]")
					+ " [bluetooth: " + (audioManager.isBluetoothScoOn() ? "on]" : "off]");
		}

		// the voice enhancement setting may not exist on the device
		try {
			// Any exception, including one from a null application context, drops just this part
			// of the message.
			message = message + " [Fraunhofer upHear (cc_audio_vqe_enabled): "
					+ Settings.Global.getInt(
							Configuration.getApplicationContext().getContentResolver(),
							"cc_audio_vqe_enabled"
					) + "]";
		} catch (Exception ignoreException) {
		}

		Log.printLog(3,
				stackTraceElement.getFileName(),
				stackTraceElement.getLineNumber(),
				stackTraceElement.getClassName() + "::" + stackTraceElement.getMethodName(),
				message
		);
	}

	public static void logAudioManagerVolume(int streamId) {
		if (!Log.shouldLog(3)) {
			return;
		}

		final AudioManager audioManager = Configuration.getAudioManager();

		if (audioManager == null) {
			Log.err(FAILED_TO_GET_AUDIO_MANAGER);
			return;
		}

		final StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];

		final int maxVolume = audioManager.getStreamMaxVolume(streamId);
		// Logged as current over max, for example "Current volume: 5/7".
		final int currentVolume = audioManager.getStreamVolume(streamId);

		Log.printLog(3,
				stackTraceElement.getFileName(),
				stackTraceElement.getLineNumber(),
				stackTraceElement.getClassName() + "::" + stackTraceElement.getMethodName(),
				"Current volume: " + currentVolume + "/" + maxVolume
		);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			// The device cache is re-read here so the list includes devices attached since the
			// last refresh. Each device then gets its own log line under the same caller frame.
			DeviceManager.init(false);

			// getAudioDevices returns a copy, so a concurrent init cannot change the array while
			// it is iterated.
			final AudioDeviceInfo devices[] = DeviceManager.getAudioDevices();

			for (int i = 0; i < devices.length; ++i) {
				Log.printLog(3,
						stackTraceElement.getFileName(),
						stackTraceElement.getLineNumber(),
						stackTraceElement.getClassName() + "::" + stackTraceElement.getMethodName(),
						DeviceManager.audioDeviceInfoToString(devices[i])
				);
			}
		}
	}
}
