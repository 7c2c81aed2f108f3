/*
 * Decides whether the device meets the app's security requirements, and builds the CallID sent
 * with calls. checkSecurityFeature runs the root checks in checkRoot first, when enabled, and
 * stops at the first check that reports root. When disk-encryption checks are enabled, it then
 * turns the storage encryption status and the lock-screen state into one SecurityStatus code.
 * Every string the root checks match or execute is a numbered entry decoded through decodeEntry,
 * and a check whose entry cannot be decoded is skipped rather than reporting root. The path and
 * package lists come from static RootChecker fields, which are loaded lazily before the mount
 * check.
 */
package com.dormeren.smartms.lib.security;

import app.util.StringUtils;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.IntDef;

import com.dormeren.smartms.lib.crypto.CertificateFingerprintUtil;
import com.dormeren.smartms.lib.crypto.CipheringUtil;
import com.dormeren.smartms.lib.security.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Scanner;

import app.fenvarex.FenvaRex;
import app.fenvarex.RootChecker;

/**
 * Class which proposes APIs for device security protections
 */
@SuppressWarnings("SameReturnValue")
public class SecurityUtil {

	/**
	 * Log tag for the CallID and encryption paths.
	 */
	private static final String CLASS_NAME = "SecurityUtil";

	/**
	 * Log tag for the root checks; each positive check logs a short code (cFB, cFOC, ...) naming
	 * the check that fired.
	 */
	private static final String ROOT_TAG = "RSU";

	/**
	 * To generate the CallID to be used for calls establishment
	 * @param context application's context
	 * @param uuid application's UUID
	 * @param isPremium flag to know whether the user is premium or not
	 * @return the generated CallID
	 */
	public static String generateCallID(Context context , String uuid, boolean isPremium){
		String callId = CertificateFingerprintUtil.generateCallID(context, uuid, isPremium);
		if (callId == null) {
			// No certificate-bound CallID could be made (its digest table is not in this build): a
			// random one, so the SIP and HTTP requests still carry a CallID; the server judges it.
			Logger.warn(CLASS_NAME, "certificate-bound CallID not available, a random CallID is used");
			// A UUID string has 36 characters with four dashes; removing them leaves 32 hex
			// digits, upper-cased with Locale.ROOT so the result does not depend on the device
			// locale.
			callId = java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase(java.util.Locale.ROOT);
		}
		return callId;
	}

	/**
	 * Checks run in a fixed order: a null context returns DEVICE_SECURED without checking
	 * anything, then root, then encryption, then keyguard. Example: root checks find nothing, the
	 * encryption flag is true, the status is ACTIVE_PER_USER and there is no secure lock screen,
	 * so the result is DEVICE_KEYGUARD_UNSECURED.
	 */
	public static int checkSecurityFeature(Context context, boolean isChecksEnabled, boolean isDiskEncryptionCHecksEnabled) {
		if (context == null) {
			Logger.warn(CLASS_NAME, "Security feature checker could not be done since context is null");
			return SecurityStatus.DEVICE_SECURED;
		}
		if (isChecksEnabled) {
			if (checkRoot(context)){
				return SecurityStatus.DEVICE_ROOTED;
			}
		}
		Logger.debug(CLASS_NAME, "Security Disk encryption feature is enabled " + isDiskEncryptionCHecksEnabled);
		//Device Encryption status check
		if (isDiskEncryptionCHecksEnabled) {
			// Only the three active statuses fall through to the keyguard check; each non-active
			// status returns its own code.
			switch (checkDeviceEncryption(context)){
				case DeviceEncryptionStatus.ENCRYPTION_STATUS_UNSUPPORTED:
					return SecurityStatus.DISK_ENCRYPTION_UNSUPPORTED;
				case DeviceEncryptionStatus.ENCRYPTION_STATUS_INACTIVE:
					return SecurityStatus.DISK_ENCRYPTION_DISABLED;
				case DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVATING:
					return SecurityStatus.DISK_ENCRYPTION_ACTIVATING;
				case DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVE:
				case DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY:
				case DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVE_PER_USER:
					break;
				// Any value outside the six constants counts as secured.
				default:
					return SecurityStatus.DEVICE_SECURED;
			}

			// Reached only when encryption is active, so an unsecured keyguard is reported only on
			// an encrypted device.
			boolean isKeyguardEnabled = isKeyguardSecure(context);
			Logger.debug(CLASS_NAME, "isKeyguardSecure = " + isKeyguardEnabled);
			if (isKeyguardEnabled){
				return SecurityStatus.DEVICE_SECURED;
			}
			return SecurityStatus.DEVICE_KEYGUARD_UNSECURED;
		}
		return SecurityStatus.DEVICE_SECURED;
	}

