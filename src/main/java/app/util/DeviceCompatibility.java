/*
 * Static checks on the running device that drive device-specific behaviour. They read the build
 * manufacturer, model and device strings, system features, the SIM state and an account network
 * capability. Most checks compare build fields case-insensitively against fixed names. A few use
 * substring matches on the model, so model strings with extra suffixes also match. Some checks
 * build on others: the standard-device check includes the wider TE590 family and two single-model
 * checks, and the proximity check delegates to the model exclusion check. The class holds no
 * state, so its methods can be called in any order.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public abstract class DeviceCompatibility {

	public static boolean hasCamera(final Context context) {
		// FEATURE_CAMERA_ANY is true for a front, back or external camera, not only a rear one;
		// the result is logged on every call.
		boolean hasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);

		STWLoggerHelper.LOGGER.d(new Pair<String, String>("CompatibilityUtil", "hasCamera"), "Feature camera ", "has camera  " + hasCamera);
		return hasCamera;
	}

	public static boolean isBullittS60() {
		return Build.MANUFACTURER.equalsIgnoreCase("BULLITTGROUPLIMITED") && Build.MODEL.equalsIgnoreCase("S60");
	}

	public static boolean isBullittS48c() {
		return Build.MANUFACTURER.equalsIgnoreCase("BullittGroupLimited") && Build.MODEL.equalsIgnoreCase("S48c");
	}

	public static boolean isCrosscallRugged() {
		return Build.MANUFACTURER.equalsIgnoreCase("CROSSCALL") &&
				(Build.MODEL.equalsIgnoreCase("TREKKER-X3") || Build.MODEL.equalsIgnoreCase("ACTION-X3")
						|| Build.MODEL.equalsIgnoreCase("Trekker-X4") || Build.MODEL.equalsIgnoreCase("Core-X3"));
	}

	public static boolean isHyteraPNC550() {
		return Build.MANUFACTURER.equalsIgnoreCase("Hytera") && Build.MODEL.equalsIgnoreCase("PNC550");
	}

	public static boolean isToronto() {
		// Unlike most checks here, this is an exact, case-sensitive match on the model alone.
		return Build.MODEL.equals("toronto_sd7");
	}

	public static boolean isSamsungFlagged() {
		// The first model must match exactly, so a suffixed variant of it fails here. The other
		// three are substring matches, so a model that extends one of them with a region suffix
		// still matches.
		return (Build.MODEL.equalsIgnoreCase("SM-G715") || Build.MODEL.contains("SM-G398") || Build.MODEL.contains("SM-G889") || Build.MODEL.contains("SM-G736B"));
	}

	public static boolean isRestrictedSamsungNetwork(Context context) {
		// Only capability values 2 and 3 count; any other value, such as 0, gives false even on
		// the matching model.
		int capability = STWAccountManager.getInstance().getRestrictedNetworkCapability(context);
		boolean _04G = capability == 2;
		boolean _34G = capability == 3;

		return Build.MODEL.contains("SM-G736B") && (_04G || _34G);
	}

	/**
	 * @return true if telephony is available and the SIM is ready
	 */
	public static boolean hasActiveSimTelephony(final Context context) {
		final TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		// A missing telephony service is treated as an unknown SIM state, which is never ready.
		final int simState = (telephonyManager != null) ? telephonyManager.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
		final boolean isSimStateReady = (simState == TelephonyManager.SIM_STATE_READY);
		final boolean gsm = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM);
		final boolean cdma = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);

		// Traced cases: GSM only with no SIM ready gives false; CDMA only gives true whatever the
		// SIM state, through the last clause; GSM and CDMA together need a ready SIM.
		return (gsm && isSimStateReady) || (cdma && isSimStateReady) || (cdma && !gsm);
	}

	/**
	 * @return true if the current device is a TELO TE590 or one of the devices of {@link #isTeloTe390Family()}
	 */
	public static boolean isTeloTe590Family() {
		// Repeats every clause of the TE390 family check plus one more pair, so a device added to
		// that family must be added here too; each clause needs both manufacturer and model to
		// match.
		return (Build.MANUFACTURER.equalsIgnoreCase("alps") && Build.MODEL.equalsIgnoreCase("TELO_TE590"))
				|| (Build.MANUFACTURER.equalsIgnoreCase("TELO_TE390") && Build.MODEL.equalsIgnoreCase("TELO_TE390"))
				|| (Build.MANUFACTURER.equalsIgnoreCase("TELO_TE390_G") && Build.MODEL.equalsIgnoreCase("TELO_TE390_G"))
				|| (Build.MANUFACTURER.equalsIgnoreCase("TOKIE") && Build.MODEL.equalsIgnoreCase("TELO_M5"))
				|| (Build.MANUFACTURER.equalsIgnoreCase("NT-510") && Build.MODEL.equalsIgnoreCase("NT-510"));
	}

	/**
	 * @return true if the current device is one of the TELO TE390, TELO M5 or NT-510 devices
	 */
	public static boolean isTeloTe390Family() {
		return (Build.MANUFACTURER.equalsIgnoreCase("TELO_TE390") && Build.MODEL.equalsIgnoreCase("TELO_TE390"))
				|| (Build.MANUFACTURER.equalsIgnoreCase("TELO_TE390_G") && Build.MODEL.equalsIgnoreCase("TELO_TE390_G"))
				|| (Build.MANUFACTURER.equalsIgnoreCase("TOKIE") && Build.MODEL.equalsIgnoreCase("TELO_M5"))
				|| (Build.MANUFACTURER.equalsIgnoreCase("NT-510") && Build.MODEL.equalsIgnoreCase("NT-510"));
	}

	public static boolean isSupportedModel() {
		// The condition is negated, so the method returns true when any entry matches. Some
		// entries accept a whole manufacturer with any model. The last three match model
		// substrings.
		if (!isCrosscallRugged()
				&& !Build.MANUFACTURER.equalsIgnoreCase("BULLITTGROUPLIMITED")
				&& !(Build.MANUFACTURER.equalsIgnoreCase("RG740B") && Build.MODEL.equalsIgnoreCase("RG740B"))
				&& !(Build.MANUFACTURER.equalsIgnoreCase("Droi") && Build.MODEL.equalsIgnoreCase("RG655"))
				&& !Build.MANUFACTURER.equalsIgnoreCase("GALMERIO")
				&& !Build.MANUFACTURER.equalsIgnoreCase("Bittium")
				&& !Build.MANUFACTURER.equalsIgnoreCase("Vertex")
				&& !(Build.MODEL.contains("SM-G390"))
				&& !(Build.MODEL.contains("SM-G398"))
				&& !(Build.MODEL.contains("SM-G525F"))) {
			return false;
		}
		return true;
	}

	public static boolean isStandardDevice() {
		// Every TE590 family device, and so every TE390 family device, counts as standard before
		// the long list is checked.
		if (isTeloTe590Family()) {
			return true;
		}
		// Because && binds tighter than ||, the unparenthesised manufacturer and model pairs still
		// need both to match. One entry tests Build.DEVICE instead of the model. One manufacturer
		// qualifies with any model. The substring test on SM-G889 already covers the separate
		// exact SM-G889A entry.
		if (Build.MODEL.equalsIgnoreCase("xp8800") || Build.MODEL.equalsIgnoreCase("xp7700")
				|| ((Build.MANUFACTURER.equalsIgnoreCase("Airbus")) && Build.MODEL.equalsIgnoreCase("Tactilon Dabat"))
				|| (Build.MODEL.contains("SM-G889"))
				|| ((Build.MANUFACTURER.equalsIgnoreCase("SNOPOW")) && (Build.MODEL.equalsIgnoreCase("PTE300") || Build.MODEL.equalsIgnoreCase("PTE500")))
				|| Build.MANUFACTURER.equalsIgnoreCase("RG760") && Build.MODEL.equalsIgnoreCase("RG760")
				|| Build.MANUFACTURER.equalsIgnoreCase("RugGear") && Build.MODEL.equalsIgnoreCase("RG760")
				|| Build.MANUFACTURER.equalsIgnoreCase("RG720") && Build.MODEL.equalsIgnoreCase("RG720")
				|| Build.MODEL.equalsIgnoreCase("RG725")
				|| Build.MODEL.equalsIgnoreCase("PSM01E")
				|| ((Build.MANUFACTURER.equalsIgnoreCase("CYBERTEL")))
				|| (Build.MANUFACTURER.equalsIgnoreCase("Pepperl+Fuchs GmbH") && (Build.MODEL.equalsIgnoreCase("Ex-Handy 10 ROW") || Build.MODEL.equalsIgnoreCase("Smart-Ex02 ROW")))
				|| (Build.MANUFACTURER.equalsIgnoreCase("CROSSCALL") && Build.MODEL.equalsIgnoreCase("Core-M4"))
				|| (Build.MANUFACTURER.equalsIgnoreCase("CROSSCALL") && Build.MODEL.equalsIgnoreCase("Core-T4"))
				|| (Build.MANUFACTURER.equalsIgnoreCase("CROSSCALL") && Build.MODEL.equalsIgnoreCase("Core-X4"))
				|| isHyteraPNC550()
				|| (Build.MANUFACTURER.equalsIgnoreCase("Isafe") && Build.MODEL.equalsIgnoreCase("IS520_1"))
				|| (Build.MANUFACTURER.equalsIgnoreCase("Isafemobile") && Build.MODEL.equalsIgnoreCase("IS530"))
				|| (Build.MODEL.equalsIgnoreCase("Smart-Ex 01")
				|| Build.DEVICE.equalsIgnoreCase("XP7700Z1"))
				|| (Build.MODEL.equalsIgnoreCase("SM-G715"))
				|| (Build.MODEL.equalsIgnoreCase("SPHX20") && Build.MANUFACTURER.equalsIgnoreCase("Nokia"))
				|| Build.MODEL.equalsIgnoreCase("CS22XA")
				|| Build.MODEL.equalsIgnoreCase("CM17XA_EEA")
				|| Build.MODEL.equalsIgnoreCase("SM-G715FN")
				|| (Build.MANUFACTURER.equalsIgnoreCase("CROSSCALL") && Build.MODEL.equalsIgnoreCase("Core-X5"))
				|| Build.MODEL.equalsIgnoreCase("TELOX_M6")
				|| Build.MODEL.equalsIgnoreCase("TE590P_E")
				|| Build.MODEL.equalsIgnoreCase("TE590P_O")
				|| Build.MODEL.equalsIgnoreCase("TELO_TE590P")
				|| Build.MODEL.equalsIgnoreCase("UV350")
				|| Build.MODEL.equalsIgnoreCase("SM-G889A")
				|| Build.MODEL.equalsIgnoreCase("Core-X4 Neo")
				|| (Build.MODEL.equalsIgnoreCase("RS80"))
				|| (Build.MODEL.equalsIgnoreCase("RS60"))
				|| (Build.MODEL.contains("SM-G736B"))
				|| (Build.MANUFACTURER.equalsIgnoreCase("CROSSCALL") && Build.MODEL.equalsIgnoreCase("Core-M5"))
				|| isToronto()
				|| (Build.MANUFACTURER.equalsIgnoreCase("CROSSCALL") && Build.MODEL.equalsIgnoreCase("Core-Z5"))
				) {
			return true;
		}
		return false;
	}

	/** The proximity sensor is used on every device but the UV350 and Telo M5/M6 (isNotUv350OrTelo). */
	public static boolean isProximitySensorEnabled() {
		return isNotUv350OrTelo();
	}

	public static boolean isNotUv350OrTelo() {
		// Case-insensitive exclusion of three models; any other model string returns true.
		return !Build.MODEL.equalsIgnoreCase("UV350")
				&& !Build.MODEL.equalsIgnoreCase("TELOX_M6")
				&& !Build.MODEL.equalsIgnoreCase("TELO_M5");
	}

}
