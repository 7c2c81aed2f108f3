/*
 * Keeps a snapshot of the audio devices the platform AudioManager reports, plus two indexes into
 * that array: one keyed by device id and one keyed by device type. init rebuilds the snapshot and
 * both indexes, and the lookups and getAudioDevices read them. All of these methods are
 * synchronized on the class, so a lookup never sees a half-rebuilt index. audioDeviceInfoToString
 * turns a device into a short log label.
 */
package com.dormeren.smartms.voip.audio;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.util.SparseIntArray;

import com.dormeren.smartms.voip.Configuration;
import com.dormeren.smartms.voip.Log;

public class DeviceManager {

	private DeviceManager() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Maps a device id to its position in mDeviceInfos, so it is only valid for the array it was
	 * built from.
	 */
	private static final SparseIntArray mDeviceIdToIndex = new SparseIntArray();
	/**
	 * Maps a device type to a position. When several devices share a type, the later one wins: if
	 * devices at index 1 and 3 are both USB devices, the type maps to 3.
	 */
	private static final SparseIntArray mDeviceTypeToIndex = new SparseIntArray();

	private static AudioDeviceInfo mDeviceInfos[] = null;

	public static String audioDeviceInfoToString(final AudioDeviceInfo audioDeviceInfo) {
		if (audioDeviceInfo == null) {
			return "null";
		}

		// Example label: a device that is both source and sink gives "[in][out] <product name>
		// usb_device (id: 12)".
		return (((audioDeviceInfo.isSource() ? "[in]" : "") + (audioDeviceInfo.isSink() ? "[out]" : "")) + " "
				+ audioDeviceInfo.getProductName() + " " + getAudioDeviceInfoName(audioDeviceInfo)
				+ " (id: " + audioDeviceInfo.getId() + ")");
	}

	/**
	 * An unknown id, or any id looked up before init has filled the array, returns null.
	 */
	public static synchronized AudioDeviceInfo getAudioDeviceInfoByDeviceId(final int id) {
		final int index = mDeviceIdToIndex.get(id, -1);
		return (index < 0 ? null : mDeviceInfos[index]);
	}

	/**
	 * An unknown type also returns null.
	 */
	public static synchronized AudioDeviceInfo getAudioDeviceInfoByType(final int type) {
		final int index = mDeviceTypeToIndex.get(type, -1);
		return (index < 0 ? null : mDeviceInfos[index]);
	}

	private static String getAudioDeviceInfoName(AudioDeviceInfo deviceInfo) {
		switch (deviceInfo.getType()) {
		case AudioDeviceInfo.TYPE_AUX_LINE:
			return "aux_line";

		case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
			return "bt_a2dp";

		case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
			return "bt_sco";

		case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
			return "earpiece";

		case AudioDeviceInfo.TYPE_BUILTIN_MIC:
			return "mic";

		case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
			return "speaker";

		case AudioDeviceInfo.TYPE_DOCK:
			return "dock";

		case AudioDeviceInfo.TYPE_FM:
			return "fm_transmitter";

		case AudioDeviceInfo.TYPE_FM_TUNER:
			return "fm_tuner";

		case AudioDeviceInfo.TYPE_HDMI:
			return "hdmi";

		case AudioDeviceInfo.TYPE_HDMI_ARC:
			return "hdmi_arc";

		case AudioDeviceInfo.TYPE_IP:
			return "ip";

		case AudioDeviceInfo.TYPE_LINE_ANALOG:
			return "line_analog";

		case AudioDeviceInfo.TYPE_LINE_DIGITAL:
			return "line_digital";

		case AudioDeviceInfo.TYPE_TELEPHONY:
			return "telephony";

		case AudioDeviceInfo.TYPE_TV_TUNER:
			return "tv_tuner";

		case AudioDeviceInfo.TYPE_USB_ACCESSORY:
			return "usb_accessory";

		case AudioDeviceInfo.TYPE_USB_DEVICE:
			return "usb_device";

		case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
			return "headphone";

		case AudioDeviceInfo.TYPE_WIRED_HEADSET:
			return "headset";

		}

		// Types not listed above are shown as their decimal value.
		return Integer.toString(deviceInfo.getType());
	}

	public static synchronized AudioDeviceInfo[] getAudioDevices() {
		// A null or empty array triggers a fresh read of the devices before the copy is returned.
		if (mDeviceInfos == null || mDeviceInfos.length == 0) {
			init(false);
		}

		return mDeviceInfos.clone();
	}

	public static synchronized void init(final boolean printDevices) {
		final AudioManager audioManager = Configuration.getAudioManager();

		if (audioManager == null) {
			// Without an AudioManager, the earlier snapshot and indexes are left untouched.
			return;
		}

		// Both indexes are cleared first so that ids of devices no longer present cannot point
		// into the new array.
		mDeviceIdToIndex.clear();
		mDeviceTypeToIndex.clear();

		mDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
		for (int i = 0; i < mDeviceInfos.length; ++i) {
			if (printDevices) {
				Log.ifo("audio device: " + audioDeviceInfoToString(mDeviceInfos[i]));
			}

			mDeviceIdToIndex.put(mDeviceInfos[i].getId(), i);
			mDeviceTypeToIndex.put(mDeviceInfos[i].getType(), i);
		}
	}
}
