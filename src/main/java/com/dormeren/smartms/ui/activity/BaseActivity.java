/*
 * Serves as the common base for the app's screens: on creation it sends a user who is not
 * authenticated, outside an SDK upgrade, to the login screen, and otherwise records itself as the
 * application's current activity and binds the volume keys to the call stream. On each resume it
 * runs an asynchronous device security check whose status can log the user out, finish the
 * activity, or show or dismiss a device-lock dialog. onKeyDown and onKeyUp turn the SOS, PTT,
 * dedicated emergency and FUNC2 hardware keys into floor control, emergency messages, delayed
 * emergency calls or ambient listening, chosen by a stored preference; the boolean key flags pair
 * each press with its release so auto-repeat does not fire twice. Permission and activity results
 * are handled by request code, and bus events arrive on the main thread and are handled here
 * before being passed to the subclass hook onMainEventReceived.
 */
package com.dormeren.smartms.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.data.notification.NewMessageNotification;
import com.dormeren.smartms.lib.core.api.SmartMsSDK;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.STWVolumeControlListener;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.environment.security.ISecurityStatusCallback;
import com.dormeren.smartms.lib.core.api.environment.security.STWSecurityManager;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.emergencyAlert.EmergencyAlertHeaderBar;
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar;
import com.teamontherun.R;

import app.main.core.common.view.dialog.helper.DialogHelper;
import app.main.core.data.cache.CacheManager;
import app.main.core.data.cache.session.SessionCache;
import app.main.core.service.AppState;
import app.main.core.service.FloorControlManager;
import app.main.core.service.PermissionManager;
import app.main.core.service.event.EventBusManager;
import events.MainEvent;
import app.main.core.ui.activity.DeviceLockDialogCallback;
import app.main.core.ui.activity.EmergencyAlertCallback;
import app.main.core.ui.activity.EmergencyCallDialogCallback;
import app.main.core.ui.activity.LogoutCallback;
import app.main.core.ui.emergency.EmergencyMessageSender;
import app.main.core.ui.setup.ActivityConfigurator;
import app.main.core.util.DeviceModelUtils;
import app.main.core.util.PermissionUtils;
import app.main.core.util.SoundPlayer;
import app.util.StringUtils;
import app.main.core.util.VoipCallUtil;
import app.tools.log.format.LogMessageHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As suggested by its name, this class has been designed in order to become the super class of all
 * the application's activities. This way the code that is common to all these is written in
 * the same place.
 */

public abstract class BaseActivity extends AppCompatActivity{

	/**
	 * Defines the layout associated with this activity
	 */
	public abstract int getContentLayoutId();

	/**
	 * Defines the action to perform when receiving a call back refresh.
	 *
	 * @param event the message that has been received
	 */
	public abstract void onMainEventReceived(@Nullable MainEvent event);

	/**
	 * Tells whether this activity has been resumed.
	 */
	public boolean resumed = false;
	/**
	 * The application's current activity as it was just before this one registered itself in
	 * onCreate, read before it is overwritten.
	 */
	public Activity previousActivity;

	/**
	 * Set on the first key-down and cleared on the matching key-up, so the repeated key-down
	 * events Android sends while a key is held trigger the SOS action only once per press.
	 */
	public boolean sosKeyDown = false;
	/**
	 * Same press guard for the emergency call action; while it is set, further key-downs neither
	 * schedule another delayed call nor reach startEmergencyAlert2.
	 */
	public boolean emergencyKeyDown = false;
	/**
	 * Same press guard for ambient listening; together with the check for an outgoing ambient
	 * listening call it keeps a held key from starting a second call.
	 */
	public boolean ambientListeningKeyDown = false;

	/**
	 * Both callbacks do the same work, recomputing which audio stream the volume keys control;
	 * registered with the call manager in onCreate and unregistered in onDestroy.
	 */
	public STWVolumeControlListener volumeControlListener = new STWVolumeControlListener() {
		@Override
		public void onChangeVolumeControlStreamRequired() {
			VoipCallUtil.updateVolumeControlStream(BaseActivity.this);
		}

		@Override
		public void onResetVolumeControlStreamRequired() {
			VoipCallUtil.updateVolumeControlStream(BaseActivity.this);
		}
	};
	/**
	 * The one dialog this base class tracks, currently the device-lock prompt from the security
	 * check; it is dismissed before being replaced so that no earlier dialog stays on screen
	 * untracked.
	 */
	public AlertDialog dialog;

