/*
 * Decides whether to show the Bluetooth-required alert and keeps at most one visible, and
 * separately shows the location-required alert. The Bluetooth path is a chain of early returns: a
 * usable activity, then Bluetooth off or the connect permission missing, then, for foreground
 * calls only, the geolocation, beacon and preference gates. The shown dialog sits in the static
 * currentDialog, which ClearDialogOnCancel and ClearDialogOnDismiss reset to null so a later call
 * can show it again.
 */
package app.util;

import logging.LogHelper;
import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import text.StringFormatter;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconManager;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;

import android.app.AlertDialog;
import text.StringFormatter;

import preferences.PreferenceHelper;

import dialogs.DialogHelper;

public abstract class BeaconAlertUtil {

	/**
	 * Holds the last Bluetooth alert shown, or null once it was cancelled or dismissed. The
	 * location alert is never stored here.
	 */
	public static AlertDialog currentDialog;

	public static void displayBluetoothRequiredAlert(Activity activity, boolean foreground) {

		// A destroyed or finishing activity cannot host a dialog, so the call ends here with a
		// debug log.
		if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
			LOGGER.d(create("BeaconUtil", "displayBluetoothRequiredAlert"), "GEOLOC_REALTIME",
					"activity is null : do not display bluetooth required alert");
			return;
		}

		boolean isBluetoothEnabled = CommonUtil.isBluetoothEnabled();
		boolean hasBluetoothConnectPermission = PermissionUtil.hasBluetoothConnectPermission(activity);
		LogHelper.logValue("Bluetooth connect permission is granted = ", hasBluetoothConnectPermission, LOGGER,
				create("BeaconUtil", "displayBluetoothRequiredAlert"), "BLUETOOTH");

		// The alert is skipped only when both hold. Bluetooth on with the permission missing still
		// shows it, and so does the permission granted with Bluetooth off.
		if (isBluetoothEnabled && hasBluetoothConnectPermission) {
			LOGGER.d(create("BeaconUtil", "displayBluetoothRequiredAlert"), "GEOLOC_REALTIME",
					"bluetooth is already enabled : do not display bluetooth required alert");
			return;
		}

		// Calls with foreground false skip the four gates below and go straight to display.
		// Foreground calls must pass every one.
		if (foreground) {
			// Any status other than 0 counts as activated.
			boolean isGeolocationActivated = STWGeolocationManager.getInstance().getGeolocationStatus(activity) != 0;
			if (!isGeolocationActivated) {
				LOGGER.d(create("BeaconUtil", "displayBluetoothRequiredAlert"), "BEACON",
						"when app become foreground and geolocation subscriber data status is OFF : "
								+ "do not display bluetooth required alert");
				return;
			}

			if (!STWBeaconManager.getInstance().isBeaconServiceAllowed(MainApplication.getContext())) {
				LOGGER.d(create("BeaconUtil", "displayBluetoothRequiredAlert"), "GEOLOC_REALTIME",
						"when app become foreground and beacon service is not allowed : "
								+ "do not display bluetooth required alert");
				return;
			}

			if (!STWBeaconManager.getInstance().isBeaconActivated(MainApplication.getContext())) {
				LOGGER.d(create("BeaconUtil", "displayBluetoothRequiredAlert"), "GEOLOC_REALTIME",
						"when app become foreground and beacon option is not enabled by user : "
								+ "do not display bluetooth required alert");
				return;
			}

			// check whether the popup is still enabled in shared preferences
			if (!PreferenceHelper.getPreferences(activity).getBoolean("BeaconBluetoothAlertPopup", true)) {
				LOGGER.d(create("BeaconUtil", "displayBluetoothRequiredAlert"), "BEACON",
						"no need to display bluetooth disabled alert ");
				return;
			}
		}

		final String title = activity.getResources().getString(R.string.bluetooth_needed_title);
		String body = activity.getResources().getString(R.string.bluetooth_needed_message);

		// Stops a second copy stacking on a visible alert. A stored dialog that is no longer
		// showing falls through and is replaced.
		if (currentDialog != null && currentDialog.isShowing()) {
			LOGGER.i(create("BeaconUtil", "displayBluetoothRequiredAlert"), "MY_BUSINESSWIDGET",
					"mBluetoothRequiredAlert already displayed");
		} else {
			//dialog display
			currentDialog = DialogHelper.showDialog(MainApplication.getInstance().getCurrentActivity(), title,
					body, R.string.ok, R.string.dont_show_popup_again_button,
					0, true,
					new BluetoothSettingsListener(activity), new BluetoothAlertMuteListener(activity));
			// The dialog is shown on the application's current activity, while both button
			// listeners get the activity passed in. Clearing on both cancel and dismiss frees the
			// next call to display again.
			currentDialog.setOnCancelListener(new ClearDialogOnCancel());
			currentDialog.setOnDismissListener(new ClearDialogOnDismiss());
		}
	}

	/**
	 * Unlike the Bluetooth alert, this one has no activity check and no duplicate check, and it is
	 * not kept in currentDialog.
	 */
	public static void displayLocationRequiredAlert(FragmentActivity activity) {
		String title = activity.getResources().getString(R.string.gps_needed_title);
		String body = activity.getResources().getString(R.string.alert_location_service_message);

		DialogHelper.showDialog(activity, title, body, R.string.ok, R.string.dont_show_popup_again_button,
				0, true, new LocationSettingsListener(activity),
				new BeaconAlertNegativeListener());
	}

}