	/**
	 * Runs the root detection checks one after the other and stops at the first one reporting root
	 * @param context application's context
	 * @return true if the device is detected as rooted
	 */
	private static boolean checkRoot(Context context) {
		// First check: entries 4 and 41 are looked up by RootChecker.detectBinary, and a hit on
		// either one counts as root.
		try {
			String binaryName = decodeEntry(4);
			String otherBinaryName = decodeEntry(41);
			if (RootChecker.detectBinary(binaryName) || RootChecker.detectBinary(otherBinaryName)) {
				Logger.debug(ROOT_TAG, "check root return TRUE for : cFB");
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			Logger.error(ROOT_TAG, "Error!", e);
		}

		// Root is reported when the expected file is missing
		try {
			// Here a missing file means root and an existing file passes; the test is inverted
			// compared with the other checks.
			String expectedFilePath = decodeEntry(42);
			if (!new File(expectedFilePath).exists()) {
				Logger.error(ROOT_TAG, expectedFilePath + " not detected!");
				Logger.debug(ROOT_TAG, "check root return TRUE for : cFOC");
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			Logger.error(ROOT_TAG, "Error!", e);
		}

		// Runs the entry-43 command and compares its first output line case-insensitively with
		// entry 44. No output (null) passes, and any Throwable is logged and treated as a pass.
		// The process is destroyed in finally whichever way the block ends.
		Process seLinuxProcess = null;
		try {
			String seLinuxCommand = decodeEntry(43);
			seLinuxProcess = Runtime.getRuntime().exec(seLinuxCommand);
			InputStream inputStream = seLinuxProcess.getInputStream();
			String seLinuxStatus = new BufferedReader(new InputStreamReader(inputStream)).readLine();
			String enforcingStatus = decodeEntry(44);
			if (seLinuxStatus != null && !seLinuxStatus.equalsIgnoreCase(enforcingStatus)) {
				Logger.error(ROOT_TAG, "SELinux is " + seLinuxStatus + " : not enforcing!");
				Logger.debug(ROOT_TAG, "check root return TRUE for : cFSELE");
				return true;
			}
		} catch (Throwable e) {
			Logger.error(ROOT_TAG, "Error!", e);
		} finally {
			if (seLinuxProcess != null) {
				seLinuxProcess.destroy();
			}
		}

		// Property check: maps each property name to the value treated as dangerous (entry 1 to
		// "1", entry 2 to "0"). If either name fails to decode, the whole check is skipped.
		boolean dangerousPropFound = false;
		String enabledPropName = null;
		String disabledPropName = null;
		boolean propNamesDecoded = true;
		try {
			enabledPropName = decodeEntry(1);
			disabledPropName = decodeEntry(2);
		} catch (UnsupportedEncodingException e) {
			Logger.error(ROOT_TAG, "Error!", e);
			propNamesDecoded = false;
		}
		if (propNamesDecoded) {
			HashMap<String, String> dangerousProps = new HashMap<>();
			dangerousProps.put(enabledPropName, "1");
			dangerousProps.put(disabledPropName, "0");
			// Starts as an empty array, so an IOException or empty output (NoSuchElementException)
			// leaves nothing to scan; a NullPointerException sets it to null, and the scan is
			// skipped.
			String[] propLines = new String[0];
			Process propProcess = null;
			try {
				String propCommand = decodeEntry(3);
				propProcess = Runtime.getRuntime().exec(propCommand);
				InputStream inputStream = propProcess.getInputStream();
				// The "\\A" delimiter makes the whole stream one token, so next() returns the full
				// output, which is then split into lines; next() throws when there is no output at
				// all.
				propLines = new Scanner(inputStream).useDelimiter("\\A").next().split("\n");
			} catch (IOException | NoSuchElementException e) {
				Logger.error(ROOT_TAG, "Error!", e);
			} catch (NullPointerException e) {
				Logger.error(ROOT_TAG, "Error!", e);
				propLines = null;
			} finally {
				if (propProcess != null) {
					propProcess.destroy();
				}
			}
			if (propLines != null) {
				// A line matches when it contains a name anywhere and the bracketed value, e.g. a
				// line holding the entry-1 name and "[1]". The scan continues after a match, so
				// every match is logged.
				for (String line : propLines) {
					for (String propName : dangerousProps.keySet()) {
						if (line.contains(propName)) {
							String badValue = "[" + dangerousProps.get(propName) + "]";
							if (line.contains(badValue)) {
								Logger.error(ROOT_TAG, propName + " = " + badValue + " detected!");
								dangerousPropFound = true;
							}
						}
					}
				}
			}
		}
		if (dangerousPropFound) {
			Logger.debug(ROOT_TAG, "check root return TRUE for : cFDP");
			return true;
		}

		// Loads RootChecker's strings when either field is still null; if writablePaths stays null
		// afterwards, the mount check is skipped with a warning.
		if (RootChecker.primaryManagerApp == null || RootChecker.writablePaths == null) {
			RootChecker.loadStrings();
		}
		if (RootChecker.writablePaths == null) {
			RootChecker.loadStrings();
		}
		boolean rwPathFound = false;
		if (RootChecker.writablePaths == null) {
			Logger.warn(ROOT_TAG, "pathsThatShouldNotBeWritable is null !");
		} else {
			String[] mountLines = new String[0];
			InputStream mountStream;
			Process mountProcess = null;
			try {
				// decodeEntry throws UnsupportedEncodingException, a subclass of IOException, so a
				// decode failure here also ends in the catch below with a null stream.
				String mountCommand = decodeEntry(18);
				mountProcess = Runtime.getRuntime().exec(mountCommand);
				mountStream = mountProcess.getInputStream();
			} catch (IOException e) {
				Logger.error(ROOT_TAG, "cannot open stream for mount!", e);
				mountStream = null;
			}
			if (mountStream == null) {
				mountLines = null;
			} else {
				try {
					// The mount output is read whole the same way as the property output; the
					// process is destroyed once it has been read.
					mountLines = new Scanner(mountStream).useDelimiter("\\A").next().split("\n");
				} catch (NoSuchElementException e) {
					Logger.error(ROOT_TAG, "Error!", e);
				} finally {
					if (mountProcess != null) {
						mountProcess.destroy();
					}
				}
			}
			if (mountLines != null) {
				mountLoop:
				for (String line : mountLines) {
					if (line == null || line.isEmpty()) {
						Logger.error(ROOT_TAG, "empty line !!");
						continue;
					}
					// Fields come from splitting on single spaces; at least six are needed.
					// Example: "a b /x c d (ro,seclabel)" gives mount point "/x" and options
					// "(ro,seclabel)", which lose their parentheses and become "ro" and
					// "seclabel".
					String[] lineParts = line.split(" ");
					if (lineParts.length < 6) {
						Logger.error(ROOT_TAG, "Error formatting mount line: ".concat(line));
						continue;
					}
					String mountPoint = lineParts[2];
					String mountOptions = lineParts[5];
					if (mountPoint == null || mountPoint.isEmpty() || mountOptions == null || mountOptions.isEmpty()) {
						Logger.error(ROOT_TAG, "empty mountPoint or mountOptions");
						continue;
					}
					for (String path : RootChecker.writablePaths) {
						// Mount points are compared case-insensitively with each path that should
						// not be writable; an option equal to entry 19 marks the path, and the
						// inner break leaves only the option loop.
						if (mountPoint.equalsIgnoreCase(path)) {
							mountOptions = mountOptions.replace("(", "").replace(")", "");
							for (String option : mountOptions.split(",")) {
								String rwOption;
								try {
									rwOption = decodeEntry(19);
								} catch (UnsupportedEncodingException e) {
									Logger.error(ROOT_TAG, "Error!", e);
									rwPathFound = false;
									// If entry 19 fails to decode, the whole mount scan ends and
									// rwPathFound is cleared, so an earlier match is dropped too.
									break mountLoop;
								}
								if (option != null && option.equalsIgnoreCase(rwOption)) {
									Logger.error(ROOT_TAG, path + " path is mounted with rw permissions! " + line);
									rwPathFound = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		if (rwPathFound) {
			Logger.debug(ROOT_TAG, "check root return TRUE for : cFRWP");
			return true;
		}
		// Two RootChecker path checks run over the manager-app lists loaded above; a hit on either
		// list counts as root.
		if (RootChecker.checkPaths(0, RootChecker.rootManagerApps)) {
			Logger.debug(ROOT_TAG, "check root return TRUE for : cFWP");
			return true;
		}
		if (RootChecker.checkPaths(1, RootChecker.primaryManagerApp)) {
			Logger.debug(ROOT_TAG, "check root return TRUE for : cFRP");
			return true;
		}

		String brand = Build.BRAND;
		String device = Build.DEVICE;
		String fingerprint = Build.FINGERPRINT;
		String hardware = Build.HARDWARE;
		String tags = Build.TAGS;
		// Markers that fail to decode are null and never match. Marker 11 is tested against brand,
		// device and fingerprint, and marker 15 against both fingerprint and hardware.
		String buildMarker = decodeEntryOrNull(11);
		String fingerprintMarker = decodeEntryOrNull(12);
		String tagsMarker = decodeEntryOrNull(13);
		String fingerprintHardwareMarker = decodeEntryOrNull(15);
		String hardwareMarker = decodeEntryOrNull(14);
		String extraHardwareMarker = decodeEntryOrNull(16);
		boolean brandRooted = brand != null && buildMarker != null && brand.contains(buildMarker);
		boolean deviceRooted = device != null && buildMarker != null && device.contains(buildMarker);
		boolean fingerprintRooted = fingerprint != null
				&& (buildMarker != null && fingerprint.contains(buildMarker)
				|| fingerprintMarker != null && fingerprint.contains(fingerprintMarker)
				|| fingerprintHardwareMarker != null && fingerprint.contains(fingerprintHardwareMarker)
				|| tagsMarker != null && fingerprint.contains(tagsMarker));
		boolean hardwareRooted = hardware != null
				&& (hardwareMarker != null && hardware.contains(hardwareMarker)
				|| extraHardwareMarker != null && hardware.contains(extraHardwareMarker)
				|| fingerprintHardwareMarker != null && hardware.contains(fingerprintHardwareMarker));
		boolean tagsRooted = tags != null && tagsMarker != null && tags.contains(tagsMarker);
		Logger.debug(ROOT_TAG, "baR = " + brandRooted);
		Logger.debug(ROOT_TAG, "dR = " + deviceRooted);
		Logger.debug(ROOT_TAG, "fPR = " + fingerprintRooted);
		Logger.debug(ROOT_TAG, "hR = " + hardwareRooted);
		Logger.debug(ROOT_TAG, "tR = " + tagsRooted);
		// Any single field match counts as root; the five flags are logged first so each one can
		// be traced.
		if (brandRooted || deviceRooted || fingerprintRooted || hardwareRooted || tagsRooted) {
			Logger.debug(ROOT_TAG, "check root return TRUE for : dTK");
			return true;
		}

		// Usage-stats check: runs only when the usage-stats app op is allowed for this app, and
		// otherwise just logs a warning.
		boolean daemonProcessDetected = false;
		AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		if (appOpsManager == null) {
			Logger.warn(ROOT_TAG, " appOpsManager is null");
		} else if (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
			long currentTimeMillis = System.currentTimeMillis();
			UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			if (usageStatsManager != null) {
				// Queries the daily interval over the last 10,000 ms (ten seconds), so only
				// packages with usage stats in that window are seen.
				for (UsageStats stats : usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
						currentTimeMillis - 10000L, currentTimeMillis)) {
					Logger.debug(ROOT_TAG, "PackageName = " + stats.getPackageName());
					String packageName = stats.getPackageName();
					if (StringUtils.isNullOrEmpty(packageName)) {
						continue;
					}
					String firstDaemonName;
					String secondDaemonName;
					String thirdDaemonName;
					try {
						// Entries 45 to 47 are decoded for each package; a decode failure ends the
						// loop without a detection.
						firstDaemonName = decodeEntry(45);
						secondDaemonName = decodeEntry(46);
						thirdDaemonName = decodeEntry(47);
					} catch (UnsupportedEncodingException e) {
						Logger.error(ROOT_TAG, "Error!", e);
						break;
					}
					// Substring match: a package name containing any non-empty entry counts as
					// detected, and the loop stops at the first one.
					if (!StringUtils.isNullOrEmpty(firstDaemonName) && packageName.contains(firstDaemonName)
							|| !StringUtils.isNullOrEmpty(secondDaemonName) && packageName.contains(secondDaemonName)
							|| !StringUtils.isNullOrEmpty(thirdDaemonName) && packageName.contains(thirdDaemonName)) {
						Logger.warn(ROOT_TAG, "DaemonProcess is detected :  " + packageName);
						daemonProcessDetected = true;
						break;
					}
				}
			}
		} else {
			Logger.warn(ROOT_TAG, " PACKAGE_USAGE_STATS Permission not allowed");
		}
		if (daemonProcessDetected) {
			Logger.debug(ROOT_TAG, "check root return TRUE for : cRP");
			return true;
		}

		boolean suExists;
		Process process = null;
		try {
			// Runs entry 17 with the entry-4 name as its argument; any output line counts as
			// found, and any exception counts as not found.
			String[] command = new String[2];
			String suName = decodeEntry(4);
			command[0] = decodeEntry(17);
			command[1] = suName;
			process = Runtime.getRuntime().exec(command);
			InputStream inputStream = process.getInputStream();
			suExists = new BufferedReader(new InputStreamReader(inputStream)).readLine() != null;
			if (suExists) {
				Logger.error(ROOT_TAG, "checkSuExists: Su exists !!!");
			}
		} catch (Exception e) {
			suExists = false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		if (suExists) {
			Logger.debug(ROOT_TAG, "check root return TRUE for : cSUE");
			return true;
		}

		boolean suSucceeded;
		Process suProcess = null;
		try {
			String suName = decodeEntry(4);
			// Starts the entry-4 program directly; exec throws when it cannot be started, and that
			// counts as not found.
			suProcess = Runtime.getRuntime().exec(new String[]{suName});
			suSucceeded = suProcess.getOutputStream() != null;
			if (suSucceeded) {
				Logger.error(ROOT_TAG, "runSuCommand: Su isSuSucceed !!!");
			}
		} catch (Exception e) {
			suSucceeded = false;
		} finally {
			if (suProcess != null) {
				suProcess.destroy();
			}
		}
		if (suSucceeded) {
			Logger.debug(ROOT_TAG, "check root return TRUE for : cSEC");
			return true;
		}

		boolean nativeRootDetected;
		if (!NativeRootShellUtil.nativeLibraryLoaded) {
			Logger.error(ROOT_TAG, "We could not load the native library to test for root");
			nativeRootDetected = false;
		} else {
			// Appends "su" to each RootChecker.binaryPaths prefix, e.g. "/a/b/" becomes "/a/b/su",
			// and hands the array to the native checker; a positive return counts as root.
			int length = RootChecker.binaryPaths.length;
			String[] suBinaryPaths = new String[length];
			for (int i = 0; i < length; i++) {
				suBinaryPaths[i] = RootChecker.binaryPaths[i] + "su";
			}
			NativeRootShellUtil util = new NativeRootShellUtil();
			try {
				util.setLogDebugMessages(false);
				nativeRootDetected = util.checkForRoot(suBinaryPaths) > 0;
			} catch (UnsatisfiedLinkError e) {
				nativeRootDetected = false;
			}
		}
		if (nativeRootDetected) {
			Logger.debug(ROOT_TAG, "check root return TRUE for : cFRN");
			return true;
		}

		// All three package lists are checked before deciding, so the final log shows every
		// result.
		boolean rootManagementAppFound = RootChecker.detectRootManagers(context, RootChecker.knownRootApps);
		boolean dangerousAppFound = RootChecker.detectRootManagers(context, RootChecker.knownDangerousApps);
		boolean rootCloakingAppFound;
		// When the cloaking list has no match, the result is true only if the native
		// setLogDebugMessages call throws UnsatisfiedLinkError.
		if (!RootChecker.detectRootManagers(context, RootChecker.rootCloakingPackages)) {
			if (NativeRootShellUtil.nativeLibraryLoaded) {
				NativeRootShellUtil util = new NativeRootShellUtil();
				try {
					util.setLogDebugMessages(false);
					rootCloakingAppFound = false;
				} catch (UnsatisfiedLinkError e) {
					rootCloakingAppFound = true;
				}
			} else {
				rootCloakingAppFound = false;
			}
		} else {
			rootCloakingAppFound = true;
		}
		// Only reached when every earlier check passed, so false here means the device passed all
		// checks.
		if (!rootManagementAppFound && !dangerousAppFound && !rootCloakingAppFound) {
			Logger.debug(ROOT_TAG, "check root return FALSE !");
			return false;
		}
		Logger.debug(ROOT_TAG, "check root return true for : cRA => cRMA = " + rootManagementAppFound
				+ " - cPDA = " + dangerousAppFound + " - cRCA = " + rootCloakingAppFound);
		return true;
	}

	private static String decodeEntry(int index) throws UnsupportedEncodingException {
		// The table entry is cast to byte[][] before CipheringUtil.decode; an entry of any other
		// type throws ClassCastException, which most callers do not catch.
		String value = CipheringUtil.decode((byte[][]) FenvaRex.entries.get(index));
		// An entry that decodes to nothing (decode gives null for a missing or empty entry) is a
		// decode failure too, so each caller skips just the check that needs it.
		if (value == null) {
			throw new UnsupportedEncodingException("entry " + index + " not decoded");
		}
		return value;
	}

	/**
	 * Variant for the Build marker checks: it logs the failure and returns null, which only
	 * disables that marker's comparison.
	 */
	private static String decodeEntryOrNull(int index) {
		try {
			return decodeEntry(index);
		} catch (UnsupportedEncodingException e) {
			Logger.error(ROOT_TAG, "Error!", e);
			return null;
		}
	}

	private static boolean isKeyguardSecure(Context context) {
		// A missing KeyguardManager counts as not secure, which leads to
		// DEVICE_KEYGUARD_UNSECURED.
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager != null && keyguardManager.isDeviceSecure();
	}

	/**
	 * Maps platform encryption constants to this class's own numbering, which differs. Example:
	 * the platform's ENCRYPTION_STATUS_INACTIVE (1) becomes ENCRYPTION_STATUS_INACTIVE (3), so
	 * platform values must not be passed through unmapped.
	 */
	private static int checkDeviceEncryption(Context context) {
		if (context == null) {
			Logger.warn(CLASS_NAME, "Device encryption check could not be done since context is null");
			// A null context is reported as active, so it never produces an encryption failure.
			return DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVE;
		}
		int deviceEncryptionStatus = getDeviceEncryptionStatus(context);
		Logger.debug(CLASS_NAME, "DeviceEncryptionStatus = " + deviceEncryptionStatus);
		switch (deviceEncryptionStatus){
			case DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED:
				Logger.debug(CLASS_NAME, "DeviceEncryptionStatus ==>> ENCRYPTION_STATUS_UNSUPPORTED");
				return DeviceEncryptionStatus.ENCRYPTION_STATUS_UNSUPPORTED ;
			case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING:
				Logger.debug(CLASS_NAME, "DeviceEncryptionStatus ==>> ENCRYPTION_STATUS_ACTIVATING");
				return DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVATING ;
			case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE:
				Logger.debug(CLASS_NAME, "DeviceEncryptionStatus ==>> ENCRYPTION_STATUS_ACTIVE");
				return DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVE;
			case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY:
				Logger.debug(CLASS_NAME, "DeviceEncryptionStatus ==>> ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY");
				return DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY;
			case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER:
				Logger.debug(CLASS_NAME, "DeviceEncryptionStatus ==>> ENCRYPTION_STATUS_ACTIVE_PER_USER");
				return DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVE_PER_USER;
			case DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE:
				Logger.debug(CLASS_NAME, "DeviceEncryptionStatus ==>> ENCRYPTION_STATUS_INACTIVE");
				return  DeviceEncryptionStatus.ENCRYPTION_STATUS_INACTIVE;
		}

		// An unrecognized platform status counts as active, so the caller goes on to the keyguard
		// check.
		return DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVE ;
	}

	private static int getDeviceEncryptionStatus(Context context) {
		DevicePolicyManager devicePolicyManager;
		devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// A missing DevicePolicyManager is reported as unsupported, which the caller returns as
		// DISK_ENCRYPTION_UNSUPPORTED.
		return devicePolicyManager != null ? devicePolicyManager.getStorageEncryptionStatus() : DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
	}

	/**
	 * Constants describing the status of the device security
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({SecurityStatus.DEVICE_ROOTED, SecurityStatus.DISK_ENCRYPTION_DISABLED,SecurityStatus.DISK_ENCRYPTION_ACTIVATING ,
			SecurityStatus.DISK_ENCRYPTION_UNSUPPORTED, SecurityStatus.DEVICE_KEYGUARD_UNSECURED, SecurityStatus.DEVICE_SECURED})
	public @interface SecurityStatus {
		// Codes returned by checkSecurityFeature; DEVICE_SECURED (5) is the only passing value.
		// Source retention keeps the annotation for lint checks only.
		int DEVICE_ROOTED = 1;
		int DISK_ENCRYPTION_DISABLED = 2;
		int DISK_ENCRYPTION_UNSUPPORTED = 3;
		int DEVICE_KEYGUARD_UNSECURED = 4;
		int DEVICE_SECURED = 5;
		int DISK_ENCRYPTION_ACTIVATING = 6;

	}

	/**
	 * Constants describing the status of the device encryption
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({DeviceEncryptionStatus.ENCRYPTION_STATUS_INACTIVE, DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVE,
			DeviceEncryptionStatus.ENCRYPTION_STATUS_UNSUPPORTED, DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVE_PER_USER,
			DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY, DeviceEncryptionStatus.ENCRYPTION_STATUS_ACTIVATING})
	public @interface DeviceEncryptionStatus {
		// Internal numbering, 1 to 6, used between checkDeviceEncryption and checkSecurityFeature;
		// it is separate from the platform's values.
		int ENCRYPTION_STATUS_UNSUPPORTED = 1;
		int ENCRYPTION_STATUS_ACTIVATING = 2;
		int ENCRYPTION_STATUS_INACTIVE = 3;
		int ENCRYPTION_STATUS_ACTIVE = 4;
		int ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY = 5;
		int ENCRYPTION_STATUS_ACTIVE_PER_USER = 6;

	}


}