	/**
	 * Safe to call repeatedly: the null check plus resetting the field make a second call a no-op.
	 */
	public void dismissDialog(){
		if (dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * When non-null and visible, SOS, emergency call and ambient listening keys are posted to it
	 * instead of acting directly; onDestroy detaches its presenter, cancels its timer and drops
	 * the reference.
	 */
	@Nullable
	public EmergencyAlertHeaderBar emergencyAlertBar;

	/**
	 * Displayed by this class only on event 2060 and only when the field is non-null.
	 */
	@NonNull
	public VideoStreamingHeaderBar videoStreamingBar;

	// Delays the start of the emergency call while the key is held down
	public Handler emergencyHandler = null;
	/**
	 * Kept alongside emergencyHandler so a key-up can remove exactly the runnable scheduled by the
	 * matching key-down.
	 */
	public Runnable emergencyRunnable = null;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Applied before the superclass onCreate, so the configurator's settings are in place
		// before the activity's own creation steps run.
		ActivityConfigurator.configure(this);
		super.onCreate(savedInstanceState);
		/* Check if facultative feature of the screen capture blocking is activated */
		if (!getResources().getBoolean(R.bool.screen_capture_enable)){
			// FLAG_SECURE makes the window's content excluded from screenshots and screen
			// recording; it is added only when the screen_capture_enable resource is false.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		boolean sdkUpgrading = SmartMsSDK.getInstance().isSDKUpgrading();

		// Because this path returns early, the activity is not recorded as current, resumed stays
		// false and the volume listener is not registered.
		if (!STWAccountManager.getInstance().isUserAuthenticated(this) && !sdkUpgrading) {
			STWLoggerHelper.LOGGER.w(Pair.create("BaseActivity", "onCreate"), "APPLICATION",
					"Application is not active to return Login and close current activity!");
			returnToLoginActivity();
			return;
		}

		// Reads the current activity before overwriting it, so previousActivity holds the screen
		// that was in front before this one.
		previousActivity = MainApplication.getInstance().getCurrentActivity();
		MainApplication.getInstance().setCurrentActivity(this);
		resumed = true;
		//Bind volume keys to the current stream.
		VoipCallUtil.updateVolumeControlStream(this);
		STWCallManager.getInstance().registerForVolumeControl(volumeControlListener);
	}

	@Override
	public void onStart() {
		// Registration happens on start while unregistration happens in onDestroy, so events keep
		// arriving while the activity is stopped but not destroyed.
		EventBusManager.getInstance().register(this);
		super.onStart();
	}

	@Override
	public void onDestroy() {
		EventBusManager.getInstance().eventBus.unregister(this);
		super.onDestroy();

		// Dismissing here drops the dialog reference along with the window, so nothing keeps the
		// destroyed activity's dialog alive.
		dismissDialog();

		if (emergencyAlertBar != null) {
			emergencyAlertBar.presenter.detach();
			// Cancelling the timer stops it from firing into a bar whose presenter has just been
			// detached.
			emergencyAlertBar.timer.cancel();
			emergencyAlertBar = null;
		}
		STWCallManager.getInstance().unregisterForVolumeControl(volumeControlListener);
	}

	@Override
	public void onResume() {
		// Re-registered on each resume because another activity may have become current while this
		// one was in the background.
		MainApplication.getInstance().setCurrentActivity(this);
		// The callback may run after the activity has left the foreground; a null status is
		// ignored and any status not listed below leaves the screen unchanged.
		STWSecurityManager.getInstance().checkSecurityStatusAsynchronously(this, new ISecurityStatusCallback() {
			@Override
			public void onResponse(@Nullable String securityStatus) {
				if (securityStatus == null) {
					return;
				}
				switch (securityStatus) {
					case "DISK_ENCRYPTION_DISABLED":
					case "DISK_ENCRYPTION_UNSUPPORTED":
						// Both encryption statuses lead to the same toast, then a logout when a
						// user is signed in, or just finishing this activity when nobody is.
						Toast.makeText(BaseActivity.this,
								getString(R.string.security_feature_disk_encryption_not_supported, getString(R.string.app_name)),
								Toast.LENGTH_LONG).show();
						if (STWAccountManager.getInstance().isUserAuthenticated(BaseActivity.this)) {
							STWAccountManager.getInstance().logout(BaseActivity.this, false, new LogoutCallback(BaseActivity.this));
						} else {
							finish();
						}
						break;
					case "DEVICE_KEYGUARD_UNSECURED":
						// Replaces any earlier tracked dialog with the device-lock prompt, so a
						// repeated resume with the same status still leaves a single dialog.
						dismissDialog();
						dialog = DialogHelper.showAlertDialog(BaseActivity.this, null, getString(R.string.security_feature_configure_device_lock),
								R.string.global_setting, 0, false, new DeviceLockDialogCallback(BaseActivity.this), null);
						break;
					case "DEVICE_SECURED":
						// Removes a device-lock prompt left from an earlier resume once the device
						// reports it is secured.
						dismissDialog();
						break;
					case "DEVICE_ROOTED":
						// Same outcome as the encryption case but without the toast: logout when
						// authenticated, otherwise finish.
						if (STWAccountManager.getInstance().isUserAuthenticated(BaseActivity.this)) {
							STWAccountManager.getInstance().logout(BaseActivity.this, false, new LogoutCallback(BaseActivity.this));
						} else {
							finish();
						}
						break;
				}
			}
		});

		// Set on resume and cleared only in onStop, so the flag stays true while the activity is
		// paused but still visible.
		resumed = true;
		super.onResume();
	}

	@Override
	public void onStop() {
		resumed = false;
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// While the application is inactive every key, including back, is consumed here and none
		// of the actions below run.
		if (!SmartMsSDK.getInstance().isApplicationActive()) {
			STWLoggerHelper.LOGGER.w(Pair.create("BaseActivity", "onKeyDown"), "EMERGENCY",
					"Application is muted now, cannot perform this action");
			return true;
		}

		// get the hardware action
		long actionKeys = DialogHelper.getPreferences(this).getLong("hardware_button_action", 4L);
		// enabled compatibility is used for crosscall devices
		boolean crosscallCompatibilityAction = DialogHelper.getPreferences(this).getBoolean("crosscall_compatibility_button_action", true);

		if (keyCode == KeyEvent.KEYCODE_HOME) {
			STWLoggerHelper.LOGGER.i(Pair.create("BaseActivity", "onKeyDown"), "VOIP", "KeyDown :KEYCODE_HOME");
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			STWLoggerHelper.LOGGER.i(Pair.create("BaseActivity", "onKeyDown"), "VOIP", "KeyDown : KEYCODE_BACK");
			// Back finishes the activity and then still falls through to super.onKeyDown at the
			// end of the method.
			finish();
		} else if (DeviceModelUtils.isSosKey(keyCode)) {
			// The SOS key is consumed on every event, but only the first key-down of a press calls
			// onSosKey, because sosKeyDown stays true until onKeyUp.
			if (!sosKeyDown) {
				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyDown"), "EMERGENCY", "KeyDown : SOS_KEY_DOWN");
				sosKeyDown = true;
				onSosKey(0);
			}
			return true;
		} else if ((keyCode == KeyEvent.keyCodeFromString(KEYCODE_DEDICATED) && DeviceModelUtils.isCrosscallDevice()) && (!crosscallCompatibilityAction || DeviceModelUtils.isCompatibleCrosscallModel())
				 ||  (DeviceModelUtils.isPttKeyEmergencyDevice() && DeviceModelUtils.isPttKey(keyCode))) {
			// This emergency-key branch is tested before the plain PTT branch, so on devices where
			// the PTT key doubles as the emergency key the stored action wins: 4 starts ambient
			// listening, 2 forwards to the configured emergency message, 3 schedules an emergency
			// call, 1 takes the floor. With no stored value the default 4 applies.
			if (actionKeys == 4L) {
				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyDown"), "APPLICATION", "Emergency button clicked");
				boolean existOutGoingAmbientListeningCall = !STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls().isEmpty();

				LogMessageHelper.logBuilderBoolean(new StringBuilder().append("existOutGoingAmbientListeningCall = ").append(existOutGoingAmbientListeningCall)
						.append("ambientListeningKeyDown = "), ambientListeningKeyDown, STWLoggerHelper.LOGGER, Pair.create("BaseActivity", "onKeyDown"), "APPLICATION");
				// Starts ambient listening only when no outgoing ambient listening call exists and
				// this press has not already started one.
				if (!existOutGoingAmbientListeningCall && !ambientListeningKeyDown) {
					STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyDown"), "APPLICATION", "startEmergencyAlertCall");
					startEmergencyAmbientListening(0);
					ambientListeningKeyDown = true;
				}
			} else if (actionKeys == 2L) {
				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyDown"), "APPLICATION", "sos button clicked");
				if (!sosKeyDown) {
					forwardActionToActivity(0);
					sosKeyDown = true;
				}
			} else if (actionKeys == 3L) {
				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyDown"), "APPLICATION", "Emergency button clicked");
				boolean existOutGoingEmergencyCall = !STWCallManager.getInstance().outgoingEmergencyCalls().isEmpty();
				boolean hasActiveEmergencyCall = hasEmergencyCallStarted();
				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyDown"), "APPLICATION", "existOutGoingEmergencyCall = " + existOutGoingEmergencyCall
						+ " ,hasActiveEmergencyCall = " + hasActiveEmergencyCall);
				// A fresh press with no outgoing emergency call schedules the delayed call;
				// otherwise, if an outgoing emergency call is already running, the same key takes
				// the floor as PTT.
				if (!existOutGoingEmergencyCall && !emergencyKeyDown) {
					STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyDown"), "APPLICATION", "startEmergencyAlertCall");
					startEmergencyAlert2(false, 0);
					emergencyKeyDown = true;
				} else if (hasActiveEmergencyCall) {
					handlePttKey(0);
				}
			} else if (actionKeys == 1L) {
				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyDown"), "APPLICATION", "Ptt button clicked");
				// None of the emergency-key branches return, so the event also reaches
				// super.onKeyDown.
				handlePttKey(0);
			}
		}
		else
		if (keyCode == KeyEvent.keyCodeFromString("KEYCODE_FUNC2") && DeviceModelUtils.hasFunc2Key()) {
			// FUNC2 mirrors actions 4, 2 and 3 of the emergency key; action 1 is not handled for
			// it, and action 3 has no PTT fallback when a call already exists.
			if (actionKeys == 4L) {
				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyDown"), "APPLICATION", "Emergency button clicked");
				boolean existOutGoingAmbientListeningCall = !STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls().isEmpty();

				LogMessageHelper.logBuilderBoolean(new StringBuilder().append("existOutGoingAmbientListeningCall = ").append(existOutGoingAmbientListeningCall)
						.append("ambientListeningKeyDown = "), ambientListeningKeyDown, STWLoggerHelper.LOGGER, Pair.create("BaseActivity", "onKeyDown"), "APPLICATION");
				if (!existOutGoingAmbientListeningCall && !ambientListeningKeyDown) {
					STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyDown"), "APPLICATION", "startEmergencyAlertCall");
					startEmergencyAmbientListening(0);
					ambientListeningKeyDown = true;
				}
			} else if (actionKeys == 2L) {

				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyDown"), "APPLICATION", "sos button clicked");
				if (!sosKeyDown) {
					forwardActionToActivity(0);
					sosKeyDown = true;
				}
			} else if (actionKeys == 3L) {
				boolean existOutGoingEmergencyCall = !STWCallManager.getInstance().outgoingEmergencyCalls().isEmpty();
				LogMessageHelper.logBoolean("existOutGoingEmergencyCall = ", existOutGoingEmergencyCall, STWLoggerHelper.LOGGER,
						Pair.create("BaseActivity", "onKeyUp"), "EMERGENCY");
				if (!existOutGoingEmergencyCall && !emergencyKeyDown) {
					startEmergencyAlert2(false, 0);
					emergencyKeyDown = true;
				}
			}
		} else if (DeviceModelUtils.isPttKey(keyCode)) {
			// the call press ptt
			if (!DeviceModelUtils.isCrosscallDevice() || (!crosscallCompatibilityAction && DeviceModelUtils.isCrosscallDevice()) || DeviceModelUtils.isCompatibleCrosscallModel())
				handlePttKey(0);
			// The PTT key is consumed even when the device check above prevents taking the floor.
			return true;
		}
		// Keys not handled above, along with back, home and the emergency and FUNC2 keys, go to
		// the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/*
	Handle the UP or DOWN of the PTT key
	* Used when the button PTT is pressed or the emergency button is configured for PTT
	 */
	public final void handlePttKey(int keyState) {
		// A keyState of 0 comes from key-down paths and takes the floor; any other value, 1 from
		// onKeyUp, releases it.
		STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
		logger.d(Pair.create("BaseActivity", "handleHardwareTakeFloor"),"VOIP","PTT_KEY_DOWN");
		if (keyState == 0)
			FloorControlManager.getInstance().takeFloor();
		else
			FloorControlManager.getInstance().releaseFloor();

	}

	@Override
	public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {

		// enabled compatibility is used for crosscall devices
		boolean crosscallCompatibilityAction = DialogHelper.getPreferences(this).getBoolean("crosscall_compatibility_button_action", true);
		if (DeviceModelUtils.isSosKey(keyCode)) {
			// A release the system marked as cancelled is passed to super instead of being treated
			// as a real SOS key-up.
			if ((event.getFlags() & KeyEvent.FLAG_CANCELED) != 0) {
				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyUp"), "EMERGENCY", "FLAG_CANCELED detected ignore action up");
				return super.onKeyUp(keyCode, event);
			}
			STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyUp"), "EMERGENCY", "SOS_KEY_UP");
			// Passing 1 lets a visible header bar handle the release; with the bar hidden onSosKey
			// does nothing for 1.
			onSosKey(1);
			sosKeyDown = false;
			return true;
		} else if (keyCode == KeyEvent.keyCodeFromString("KEYCODE_FUNC2") && DeviceModelUtils.hasFunc2Key()) {
			// Releases for FUNC2 undo the matching press: 4 forwards the release to ambient
			// listening, 2 only clears the flag, 3 cancels a still-pending delayed emergency call.
			// The event then continues to super.onKeyUp.
			long actionKeys = DialogHelper.getPreferences(this).getLong("hardware_button_action", 4L);
			if (actionKeys == 4L) {
				startEmergencyAmbientListening(1);
				ambientListeningKeyDown = false;
			} else if (actionKeys == 2L) {
				sosKeyDown = false;
			} else if (actionKeys == 3L) {
				startEmergencyAlert2(false, 1);
				emergencyKeyDown = false;
			}
		} else if (DeviceModelUtils.isPttKey(keyCode)) {
			// get the hardware action
			long actionKeys = DialogHelper.getPreferences(this).getLong("hardware_button_action", 4L);
			// The same emergency-key condition as in onKeyDown, but evaluated here only for keys
			// that isPttKey accepts.
			boolean emergencyKey = (keyCode == KeyEvent.keyCodeFromString(KEYCODE_DEDICATED) && DeviceModelUtils.isCrosscallDevice()) && (!crosscallCompatibilityAction || DeviceModelUtils.isCompatibleCrosscallModel())
					|| (DeviceModelUtils.isPttKeyEmergencyDevice() && DeviceModelUtils.isPttKey(keyCode));
			if (emergencyKey && actionKeys == 4L) {
				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyUp"), "EMERGENCY", "AMBIENT_lISTENING_KEY_UP");
				startEmergencyAmbientListening(1);
				ambientListeningKeyDown = false;
				return true;
			} else if (emergencyKey && actionKeys == 3L) {
				boolean isEmergencyCallStarted = hasEmergencyCallStarted();
				LogMessageHelper.logBoolean("isEmergencyCallStarted = ", isEmergencyCallStarted, STWLoggerHelper.LOGGER,
						Pair.create("BaseActivity", "onKeyUp"), "EMERGENCY");
				// Pressing and releasing within the 1000 ms delay cancels the scheduled call, so
				// no call starts; once an outgoing call has started, the release gives the floor
				// back instead.
				if (isEmergencyCallStarted) {
					handlePttKey(1);
				} else {
					startEmergencyAlert2(false, 1);
				}
				emergencyKeyDown = false;
				return false;
			} else if (emergencyKey && actionKeys == 2L) {
				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyUp"), "EMERGENCY", "SOS_KEY_UP");
				onSosKey(1);
				sosKeyDown = false;
				return true;
			} else if (((event.getFlags() & KeyEvent.FLAG_CANCELED) != 0) && !DeviceModelUtils.isPttKeyEmergencyDevice()) {
				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onKeyUp"), "EMERGENCY", "FLAG_CANCELED detected ignore action up");
				return super.onKeyUp(keyCode, event);
			}// the call release ptt
			else if (!DeviceModelUtils.isCrosscallDevice() || (!crosscallCompatibilityAction && DeviceModelUtils.isCrosscallDevice()) || DeviceModelUtils.isCompatibleCrosscallModel()) {
				// Releases the floor under the same device condition that onKeyDown uses to take
				// it, so a press that took the floor is paired with this release.
				FloorControlManager.getInstance().releaseFloor();
				return true;
			}

		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Returns true as soon as one emergency call is outgoing with status 3; a null or empty list
	 * gives false.
	 */
	public final boolean hasEmergencyCallStarted() {
		// the outgoing call has been sent and is established
		List<STWVCall> emergencyCalls = STWCallManager.getInstance().getAllEmergencyCalls();
		if (emergencyCalls != null) {
			for (STWVCall call : emergencyCalls)
				if (call.isSessionOutgoing() && call.getCallStatus() == 3) {
					return true;
				}
		}
		return false;
	}

	/**
	 * Compares the exact class, so a subclass of SendEmergencyAlertActivity as the current
	 * activity does not count.
	 */
	public final boolean isSendEmergencyAlertActivityCurrent() {
		if (MainApplication.getInstance().getCurrentActivity() == null) {
			STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "isCurrentActivitySendEmergencyAlert"), "EMERGENCY", "CurrentActivity  is null ");
			return false;
		} else if (MainApplication.getInstance().getCurrentActivity().getClass().equals(SendEmergencyAlertActivity.class))
			return true;
		else
			return false;
	}

	/**
	 * forward the key to the action of the configured emergency message type
	 */
	public final void forwardActionToActivity(int keyState) {
		/* ignore action when SendEmergencyAlertActivity is current */
		boolean isCurrentActivitySendEmergencyAlert = isSendEmergencyAlertActivityCurrent();
		long messageType = STWEmergencyManager.getInstance().getConfiguredEmergencyMessageType();
		LogMessageHelper.logBoolean(" - isCurrentActivitySendEmergencyAlert :", isCurrentActivitySendEmergencyAlert, STWLoggerHelper.LOGGER,
				Pair.create("BaseActivity", "forwardActionToActivity"), "EMERGENCY");
		// Nothing happens while the emergency alert screen is current, or when the configured
		// message type is neither 1 nor 2.
		if (!isCurrentActivitySendEmergencyAlert) {
			if (messageType == 2L) {
				// Type 2 goes through onSosKey, which checks the same screen and type again and
				// starts the custom alert there on key-down.
				onSosKey(keyState);
			} else if (messageType == 1L) {
				EmergencyMessageSender.sendStandardMessage(this,keyState);
			}
		}
	}

	/**
	 * Handles the SOS key: the key is forwarded to the emergency alert header bar when it is
	 * displayed, otherwise the configured emergency message is sent when the key goes down.
	 */
	public void onSosKey(final int keyState) {
		// Without emergency alert permission both presses and releases are dropped before the
		// header bar can see them.
		if (!PermissionUtils.isEmergencyAlertAllowed(this)) {
			return;
		}
		// Posting to the bar runs handleSosKey on its UI queue after the current key event
		// finishes; both down and up are delivered this way.
		if (emergencyAlertBar != null && emergencyAlertBar.getVisibility() == View.VISIBLE) {
			emergencyAlertBar.post(new Runnable() {
				@Override
				public void run() {
					emergencyAlertBar.handleSosKey(keyState);
				}
			});
		} else {
			// With the bar hidden only the press acts; a release with state 1 falls through with
			// no effect.
			if (keyState == 0) {
				STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
				logger.i(Pair.create("BaseActivity", "onSosKeyListener"), "EMERGENCY", "click on SOS hardware button");

				if (PermissionUtils.isEmergencyAlertAllowed(MainApplication.getContext())) {
					// ignore action when SendEmergencyAlertActivity is current
					boolean isCurrentActivitySendEmergencyAlert = isSendEmergencyAlertActivityCurrent();
					long messageType = STWEmergencyManager.getInstance().getConfiguredEmergencyMessageType();
					LogMessageHelper.logBoolean(" - isCurrentActivitySendEmergencyAlert :", isCurrentActivitySendEmergencyAlert, logger,
							Pair.create("BaseActivity", "forwardActionToActivity"), "EMERGENCY");
					if (!isCurrentActivitySendEmergencyAlert) {
						if (messageType == 1L) {
							logger.d(Pair.create("BaseActivity", "onSosKeyListener"), "EMERGENCY", "click on SOS hardware button : send STANDARD EMERGENCY MESSAGE");
							EmergencyMessageSender.sendStandardMessage(MainApplication.getContext(),keyState);
						} else if (messageType == 2L) {
							logger.d(Pair.create("BaseActivity", "onSosKeyListener"), "EMERGENCY", "click on SOS hardware button : send CUSTOM EMERGENCY MESSAGE");
							SoundPlayer.getInstance(MainApplication.getContext()).play(R.raw.alert_message_sent_sound, 0, false, 0);
							logger.i(Pair.create("BaseActivity", "handleSendCustomEmergencyMessage"), "EMERGENCY", "click on SOS hardware button : send CUSTOM EMERGENCY MESSAGE");
							// The sound plays before the alert request starts; the result of the
							// request is reported to EmergencyAlertCallback bound to this
							// activity.
							STWEmergencyManager.getInstance().startEmergencyAlert(MainApplication.getContext(), 4, new EmergencyAlertCallback(this));
						}
					}
				}
			}
		}
	}

	/**
	 * Starts an emergency call, shows it once started and reports the errors to the user.
	 */
	public void startEmergencyCall() {
		// On success with a non-null session the call screen opens for that session's identifier;
		// a null session opens nothing. On failure the error is read as a CallError and its code
		// is shown to the user.
		VoipCallUtil.startCall(this, null, null, 4, null, true, false, false, true, false, false, false, true, 2, false, new CompletionCallback() {

			@Override
			public void onCompletion(STWVCall session) {
				if (session != null) {
					VoipCallUtil.openCallScreen(BaseActivity.this, 4, session.getSessionIdentifier(), true, true, false, false);
				}
			}

			@Override
			public void onError(com.dormeren.smartms.lib.core.api.Error errorCode) {
				CallError error = (CallError) errorCode;
				VoipCallUtil.showCallError(BaseActivity.this, error.getCode());
			}
		});
	}

	/**
	 * Handles the emergency call key, after a confirmation dialog when {@code fromCallButton} is set.
	 */
	public void startEmergencyAlert2(boolean fromCallButton, final int keyState) {
		// With fromCallButton set the user confirms through a dialog handled by
		// EmergencyCallDialogCallback and keyState is ignored; the hardware key paths pass false
		// and go straight to onEmergencyKey.
		if (fromCallButton) {
			// ask the user whether to send the emergency call
			DialogHelper.showAlertDialog(this, getString(R.string.alert_dialog_emergency_call_title), getString(R.string.alert_dialog_emergency_call_content),
					R.string.global_positive, R.string.global_negative, true, new EmergencyCallDialogCallback(this), null);
		} else {
			onEmergencyKey(keyState);
		}

	}

	/**
	 * Handles what should be done when the Emergency call button (or 'emergency call' button in the
	 * global menu is pressed).
	 * <p>
	 * <p> It will be handled differently whether the emergency alert header bar is already displayed
	 * or not , The action of cancelling the call is done in this case.
	 * <p> If the emergency alert header bar is not currently displayed, the call has to be made to
	 * the server.
	 */
	public void onEmergencyKey(final int keyState) {
		// When emergency calls are not allowed, neither the header bar nor the delayed call sees
		// the key.
		if (!STWEmergencyManager.getInstance().isEmergencyCallAllowed(this)) {
			STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onEmergencyKeyListener"), "EMERGENCY", "emergency call not allowed ");
			return;
		}

		if (emergencyAlertBar != null && emergencyAlertBar.getVisibility() == View.VISIBLE) {
			emergencyAlertBar.post(new Runnable() {
				@Override
				public void run() {
					emergencyAlertBar.handleCallKey(keyState);
				}
			});
		} else {
			// Key-down schedules the call instead of starting it, so the key must be held for 1000
			// ms; a key-up before then removes the runnable.
			if (keyState == 0) {
				// A new runnable is created for each press and stored in the field, replacing the
				// one from the previous press.
				emergencyRunnable = new Runnable() {
					@Override
					public void run() {
						STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onEmergencyKeyListener"), "EMERGENCY", "Start emergency call");
						startEmergencyCall();
						// After firing, the runnable clears emergencyHandler so a later key-up
						// finds nothing to cancel and the started call continues.
						if (emergencyHandler != null) {
							emergencyHandler.removeCallbacks(this);
							emergencyHandler = null;
						}
					}
				};
				// The main looper is used so that startEmergencyCall and its dialogs run on the UI
				// thread.
				emergencyHandler = new Handler(Looper.getMainLooper());
				emergencyHandler.postDelayed(emergencyRunnable, 1000L);
			} else if (keyState == 1) {
				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onEmergencyKeyListener"), "EMERGENCY", "Stop emergency call");
				// When the call has already fired the handler is null and the release is only
				// logged.
				if (emergencyHandler != null) {
					emergencyHandler.removeCallbacks(emergencyRunnable);
					emergencyHandler = null;
				}
			}
		}
	}

	/**
	 * Handles what should be done when the emergency ambient listening button is pressed
	 * <p>
	 * It will be handled differently whether the emergency alert header bar is already displayed
	 * or not , The action of cancelling the call is done in this case.
	 * <p> If the emergency alert header bar is not currently displayed, the call has to be made to
	 * the server.
	 */
	public void startEmergencyAmbientListening(final int keyState) {
		// Checked against the application context; without permission both press and release are
		// dropped before reaching the header bar.
		if (!PermissionUtils.isAmbientListeningAllowed(MainApplication.getContext())) {
			STWLoggerHelper.LOGGER.w(Pair.create("BaseActivity", "startEmergencyAmbientListeningCall"), "HARDWARE", "emergency AmbientListening call not allowed ");
			return;
		}
		if (emergencyAlertBar != null && emergencyAlertBar.getVisibility() == View.VISIBLE) {
			emergencyAlertBar.post(new Runnable() {
				@Override
				public void run() {
					emergencyAlertBar.handleAmbientListeningKey(keyState);
				}
			});
		} else {
			// With the header bar hidden only the press starts an ambient listening call; the
			// release has no effect.
			if (keyState == 0) {
				VoipCallUtil.startAmbientListeningCall(MainApplication.getContext(), null);
			}
		}
	}

	public void returnToLoginActivity() {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		// The extra tells the login screen this activity is where it was started from, with value
		// 1.
		loginIntent.putExtra("extra_intent_source", 1);
		/* Kill the caller activity */
		STWLoggerHelper.LOGGER.i(Pair.create("BaseActivity", "returnLoginActivity"), "APPLICATION", "Finish current activity to return LoginActivity!");
		// Notifications and both caches are cleared before the login screen starts, so it does not
		// see data from the previous session.
		NewMessageNotification.cancelAll();
		CacheManager.clear();
		SessionCache.clear();
		startActivity(loginIntent);
		// Zero animations after both startActivity and finish make the switch to the login screen
		// happen without a visible transition.
		overridePendingTransition(0, 0);
		finish();
		overridePendingTransition(0, 0);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Each handled request code does its own work and every result, whatever the code or
		// resultCode, is then passed to super.
		switch (requestCode) {
			case 1818:
				STWContactManager.getInstance().refreshSystemContacts();
				break;
			case 624:
				// The overlay is shown only when the platform supports the overlay permission and
				// it is now granted; resultCode is not consulted.
				if(DialogHelper.supportsOverlayPermission() && Settings.canDrawOverlays(this)) {
					// show the first live streaming session that is not in status 1 or 4
					List<STWVCall> liveVideoStreamingCalls = STWCallManager.getInstance().getAllLiveVideoStreaming();
					if (liveVideoStreamingCalls != null && !liveVideoStreamingCalls.isEmpty()) {
						STWLiveStreamCall liveStreamCall = null;
						for (STWVCall call : liveVideoStreamingCalls) {
							// Picks the first live streaming call whose status is neither 1 nor 4;
							// if every call has one of those statuses nothing is shown.
							if (call.getCallStatus() != 1 && call.getCallStatus() != 4) {
								liveStreamCall = (STWLiveStreamCall) call;
								break;
							}
						}
						if (liveStreamCall != null) {
							VoipCallUtil.showLiveStreamOverlay(liveStreamCall);
						}
					} else {
						STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "onActivityResult"), "APPLICATION", "No LiveStreamingSession found!");
					}
				}
				break;
			case 592:
				PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		LogMessageHelper.logIntValue("requestCode : ", requestCode, STWLoggerHelper.LOGGER,
				Pair.create("BaseActivity", "onRequestPermissionsResult"), "APPLICATION");
		// Each case first requires a non-empty grantResults, which Android delivers when the
		// request was interrupted, so such a result does nothing here.
		switch (requestCode) {
			case 288:
				// Current permission state is queried instead of reading grantResults. Example:
				// microphone denied with never ask again and phone granted gives a dialog listing
				// only the microphone text.
				if (grantResults.length > 0) {
					List<String> permissionList = new ArrayList<>();
					boolean recordPermissionGranted = PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO);
					if (!recordPermissionGranted) {
						STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onRequestPermissionsResult"), "APPLICATION", " microphone permission not granted");
						if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
							// only list the permission denied with the "Never ask again" option.
							permissionList.add(getString(R.string.require_permission_microphone));
						}
					}

					boolean phonePermissionGranted = PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE);

					if (!phonePermissionGranted) {
						STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onRequestPermissionsResult"), "APPLICATION", " phone permission not granted");
						if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
							// only list the permission denied with the "Never ask again" option.
							permissionList.add(getString(R.string.require_permission_phone));
						}
					}
					// Lists only the permissions denied with "Never ask again". The dialog is
					// shown only when that list is not empty.
					if (!permissionList.isEmpty())
						PermissionUtils.showPermissionDialog(this, permissionList.toArray(new String[permissionList.size()]), 0, null);
				}
				break;
			case 304:
				if (grantResults.length > 0) {
					//permission granted
					if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
						// Both fine and coarse location must be held before the geolocation
						// manager is told it may send a location; fine alone is not enough.
						boolean permissionAccessFineLocation = PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
						boolean permissionAccessCoarseLocation = PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
						if (permissionAccessFineLocation && permissionAccessCoarseLocation)
							STWGeolocationManager.getInstance().handleLocationCouldBeSentAfterLocationPermissionGranted();
					} else if (!shouldShowRequestPermissionRationale(permissions[0])) {
						/* Never ask again" option is checked */
						STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onRequestPermissionsResult"), "APPLICATION", "Show location permission dialog");
						PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_location)}, 0, null);
					}
				}
				break;
			case 256:
				STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onRequestPermissionsResult"), "CONTACT", "REQUEST_CODE_READ_CONTACT");
				if (grantResults.length > 0) {
					boolean permissionReadContactGranted = PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS);
					if (permissionReadContactGranted) {
						STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onRequestPermissionsResult"), "CONTACT", "REQUEST_CODE_READ_CONTACT granted");
						STWContactManager.getInstance().syncSystemContacts();
					} else {
						// After a denial, a false rationale flag is taken to mean the user chose
						// never ask again, and only then does the dialog point them to settings.
						boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
						LogMessageHelper.logBoolean("show Rationale value ", showRationale, STWLoggerHelper.LOGGER,
								Pair.create("BaseActivity", "onRequestPermissionsResult"), "CONTACT");
						// ask again only when the permission was denied with the "Never ask again" option.
						if (!showRationale) {
							String permissionMessage = getString(R.string.require_permission_contacts);
							PermissionUtils.showPermissionDialog(this, new String[]{permissionMessage}, 0, null);
						}
					}
				}
				break;
			case 97:
				if (grantResults.length > 0) {
					List<String> permissionList = new ArrayList<>();
					boolean recordPermissionGranted = PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO);
					if (!recordPermissionGranted) {
						STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onRequestPermissionsResult"), "APPLICATION", " microphone permission not granted");
						if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
							// only list the permission denied with the "Never ask again" option.
							permissionList.add(getString(R.string.require_permission_microphone));
						}
					}

					boolean phonePermissionGranted = PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE);

					if (!phonePermissionGranted) {
						STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onRequestPermissionsResult"), "APPLICATION", " phone permission not granted");
						if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
							// only list the permission denied with the "Never ask again" option.
							permissionList.add(getString(R.string.require_permission_phone));
						}
					}
					if (!permissionList.isEmpty())
						PermissionUtils.showPermissionDialog(this, permissionList.toArray(new String[permissionList.size()]), 0, null);
				}
				break;
			case 96:
				if (grantResults.length > 0) {
					List<String> permissionList = new ArrayList<>();
					STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
					boolean recordPermissionGranted = PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO);
					if (!recordPermissionGranted) {
						logger.d(Pair.create("BaseActivity", "onRequestPermissionsResult"), "APPLICATION", " microphone permission not granted");
						// check if this permission is denied with don't ask again option
						if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
							permissionList.add(getString(R.string.require_permission_microphone));
						}
					}
					boolean phonePermissionGranted = PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE);
					if (!phonePermissionGranted) {
						logger.d(Pair.create("BaseActivity", "onRequestPermissionsResult"), "APPLICATION", " phone permission not granted");
						// check if this permission is denied with don't ask again option
						if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
							permissionList.add(getString(R.string.require_permission_phone));
						}
					}
					// As in cases 288 and 97, the dialog here appears only when something was
					// permanently denied.
					if (!permissionList.isEmpty())
						PermissionUtils.showPermissionDialog(this, permissionList.toArray(new String[permissionList.size()]), 0, null);
					// Independent of the dialog: the permission manager is notified only when both
					// microphone and phone permissions are held.
					if (recordPermissionGranted && phonePermissionGranted) {
						PermissionManager.getInstance().onPermissionsGranted(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE});
					}
				}
				break;
			case 272:
				// No dialogs here; the audio and location checks run separately, so either, both
				// or neither notification can happen.
				if (grantResults.length > 0) {
					boolean recordPermissionGranted = PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO);

					boolean phonePermissionGranted = PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE);

					if (recordPermissionGranted && phonePermissionGranted) {
						PermissionManager.getInstance().onPermissionsGranted(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE});
					}
					boolean fineLocationPermissionGranted = PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
					boolean coarseLocationPermissionGranted = PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
					if (fineLocationPermissionGranted && coarseLocationPermissionGranted)
						STWGeolocationManager.getInstance().handleLocationCouldBeSentAfterLocationPermissionGranted();
				}
				break;
			case 608:
				if (grantResults.length > 0) {
					// Only the first result is checked, and the camera dialog appears only for a
					// denial with never ask again.
					if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permissions[0])) {
						/* Never ask again" option is checked */
						STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onRequestPermissionsResult"), "APPLICATION", "Show location permission dialog");
						PermissionUtils.showPermissionDialog(this, new String[]{getString(R.string.require_permission_camera)}, 0, null);
					}
				}
				break;
			default:
				break;
		}
		// The superclass receives every result after the case handling, including codes not listed
		// here.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Delivered on the main thread, so the UI work below and in onMainEventReceived needs no
	 * thread switch.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(@NonNull MainEvent event) {
		final int action = event.action;
		LogMessageHelper.logInt("event received with action = ", action, STWLoggerHelper.LOGGER,
				Pair.create("BaseActivity", "onMessageEvent"), "MESSAGE");
		// While a logout task runs only actions 2054 and 2055 pass; every other event returns here
		// and does not reach onMainEventReceived.
		if (AppState.logoutTask.running) {
			//There is a log out task running, ignore the other actions.
			if (action != 2054
					&& action != 2055) {
				STWLoggerHelper.LOGGER.i(Pair.create("BaseActivity", "onMessageEvent"), "APPLICATION", "LogoutTask is running : ignore others actions ");
				return;
			}
		}
		final Object data = event.data;
		if (action == 2060) {
			STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onMessageEvent"), "VOIP", "Action : " + "DISPLAY_VIDEO_STREAMING_HEADER_BAR ");

			if (data == null) {
				STWLoggerHelper.LOGGER.w(Pair.create("BaseActivity", "onMessageEvent"), "VOIP", " DISPLAY_VIDEO_STREAMING_HEADER_BAR data is null");
				return;
			}
			// The 2060 payload is read as a session identifier string; a null or empty value
			// returns early, skipping the subclass hook as well.
			String sessionIdentifier = (String) data;
			if (StringUtils.isEmpty(sessionIdentifier)) {
				STWLoggerHelper.LOGGER.w(Pair.create("BaseActivity", "onMessageEvent"), "VOIP", " DISPLAY_VIDEO_STREAMING_HEADER_BAR data is empty");
				return;
			}
			if (videoStreamingBar != null) {
				videoStreamingBar.display();
			}

		}
		else if (action == 2054){
				// After finishing and removing the task the event still reaches
				// onMainEventReceived below.
				finishAndRemoveTask();
		}else if (action == 2055) {
			STWLoggerHelper.LOGGER.d(Pair.create("BaseActivity", "onMessageEvent"), "MESSAGE", "RETURN_TO_LOGIN ");
			startActivity(new Intent(this, MainActivity.class));
		}

		// Called for every event that got past the early returns, after this class has handled it.
		onMainEventReceived(event);
	}

	/**
	 * Resolved by KeyEvent.keyCodeFromString at each key event; when the platform does not know
	 * this name the lookup yields KEYCODE_UNKNOWN.
	 */
	private static final String KEYCODE_DEDICATED = "KEYCODE_DEDICATED";
}
