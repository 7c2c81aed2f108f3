/*
 * Runs a settings screen that shows or hides option rows according to account permissions, and
 * sends each toggle or dialog choice to the matching manager singleton or to stored preferences.
 * onCreateView binds the layout's views and attaches listeners. onResume can scroll to a requested
 * section and then calls refreshOptionsFragmentView, which reads permissions and current states
 * and posts the resulting visibility and checked states to the main thread. Toggle listeners
 * report their outcome through the callback they receive, mostly after an asynchronous manager
 * call returns. Button clicks share one onClick that opens dialogs held in the shared dialog
 * field, and public visibility changes are serialized through processEnabled and a 500 ms click
 * window.
 */
package com.dormeren.smartms.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.account.settings.STWDisplayNameOrderListener;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.ContactsError;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactSettingRequestCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.BeaconError;
import com.dormeren.smartms.lib.core.api.geolocation.ChangeTrackingRuleCallback;
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError;
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconManager;
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconServiceCallback;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.api.geolocation.TrackingDeviceLocationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessSettingsManager;
import com.dormeren.smartms.lib.core.data.item.GeolocTrackingRulesItem;
import com.dormeren.smartms.ui.activity.SettingActivity;
import com.dormeren.smartms.ui.view.ConfirmationCallback;
import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import app.client.common.lib.framework.api.dialog.DialogHelper;
import app.config5.AppConstants;
import app.settings.BaseFragment;
import app.client.common.ui.fragment.QrScanResultCallback;
import app.client.common.ui.fragment.DisplayNameOrderDialogListener;
import app.client.common.ui.fragment.WakeupToggleListener;
import app.client.common.ui.fragment.BeaconToggleListener;
import app.client.common.ui.helper.ProcessIntentHelper;
import app.util.StringUtils;
import app.client.common.util.PermissionUtils;
import app.client.common.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The Settings Options {@link Fragment}.
 */
public class SettingOptionsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The fragment's setting public visibility list item.
     */
    public LinearLayout publicVisibilityContainer;

    /**
     * The fragment's setting public visibility ON/OFF toggle button.
     */
    public SwSwitch publicVisibilityToggle;

    /**
     * The scroll view.
     */
    public ScrollView scrollView;

    /**
     * The fragment's setting geolocation list item.
     */
    public LinearLayout geolocationContainer;

    /**
     * The fragment's setting geolocation high speed list item.
     */
    public LinearLayout highSpeedGeolocContainer;

    /**
     * The fragment's setting geolocation wake up device list item.
     */
    public LinearLayout wakeupDeviceContainer;

    /**
     * The fragment's setting geolocation ON/OFF toggle button.
     */
    public SwSwitch geolocationToggle;

    /**
     * The fragment's setting geolocation high speed ON/OFF toggle button.
     */
    public SwSwitch highSpeedGeolocToggle;

    /**
     * The fragment's setting geolocation wake up device ON/OFF toggle button.
     */
    public SwSwitch wakeupDeviceToggle;

    /**
     * The fragment's setting geolocation battery optimization ON/OFF toggle button.
     */
    public SwSwitch batteryOptimizationToggle;

    /**
     * The fragment's setting geolocation battery optimization list item.
     */
    public LinearLayout batteryOptimizationContainer;

    /**
     * The fragment's setting location list item.
     */
    public LinearLayout locationContainer;

    /**
     * The tracking rules container layout
     */
    public LinearLayout trackingRulesContainer;

    /**
     * The tracking rules selection button
     */
    public Button trackingPeriodButton;

    /**
     * The summary text of the active tracking rule.
     */
    public TextView trackingPeriodSummary;

    /**
     * The fragment's setting beacon service list item.
     */
    public LinearLayout beaconContainer;

    /**
     * The fragment's setting beacon service ON/OFF toggle button.
     */
    public SwSwitch beaconToggle;

    /**
     * The fragment's setting beacon options list item.
     */
    public LinearLayout beaconPopUpContainer;

    /**
     * The fragment's setting beacon options merged enum spinner.
     */
    public Button beaconOptionsButton;

    /**
     * The fragment's setting my business auto save list item.
     */
    public LinearLayout myBusinessAutoSaveContainer;

    /**
     * The fragment's setting my business auto save ON/OFF toggle button.
     */
    public SwSwitch myBusinessAutoSaveToggle;

    /**
     * The fragment's setting mybusiness merged enum spinner.
     */
    public Button myBusinessOptionsButton;

    /**
     * The fragment's setting channel merged enum spinner.
     */
    public Button channelOptionsButton;

    /**
     * The fragment's setting my business pop up confirmation list item.
     */
    public LinearLayout myBusinessPopUpContainer;

    /**
     * The text which inform to the user that when he is in a process and when the process has
     * opened the MY BUSINESS auto save permit the saving every X moments.
     */
    public TextView myBusinessAutoSaveExplanation;

    /**
     * The "MY BUSINESS" section title.
     */
    public CustomFontTextView myBusinessSectionTitle;
    /**
     * The "MY BUSINESS" section view separator.
     */
    public View myBusinessSectionSeparator;

    /**
     * The fragment's display name order sort options merged enum spinner.
     */
    public Button sortContactByButton;


    /**
     * {@link AlertDialog} which allow to choose between many options.
     */
    public AlertDialog dialog;

    /**
     * The fragment's setting availability merged enum spinner.
     */
    public Button availabilityOptionsButton;

    /**
     * The fragment's setting availability visibility.
     */
    public LinearLayout availabilityContainer;

    /**
     * The fragment's setting calls merged enum spinner.
     */
    public Button callsOptionsButton;

    /**
     * The fragment's setting channel visibility.
     */
    public LinearLayout channelContainer;

    /**
     * The fragment's setting calls visibility.
     */
    public LinearLayout callsContainer;

    /**
     * The fragment's QR code decoder container.
     */
    public LinearLayout myBusinessQrContainer;

    /**
     * The fragment's QR code decoder layout.
     */
    public LinearLayout myBusinessQrLayout;

    /**
     * The fragment's setting user pop up preferences visibility.
     */
    public LinearLayout userPopUpPreferencesContainer;

    /**
     * Make sure that the listener click is triggered just once in order to avoid double clicks
     */
    public AtomicBoolean processEnabled = new AtomicBoolean(true);

    /**
     * Time of the last public visibility switch, used to ignore double clicks
     */
    public AtomicLong lastClickTime = new AtomicLong(0);

    /**
     * Callback of the public visibility request now in flight. switchPublicVisibility stores it
     * just before sending the request, and that request's onError and onSuccess report through it
     * and then clear it. A second request cannot overwrite it while the first runs, because
     * processEnabled stays false until one of those two handlers has finished.
     */
    public ConfirmationCallback pendingVisibilityCallback = null;

    /**
     * The visibility value asked for by the request in flight. onSuccess compares it with the
     * value read back from STWContactManager, so the stored callback gets true only when the state
     * after the request equals this value. For example, asking for true and then reading back
     * false confirms false.
     */
    public boolean pendingPublicVisibility;

    /**
     * The list of the "New & chat" first fragment. Filled On {@link
     * #calculateFragmentTitleListAndDefaultPageLabels()}
     */
    public List<String> fragmentTitles;

    /**
     * The list of the tracking rules .
     */
    public List<GeolocTrackingRulesItem> trackingRules;

    /**
     * The selected value of the tracking rules dialog
     */
    public int selectedTrackingRuleIndex;

    /**
     * The section to scroll to when the fragment is resumed.
     */
    public String pendingScrollSection;

    @Override
    public int getFragmentId() {
        return 10;
    }

    @Override
    public int getTitleResId() {
        return R.string.setting_options;
    }

    /**
     * Builds the screen once per view creation. It inflates the layout, looks up every row and
     * control, and registers the display name order listener, which onDestroy removes. It hides
     * the calls row when calls are not fully allowed, then wires toggles to their listeners and
     * buttons to onClick. Visibility and checked states are not set here; onResume sets them later
     * through refreshOptionsFragmentView.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated with the activity as context and no parent view, so the container argument is
        // not used as a root here; the fragment framework attaches the returned view itself.
        View fragmentView = View.inflate(getActivity(), R.layout.fragment_settings_options, null);

        STWLoggerHelper.LOGGER.i(new Pair("SettingOptionsFragment", "onCreateView"), "SETTINGS|SETTINGS_USER", " Settings Options Screen is displayed ");

        if (fragmentView != null) {
            // Each lookup casts to the view type that the layout is expected to use for that id.
            // If the layout holds a different type, the cast throws ClassCastException at this
            // point, during view creation.
            scrollView = (ScrollView) fragmentView.findViewById(R.id.fragment_setting_option_scrollview);
            publicVisibilityContainer = (LinearLayout) fragmentView.findViewById(R.id.setting_public_visibility_container);
            publicVisibilityToggle = (SwSwitch) fragmentView.findViewById(R.id.setting_public_visibility_toggle_btn);
            geolocationContainer = (LinearLayout) fragmentView.findViewById(R.id.setting_geolocation_container);
            batteryOptimizationContainer = (LinearLayout) fragmentView
                    .findViewById(R.id.setting_geolocation_battery_optimization_container);
            locationContainer = (LinearLayout) fragmentView.findViewById(R.id.setting_location_container);
            geolocationToggle = (SwSwitch) fragmentView.findViewById(R.id.setting_geolocation_toggle_btn);
            highSpeedGeolocContainer = (LinearLayout) fragmentView.findViewById(R.id.setting_geolocation_high_speed_geoloc_container);
            highSpeedGeolocToggle = (SwSwitch) fragmentView.findViewById(R.id.setting_high_speed_geoloc);
            wakeupDeviceContainer = (LinearLayout) fragmentView.findViewById(R.id.setting_geolocation_wakeup_device_container);
            wakeupDeviceToggle = (SwSwitch) fragmentView.findViewById(R.id.setting_geolocation_wakeup_device_toggle_btn);
            batteryOptimizationToggle = (SwSwitch) fragmentView
                    .findViewById(R.id.setting_geolocation_battery_optimization_toggle_btn);
            trackingRulesContainer = (LinearLayout) fragmentView.findViewById(R.id.setting_geolocation_tracking_rules_container);
            trackingPeriodButton = (Button) fragmentView.findViewById(R.id.setting_geolocation_tracking_period_spinner);
            trackingPeriodSummary = (TextView) fragmentView.findViewById(R.id.setting_geolocation_tracking_period_summary);
            beaconContainer = (LinearLayout) fragmentView.findViewById(R.id.setting_beacon_service_container);
            beaconToggle = (SwSwitch) fragmentView.findViewById(R.id.setting_beacon_toggle_btn);
            beaconOptionsButton = (Button) fragmentView.findViewById(R.id.setting_beacon_options_spinner);
            beaconPopUpContainer = (LinearLayout) fragmentView.findViewById(R.id.setting_beacon_pop_up_confirmation_container);
            myBusinessAutoSaveContainer = (LinearLayout) fragmentView
                    .findViewById(R.id.fragment_setting_options_mybusiness_auto_save_option_container);
            myBusinessAutoSaveToggle = (SwSwitch) fragmentView.findViewById(R.id.fragment_setting_options_mybusiness_auto_save_toggle);
            myBusinessSectionTitle = (CustomFontTextView) fragmentView
                    .findViewById(R.id.fragment_setting_options_mybusiness_section_title);
            myBusinessSectionSeparator = fragmentView.findViewById(R.id.fragment_setting_options_mybusiness_section_separator_view);
            myBusinessAutoSaveExplanation = (TextView) fragmentView
                    .findViewById(R.id.fragment_setting_options_mybusiness_auto_save_explanation_text);
            myBusinessOptionsButton = (Button) fragmentView.findViewById(R.id.setting_my_business_options_spinner);
            channelContainer = (LinearLayout) fragmentView.findViewById(R.id.setting_channel_container);
            channelOptionsButton = (Button) fragmentView.findViewById(R.id.setting_channel_options_spinner);
            myBusinessPopUpContainer = (LinearLayout) fragmentView.findViewById(R.id.setting_my_business_pop_up_confirmation_container);
            availabilityContainer = (LinearLayout) fragmentView.findViewById(R.id.setting_availability_container);
            availabilityOptionsButton = (Button) fragmentView.findViewById(R.id.setting_availability_options_spinner);
            callsOptionsButton = (Button) fragmentView.findViewById(R.id.setting_calls_options_spinner);
            callsContainer = (LinearLayout) fragmentView.findViewById(R.id.setting_calls_container);
            myBusinessQrContainer = (LinearLayout) fragmentView
                    .findViewById(R.id.fragment_setting_options_mybusiness_scan_process_qr_code_container);
            myBusinessQrLayout = (LinearLayout) fragmentView.findViewById(R.id.fragment_setting_options_mybusiness_scan_process_qr_code_linear_layout);
            sortContactByButton = (Button) fragmentView.findViewById(R.id.setting_action_sort_contact_by_spinner);
            userPopUpPreferencesContainer = (LinearLayout) fragmentView.findViewById(R.id.user_pop_up_preferences_container);

            // Registration is paired with the unregister call in onDestroy. While registered, any
            // change of the display name order made elsewhere reaches displayNameOrderListener,
            // which rewrites the sort button text.
            STWAccountSettings.getInstance().registerToDisplayNameOrderEvents(displayNameOrderListener);

            boolean isVoipCallAllowed = STWCallManager.getInstance().isVoipCallAllowed(getActivity());
            boolean isCallForwardAllowed = STWCallManager.getInstance().isCallForwardAllowed(getActivity());
            // The calls row stays only when both VoIP calls and call forwarding are allowed. For
            // example, VoIP allowed with forwarding refused gives !true || !false = true, so the
            // row becomes GONE. No code on this screen sets it back to VISIBLE, so when both are
            // allowed the row keeps the visibility set in the layout.
            if (!isVoipCallAllowed || !isCallForwardAllowed) {
                callsContainer.setVisibility(View.GONE);
            }
        }

        // Each toggle gets a ToggleStateListener, which receives a callback used to confirm or
        // refuse the change. The buttons and the QR layout all share this fragment's onClick,
        // which tells them apart by comparing view references.
        publicVisibilityToggle.setOnCheckedChangeListener(publicVisibilityListener);
        geolocationToggle.setOnCheckedChangeListener(geolocationListener);
        highSpeedGeolocToggle.setOnCheckedChangeListener(highSpeedGeolocListener);
        wakeupDeviceToggle.setOnCheckedChangeListener(wakeupToggleListener);
        batteryOptimizationToggle.setOnCheckedChangeListener(batteryOptimizationListener);
        beaconToggle.setOnCheckedChangeListener(beaconToggleListener);
        beaconOptionsButton.setOnClickListener(this);
        myBusinessAutoSaveToggle.setOnCheckedChangeListener(autoSaveListener);
        channelOptionsButton.setOnClickListener(this);
        myBusinessOptionsButton.setOnClickListener(this);
        availabilityOptionsButton.setOnClickListener(this);
        sortContactByButton.setOnClickListener(this);
        trackingPeriodButton.setOnClickListener(this);
        myBusinessQrLayout.setOnClickListener(this);
        callsOptionsButton.setOnClickListener(this);

        return fragmentView;
    }

    /**
     * Handles the public visibility switch. With no network it refuses the change at once. When
     * the stored state already equals the requested one it confirms without any request. In every
     * other case it hands off to switchPublicVisibility, which sends the change and confirms once
     * the manager answers.
     */
    public ToggleStateListener publicVisibilityListener = new ToggleStateListener() {

        @Override
        public void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener switchCallback) {
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", " PublicVisibilityToggleButton is pressed ");
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", " isChecked Value : " + isChecked);

            // check network before change visibility
            if (!DialogHelper.isNetworkAvailable(getContext())) {
                // check if network switch off when checked on to not send request to server with no network
                Toast.makeText(getActivity(), R.string.network_dialog_no_connect, Toast.LENGTH_LONG).show();
                // No request is sent. The user sees a toast, and the switch callback receives
                // false so the change is not confirmed.
                switchCallback.onConfirmed(false);
            } else if (isChecked) {
                // Turning on: if STWContactManager already reports visibility enabled, the switch
                // is confirmed at once and nothing is sent. Otherwise switchPublicVisibility(true)
                // sends the request.
                boolean isPublicVisibilityEnabled = STWContactManager.getInstance()
                        .isPublicVisibilityEnabled(getContext());
                STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", " check whether the subscriber can lock his own personal contacts locally : isPublicVisibilityEnabled : " + isPublicVisibilityEnabled);
                if (isPublicVisibilityEnabled) {
                    // check whether the subscriber can lock his own personal contacts locally
                    // if it contacts are already locked by him just set checked toggle without any check
                    switchCallback.onConfirmed(true);
                    return;
                } else {
                    switchPublicVisibility(true, switchCallback);
                }

            } else {
                // Turning off mirrors the on path. An already disabled state confirms at once; an
                // enabled one goes through switchPublicVisibility(false), which applies the
                // double-click and pending-request guards.
                boolean isPublicVisibilityEnabled = STWContactManager.getInstance()
                        .isPublicVisibilityEnabled(getContext());
                STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", " check whether the subscriber can lock his own personal contacts locally : isPublicVisibilityEnabled value :  " + isPublicVisibilityEnabled);
                if (!isPublicVisibilityEnabled) {
                    // if it contacts are not locked by him just set no checked toggle
                    // without any check
                    switchCallback.onConfirmed(true);
                    return;
                } else {
                    switchPublicVisibility(false, switchCallback);
                }
            }
        }
    };

    /**
     * Starts or stops device location tracking to match the toggle. Each outcome is reported
     * through the callback when one is given; otherwise the toggle's checked state is set
     * directly. After success, the tracking-rules section is refreshed because its visibility
     * depends on whether geolocation is enabled.
     */
    public ToggleStateListener geolocationListener = new ToggleStateListener() {

        @Override
        public void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener callback) {
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", " GeolocationToggleButton is pressed ");
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", "isChecked Value = " + isChecked);

            if (isChecked) {
                // Tracking starts asynchronously. The switch state is settled only inside onError
                // or onSuccess below, not when this call returns.
                STWGeolocationManager.getInstance().startTrackingDeviceLocation(getActivity(), new TrackingDeviceLocationCallback() {
                    @Override
                    public void onError(GeolocationError error) {
                        STWLoggerHelper.LOGGER.w(new Pair("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", "an error has accured when start tracking device location");
                        // A null callback is allowed on this path. The toggle itself is then
                        // unchecked so that it shows the failed start.
                        if (callback != null) {
                            callback.onConfirmed(false);
                        } else {
                            geolocationToggle.setChecked(false);
                        }
                        // Error code 4 triggers a runtime request for the fine and coarse location
                        // permissions, using request code 128. Error code 5 opens the dialog that
                        // leads to the system location settings. Any other code only reverts the
                        // toggle.
                        if (error.getCode() == 4) {
                            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onChecked"), "ATTACHMENT", "Access fine or access corse location permissions for marshmallow device are not granted => accessCorseLocationPermissionGranted = false");
                            PermissionUtils.requestPermissions(getActivity(), new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" }, 128);
                        } else if (error.getCode() == 5) {
                            STWLoggerHelper.LOGGER.i(new Pair("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", " Redirect To System Location Service Dialog");
                            showLocationServiceDialog();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onConfirmed(true);
                        } else {
                            geolocationToggle.setChecked(true);
                        }

                        // The refresh runs after the toggle state is settled.
                        // refreshActiveTrackingRulesSection posts its view changes to the main
                        // looper, so it can be called from this callback.
                        refreshActiveTrackingRulesSection();
                    }
                });
            }else {
                // Stopping mirrors starting. A failure confirms false, or puts the toggle back to
                // checked when there is no callback. A success confirms true, or unchecks the
                // toggle, and then refreshes the rules section, which is hidden once
                // isGeolocationEnabled reports false.
                STWGeolocationManager.getInstance().stopTrackingDeviceLocation(getActivity(), new TrackingDeviceLocationCallback() {
                    @Override
                    public void onError(GeolocationError error) {
                        if (callback != null) {
                            callback.onConfirmed(false);
                        }else {
                            geolocationToggle.setChecked(true);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onConfirmed(true);
                        } else {
                            geolocationToggle.setChecked(false);
                        }

                        refreshActiveTrackingRulesSection();
                    }
                });
            }

        }
    };

    /**
     * The high-speed toggle is confirmed before the mode is applied, and
     * enableRealtimeGeolocationMode returns no result here, so this listener has no failure path
     * and never refuses the change.
     */
    public ToggleStateListener highSpeedGeolocListener = new ToggleStateListener() {

        @Override
        public void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener callback) {
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", "Geolocation High Speed ToggleButton is pressed, isChecked Value = " + isChecked);
            if (callback != null) {
                callback.onConfirmed(true);
            }
            STWGeolocationManager.getInstance().enableRealtimeGeolocationMode(getContext(), isChecked);
        }
    };

    /**
     * The beacon and wake-up toggles use separate listener classes that receive this fragment, so
     * their confirm and revert handling lives in those classes rather than here.
     */
    public ToggleStateListener beaconToggleListener = new BeaconToggleListener(this);

    public ToggleStateListener wakeupToggleListener = new WakeupToggleListener(this);

    /**
     * Applies the battery optimization choice synchronously through the geolocation manager and
     * then confirms the switch unconditionally.
     */
    public ToggleStateListener batteryOptimizationListener = new ToggleStateListener() {

        @Override
        public void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener callback) {
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", " GeolocationBatteryOptimizationToggleButton is pressed ");
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", "isChecked Value = " + isChecked);
            STWGeolocationManager.getInstance().enableGeolocationBatteryOptimization(getContext(), isChecked);
            callback.onConfirmed(true);
        }
    };

    /**
     * Process auto save is set asynchronously. The switch is confirmed only when the manager
     * reports success and is refused on MyBusinessError, so the shown state follows the manager's
     * result.
     */
    public ToggleStateListener autoSaveListener = new ToggleStateListener() {

        @Override
        public void onToggleChangeState(final boolean isChecked, final SwitchResponseRevertListener switchCallback) {
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", " procAutoSave = " + isChecked);
            STWMyBusinessSettingsManager.getInstance().enableProcessAutoSave(isChecked, new STWOperationCallback<MyBusinessError>() {
                @Override
                public void onError(@NonNull MyBusinessError error) {
                    switchCallback.onConfirmed(false);
                }

                @Override
                public void onSuccess() {
                    switchCallback.onConfirmed(true);
                }
            });
        }
    };

    /**
     * {@link STWDisplayNameOrderListener} to get notification when
     * the display name order is updated.
     */
    public STWDisplayNameOrderListener displayNameOrderListener = new STWDisplayNameOrderListener() {

        // Called through the account settings registration made in onCreateView. It maps the new
        // order code to the sort button's label, and skips the update when the button is missing
        // or hidden.
        @Override
        public void onDisplayNameOrderUpdated(@NonNull String displayNameOrder) {
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onDisplayNameOrderUpdated"), "AUTHENTICATION", "handle display name order changed");

            // When the button is null or GONE nothing is written; only the log line runs.
            if (sortContactByButton == null || sortContactByButton.getVisibility() == View.GONE) {
                STWLoggerHelper.LOGGER
                        .d(new Pair("SettingOptionsFragment", "refreshDisplayNameOrder"), "SETTINGS|SETTINGS_USER", "not need to refresh Display Name Order");
            }else {
                STWLoggerHelper.LOGGER
                        .d(new Pair("SettingOptionsFragment", "refreshUserAvailability"), "SETTINGS|SETTINGS_USER", "displayNameOrder : " + displayNameOrder);
                // The event can arrive when the fragment has no context, for example after it is
                // detached, in which case getContext() returns null and the text is left
                // unchanged.
                if (getContext() != null && getContext().getResources() != null ) {
                    // "FN" selects the first-name label and "LN" the last-name label. Any other
                    // code falls back to the first-name label. For example, "LN" sets
                    // sort_contact_by_last_name on the button.
                    switch (displayNameOrder) {
                        case "FN":
                            sortContactByButton.setText(getContext().getResources().getText(R.string.sort_contact_by_first_name));
                            break;
                        case "LN":
                            sortContactByButton.setText(getContext().getResources().getText(R.string.sort_contact_by_last_name));
                            break;
                        default:
                            sortContactByButton.setText(getContext().getResources().getText(R.string.sort_contact_by_first_name));

                            break;
                    }
                }

            }

        }
    };


    /**
     * Show the shortcut Settings page in order to activate the location services.
     */

    public void showLocationServiceDialog() {
        // Builds a confirmation dialog whose message embeds the app name. Its positive button
        // opens the system location source settings under request code 1792, and onActivityResult
        // watches for that code to start tracking once location is on.
        String appName = getContext().getResources().getString(R.string.app_name);
        String title = getContext().getResources().getString(R.string.title_alert_geolocation);
        String message = getContext().getResources().getString(R.string.content_alert_geolocation, appName);

        DialogHelper.showConfirmationDialog(getActivity(), title, message, R.string.global_setting,
                R.string.not_now_alert_geolocation, true,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons return early when the fragment is no longer added, since
                        // startActivityForResult on a fragment that is not attached to an activity
                        // throws IllegalStateException.
                        if(!isAdded()){
                            STWLoggerHelper.LOGGER.e(new Pair("SettingOptionsFragment", "redirectToSystemLocationServiceDialog"), "SETTINGS|SETTINGS_USER", "redirectToSystemLocationServiceDialog : fragment not yet attached to the activity");
                            return;
                        }
                        STWLoggerHelper.LOGGER.i(new Pair("SettingOptionsFragment", "redirectToSystemLocationServiceDialog"), "SETTINGS|SETTINGS_USER", " System Location Service Dialog : Ok button is pressed ");
                        Intent locationServicesIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 1792 must match the check in onActivityResult; otherwise
                        // the return from the system settings page will not start tracking.
                        startActivityForResult(locationServicesIntent, 1792);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(!isAdded()){
                            STWLoggerHelper.LOGGER.e(new Pair("SettingOptionsFragment", "redirectToSystemLocationServiceDialog"), "SETTINGS|SETTINGS_USER", "redirectToSystemLocationServiceDialog : fragment not yet attached to the activity");
                            return;
                        }
                        STWLoggerHelper.LOGGER.i(new Pair("SettingOptionsFragment", "redirectToSystemLocationServiceDialog"), "SETTINGS|SETTINGS_USER", " System Location Service Dialog : Cancel button is pressed ");

                    }
                });
    }



    /**
     * Removes the display name order listener registered in onCreateView, so the account settings
     * singleton does not keep calling into this destroyed fragment.
     */
    @Override
    public void onDestroy() {
        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onDestroy"), "SETTINGS|SETTINGS_USER", "onDestroy");
        STWAccountSettings.getInstance().unregisterFromDisplayNameOrderEvents(displayNameOrderListener);
        super.onDestroy();
    }

    /**
     * Start tracking the device location once the system location service is enabled.
     */
    public void handleChangeGeolocation() {
        // Invoked from onActivityResult once the system location service reports enabled. It
        // starts tracking again and, on success, checks the toggle directly and refreshes the
        // rules section. Errors are not reported to the user on this path.
        STWLoggerHelper.LOGGER.i(new Pair("SettingOptionsFragment", "handleChangeGeolocation"), "SETTINGS|SETTINGS_USER", " handle enable geolocation feature ");

        STWGeolocationManager.getInstance().startTrackingDeviceLocation(getActivity(), new TrackingDeviceLocationCallback() {
            @Override
            public void onError(GeolocationError error) {

            }

            @Override
            public void onSuccess() {
                geolocationToggle.setChecked(true);
                refreshActiveTrackingRulesSection();
            }
        });


    }

    /**
     * Single click handler for every button on the screen. Each branch compares the clicked view
     * with a stored field, so exactly one branch runs for a given view. Most branches read current
     * preferences, open a dialog stored in the shared dialog field, and write the choices back
     * only when the positive button is pressed.
     */
    @Override
    public void onClick(@NonNull View v) {
        if (v == sortContactByButton) {
            String currentDisplayNameOrder;
            // The dialog field is shared by all branches, so a new dialog opens only when none is
            // showing. A second tap while any settings dialog is open does nothing.
            if (dialog == null || !dialog.isShowing()) {
                STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "showDisplayNameOrderDialog"), "SETTINGS|SETTINGS_USER", " show Display Name Order Dialog ");
                CharSequence[] sortContactsByChoices =
                        new CharSequence[] {getContext().getString(R.string.sort_contact_by_first_name),
                                getContext().getString(R.string.sort_contact_by_last_name)};

                // The button's current text is handed to DisplayNameOrderDialogListener together
                // with this fragment, so the listener can compare it with the new choice.
                currentDisplayNameOrder = sortContactByButton.getText().toString();
                // The preselected row is 1 (last name) when reverse name display is enabled,
                // otherwise 0 (first name). This matches the order of sortContactsByChoices built
                // just above.
                int checkedItem = STWContactManager.getInstance().isReverseContactNameDisplayEnabled(getContext()) != false ? 1 : 0;
                dialog =
                        DialogHelper.showSingleChoiceDialog(getContext(), null, sortContactsByChoices, checkedItem,
                                new DisplayNameOrderDialogListener(this, currentDisplayNameOrder));
            }
        }
        if (v == channelOptionsButton) {
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "Channel Options Button setting pressed");
            String disconnectFromChannelItem = getResources().getString(R.string.settings_options_disconnect_from_channel);
            String connectToChannelItem = getResources().getString(R.string.settings_options_connect_to_channel);

            // When multiple channels are allowed, the connect-to-channel prompt is not offered.
            // The dialog then has one row instead of two, which changes how array positions map to
            // preference keys.
            boolean isMultiChannelAllowed = STWCallManager.getInstance().isMultiChannelAllowed(getContext());
            boolean defValueChoice1;
            boolean defValueChoice2;

            // Both channel prompt flags come from stored preferences, and AppConstants supplies
            // the defaults when nothing is stored yet.
            defValueChoice1 = DialogHelper.getPreferences(getContext()).getBoolean("setting_ask_me_again_before_switch_channel", AppConstants.isAskForSwitchingToChannel);
            defValueChoice2 = DialogHelper.getPreferences(getContext()).getBoolean("setting_ask_me_again_before_leave_channel", AppConstants.isAskForLeavingChannel);

            final boolean[] checkedItem;
            final String[] channelChoices;
            // Position mapping: in multi-channel mode, index 0 is the leave prompt. Otherwise
            // index 0 is the switch prompt and index 1 is the leave prompt. For example, with
            // single channel and stored values true and false, the dialog shows connect checked
            // and disconnect unchecked.
            if (isMultiChannelAllowed) {
                channelChoices = new String[] { disconnectFromChannelItem };
                checkedItem = new boolean[] { defValueChoice2 };
            } else {
                channelChoices = new String[] { connectToChannelItem, disconnectFromChannelItem };
                checkedItem = new boolean[] { defValueChoice1, defValueChoice2 };
            }
            if (dialog == null || !dialog.isShowing()) {
                dialog =
                        DialogHelper.showMultiChoiceDialog(getActivity(), getString(R.string.setting_select_dialog_confirmation_title), channelChoices, checkedItem,
                                R.string.global_positive, R.string.global_negative, true, new DialogInterface.OnMultiChoiceClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        // Ticks only update the local array that the dialog was
                                        // built from. Nothing is persisted until the positive
                                        // button is pressed, so cancelling drops every change.
                                        checkedItem[which] = isChecked;
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The write-back uses the same position mapping as the
                                        // dialog's construction. isMultiChannelAllowed is captured
                                        // when the dialog opens, so a permission change while the
                                        // dialog is open does not shift the indices.
                                        if (!isMultiChannelAllowed) {
                                            DialogHelper.getPreferences(getContext()).putBoolean("setting_ask_me_again_before_switch_channel",
                                                    checkedItem[0]);
                                            DialogHelper.getPreferences(getContext()).putBoolean("setting_ask_me_again_before_leave_channel",
                                                    checkedItem[1]);
                                        } else {
                                            DialogHelper.getPreferences(getContext()).putBoolean("setting_ask_me_again_before_leave_channel",
                                                    checkedItem[0]);
                                        }
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The negative button only dismisses; the preferences keep
                                        // their earlier values.
                                        dialog.dismiss();
                                    }
                                });
            }
        }

        if (v == myBusinessOptionsButton) {
            // Reads five confirmation prompt flags. The first four default to AppConstants values,
            // and the auto cleaning prompt defaults to true when it has never been stored.
            final boolean isAskingProcessOwnerDialog =
                    DialogHelper.getPreferences(getContext()).getBoolean("ask_owner_dialog",
                            AppConstants.isAskingProcessOwnerDialog);
            final boolean isAskingProcessOwnerCancellationDialog =
                    DialogHelper.getPreferences(getContext()).getBoolean("ask_cancel_owner_dialog",
                            AppConstants.isAskingProcessOwnerCancellationDialog);
            final boolean isAskingProcessCompletionDialog =
                    DialogHelper.getPreferences(getContext()).getBoolean("ask_complete_process_dialog",
                            AppConstants.isAskingProcessCompletionDialog);
            final boolean isAskingProcessCancellationDialog =
                    DialogHelper.getPreferences(getContext()).getBoolean("ask_cancel_process_dialog",
                            AppConstants.isAskingProcessCancellationDialog);
            final boolean isAskingProcessAutoCleaningDialog =
                    DialogHelper.getPreferences(getContext()).getBoolean("ask_process_auto_cleaning_dialog", true);

            // Positions 0 to 4 of this array are written back to the five keys in the same order.
            // The setting_my_business_options string array is therefore expected to list its
            // labels in that order, one per flag.
            final boolean[] checkedItem =
                    new boolean[] { isAskingProcessOwnerDialog, isAskingProcessOwnerCancellationDialog, isAskingProcessCompletionDialog,
                            isAskingProcessCancellationDialog, isAskingProcessAutoCleaningDialog };

            final String[] checkBoxLabels = getResources().getStringArray(R.array.setting_my_business_options);
            if (dialog == null || !dialog.isShowing()) {
                dialog =
                        DialogHelper.showMultiChoiceDialog(getActivity(), getString(R.string.setting_select_dialog_confirmation_title), checkBoxLabels, checkedItem,
                                R.string.global_positive, R.string.global_negative, true, new DialogInterface.OnMultiChoiceClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        checkedItem[which] = isChecked;
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    // The positive button stores all five flags, including ones
                                    // the user did not touch, so each key is written even when its
                                    // value is unchanged.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Process Owner
                                        DialogHelper.getPreferences(getActivity()).putBoolean("ask_owner_dialog",
                                                checkedItem[0]);

                                        // Process Owner Cancellation
                                        DialogHelper.getPreferences(getActivity()).putBoolean(
                                                "ask_cancel_owner_dialog", checkedItem[1]);

                                        // Process Completion
                                        DialogHelper.getPreferences(getActivity()).putBoolean("ask_complete_process_dialog",
                                                checkedItem[2]);

                                        // Process Cancellation
                                        DialogHelper.getPreferences(getActivity())
                                                .putBoolean("ask_cancel_process_dialog", checkedItem[3]);

                                        // Process Auto Cleaning
                                        DialogHelper.getPreferences(getContext()).putBoolean("ask_process_auto_cleaning_dialog", checkedItem[4]);
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
            }
        }

        if (v == availabilityOptionsButton) {
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "Conversations with available contacts Options Button setting pressed");
            final String changeStatus = getResources().getString(R.string.user_availability_change_status);

            // The availability dialog has a single row. Its stored flag defaults to
            // AppConstants.isAskingUserAvailabilityDialog when unset, and position 0 is written
            // back to the same key on the positive button.
            final boolean defValueChoice = DialogHelper.getPreferences(getContext()).getBoolean("ask_again_user_availability", AppConstants.isAskingUserAvailabilityDialog);

            final String[] availabilityChoices = new String[] { changeStatus };
            final boolean[] checkedItem = new boolean[] { defValueChoice };

            if (dialog == null || !dialog.isShowing()) {
                dialog =
                        DialogHelper.showMultiChoiceDialog(getActivity(), getString(R.string.setting_select_dialog_confirmation_title), availabilityChoices, checkedItem,
                                R.string.global_positive, R.string.global_negative, true, new DialogInterface.OnMultiChoiceClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        checkedItem[which] = isChecked;
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DialogHelper.getPreferences(getContext()).putBoolean("ask_again_user_availability",
                                                checkedItem[0]);

                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
            }
        }

        if (v == callsOptionsButton) {
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "mCallsOptionsButton Button setting pressed");

            // Both call forwarding flags default to false when unset. Position 0 of the
            // setting_calls_options array maps to the save-settings key and position 1 to the
            // prompt-always key.
            final boolean isCallForwardSettingsAllowed =
                    DialogHelper.getPreferences(getContext()).getBoolean("call_forward_save_settings_dont_show_again", false);

            final boolean isCallForwardAllowed =
                    DialogHelper.getPreferences(getContext()).getBoolean("call_forward_prompt_always_dont_show_again",
                            false);

            final boolean[] checkedItem =
                    new boolean[] { isCallForwardSettingsAllowed, isCallForwardAllowed };

            final String[] checkBoxLabels = getResources().getStringArray(R.array.setting_calls_options);
            if (dialog == null || !dialog.isShowing()) {
                dialog =
                        DialogHelper.showMultiChoiceDialog(getActivity(), getString(R.string.setting_select_dialog_confirmation_title), checkBoxLabels, checkedItem,
                                R.string.global_positive, R.string.global_negative, true, new DialogInterface.OnMultiChoiceClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        checkedItem[which] = isChecked;
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Register call forward settings preference
                                        DialogHelper.getPreferences(getActivity()).putBoolean("call_forward_save_settings_dont_show_again",
                                                checkedItem[0]);

                                        // Register call forward prompt preference
                                        DialogHelper.getPreferences(getActivity()).putBoolean("call_forward_prompt_always_dont_show_again",
                                                checkedItem[1]);
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
            }
        }

        // Builds a single-choice dialog of the available tracking rules plus a final "always
        // tracked" row. The positive button then asks the geolocation manager to make the chosen
        // rule active. The network is checked both before opening and again at confirm time.
        if (v == trackingPeriodButton) {
            //check network before change Active Geolocation Tracking Rule
            if (!DialogHelper.isNetworkAvailable(getContext())) {
                STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "can not change activeGeolocationTrackingRule because no network available ");
                Toast.makeText(getActivity(), R.string.network_dialog_no_connect, Toast.LENGTH_LONG).show();
                return;
            }

            // The active rule's uuid stays at its empty initial value when the manager reports no
            // active rule. The always-tracked preselection below relies on that case.
            String activeGeolocationTrackingRuleUuid = "";
            GeolocTrackingRulesItem geolocTrackingRulesItem =
                    STWGeolocationManager.getInstance().getActiveGeolocationTrackingRule(getContext());
            if (geolocTrackingRulesItem != null) {
                activeGeolocationTrackingRuleUuid = geolocTrackingRulesItem.getTrackingRuleUuid();
            }

            // The fetched list is kept in the trackingRules field because the positive handler
            // reads it later. A null result becomes an empty list, so the dialog then offers only
            // the always-tracked row.
            trackingRules = STWGeolocationManager.getInstance().getAllTrackingRules(getContext());
            if (trackingRules == null) {
                STWLoggerHelper.LOGGER.w(new Pair("SettingOptionsFragment", "onAttachmentClick"), "GEOLOC", "tracking rules list is null ");
                trackingRules = new ArrayList<>();
            }

            ArrayList<String> labels = new ArrayList<>(trackingRules.size() + 1);
            // Stays -1 when the active uuid matches none of the listed rules. That leaves no row
            // preselected, and the positive handler then dismisses without sending anything unless
            // the user picks a row.
            int selectedTrackingRuleId = -1;

            for (int i = 0; i < trackingRules.size(); i++) {
                labels.add(buildTrackingRuleLabel(trackingRules.get(i)));
                if (!StringUtils.isEmpty(activeGeolocationTrackingRuleUuid)
                        && activeGeolocationTrackingRuleUuid.equals(trackingRules.get(i).getTrackingRuleUuid())) {
                    selectedTrackingRuleId = i;
                }
            }
            // The always-tracked label is appended last, at index trackingRules.size(). With 3
            // rules and no active uuid, index 3 is preselected; with the active uuid matching the
            // rule at index 1, index 1 is preselected.
            labels.add(getString(R.string.setting_tracking_rules_always_tracked_label));
            selectedTrackingRuleIndex =
                    StringUtils.isEmpty(activeGeolocationTrackingRuleUuid) ? trackingRules.size() : selectedTrackingRuleId;


            if (dialog == null || !dialog.isShowing()) {
                // The active uuid is copied into a final local so that the positive handler can
                // compare against the value shown when the dialog opened.
                final String finalActiveGeolocationTrackingRuleUuid = activeGeolocationTrackingRuleUuid;
                dialog = DialogHelper.showSingleChoiceConfirmationDialog(getActivity(), getString(R.string.setting_select_dialog_confirmation_title), labels, selectedTrackingRuleIndex,
                        R.string.global_positive, R.string.global_negative, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each tap updates the field, so the positive handler acts on the
                                // last row tapped, or on the preselected index when nothing was
                                // tapped.
                                selectedTrackingRuleIndex=which;
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //check network before change Active Geolocation Tracking Rule
                                if (!DialogHelper.isNetworkAvailable(getContext())) {
                                    STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "can not change activeGeolocationTrackingRule because no network available ");
                                    Toast.makeText(getActivity(), R.string.network_dialog_no_connect, Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                    return;
                                }

                                String selectedTrackingRuleUuid = "";
                                // A negative index means nothing is selected, which happens when
                                // the active rule was not in the list and no row was tapped. The
                                // dialog simply closes.
                                if (selectedTrackingRuleIndex < 0) {
                                    dialog.dismiss();
                                    return;
                                }
                                // Any index below the list size is a real rule. The index equal to
                                // the size is the always-tracked row handled in the else branch.
                                if (selectedTrackingRuleIndex != DialogHelper.requireNonNull(trackingRules).size()) {
                                    GeolocTrackingRulesItem selectedTrackingRulesItem =
                                            DialogHelper.requireNonNull(trackingRules).get(selectedTrackingRuleIndex);
                                    STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "selectedTrackingRulesItem = " + selectedTrackingRulesItem.toString());
                                    // Picking the rule that is already active sends nothing and
                                    // only closes the dialog.
                                    if (!StringUtils.isEmpty(finalActiveGeolocationTrackingRuleUuid)
                                            && finalActiveGeolocationTrackingRuleUuid
                                            .equals(selectedTrackingRulesItem.getTrackingRuleUuid())) {
                                        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "selectedTrackingRulesItem is already activeTrackingRule");
                                        dialog.dismiss();
                                        return;
                                    }
                                    // The button is disabled until the change request completes.
                                    // It is re-enabled on error, and on success while the
                                    // fragment is added.
                                    trackingPeriodButton.setEnabled(false);
                                    // A real rule supplies its own uuid for the request. The
                                    // always-tracked row leaves the uuid at the value set at the
                                    // start of this handler.
                                    selectedTrackingRuleUuid = selectedTrackingRulesItem.getTrackingRuleUuid();
                                } else {
                                    // Choosing always tracked while no rule is active sends
                                    // nothing, since the active uuid being empty already
                                    // corresponds to that row's preselection.
                                    if (StringUtils.isEmpty(finalActiveGeolocationTrackingRuleUuid)) {
                                        STWLoggerHelper.LOGGER.w(new Pair("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "Always tracked is already activeTrackingRule");
                                        dialog.dismiss();
                                        return;
                                    }
                                }

                                // The change request is asynchronous. Its success handler
                                // refreshes the summary and re-enables the period button, and its
                                // error handler only re-enables the button.
                                STWGeolocationManager.getInstance().changeGeolocationTrackingRuleRequest(getContext(),
                                        selectedTrackingRuleUuid, new ChangeTrackingRuleCallback() {
                                            @Override
                                            public void success() {
                                                // The answer can arrive after the fragment has left
                                                // its activity. In that case the refresh is skipped,
                                                // because it needs an added fragment to read
                                                // resources.
                                                if (!isAdded()) {
                                                    STWLoggerHelper.LOGGER
                                                            .e(new Pair("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER",
                                                                    "callback to change ActiveGeolocationTrackingRule : fragment not yet attached to the activity");
                                                    return;
                                                }

                                                refreshActiveTrackingRulesSection();
                                                trackingPeriodButton.setEnabled(true);
                                            }

                                            @Override
                                            public void onError(GeolocationError error) {
                                                STWLoggerHelper.LOGGER.e(new Pair("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "callback to change ActiveGeolocationTrackingRule : Return error");
                                                trackingPeriodButton.setEnabled(true);
                                            }
                                        });
                                // The dialog closes right after the request is sent, without
                                // waiting for its answer; the disabled button shows that the
                                // request is pending.
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                STWLoggerHelper.LOGGER.i(new Pair("SettingOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "Geolocation Tracking Rules Dialog : Cancel Button is pressed : ");
                                dialog.dismiss();
                            }
                        });
            }
        }

        if (v == myBusinessQrLayout) {
            // QR scanning is delegated to ProcessIntentHelper. QrScanResultCallback receives this
            // fragment and handles the scan result.
            ProcessIntentHelper.getInstance().scanProcessQrCode(getActivity(), new QrScanResultCallback(this));
        }

        if (v == beaconOptionsButton) {
            // The beacon Bluetooth alert popup flag defaults to true when unset. Its single
            // checkbox is written back to the same key on the positive button.
            boolean beaconPopupEnabledDefaultValue = DialogHelper.getPreferences(getContext()).getBoolean("BeaconBluetoothAlertPopup", true);
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onClick"), "SETTINGS", " beaconBluetoothAlertPopup value : " + beaconPopupEnabledDefaultValue);
            final boolean[] checkedItem = new boolean[] { beaconPopupEnabledDefaultValue };

            final String[] checkBoxLabels =
                    new String[] { getResources().getString(R.string.setting_popup_beacon_title) };

            if (dialog == null || !dialog.isShowing()) {
                dialog =
                        DialogHelper.showMultiChoiceDialog(getActivity(), getString(R.string.setting_select_dialog_confirmation_title), checkBoxLabels, checkedItem,
                                R.string.global_positive, R.string.global_negative, true, new DialogInterface.OnMultiChoiceClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        checkedItem[which] = isChecked;
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onClick"), "SETTINGS", " beaconBluetoothAlertPopup dialog : OK Button is pressed");
                                        STWLoggerHelper.LOGGER
                                                .d(new Pair("SettingOptionsFragment", "onClick"), "SETTINGS", " beaconBluetoothAlertPopup new value saved : " + checkedItem[0]);
                                        DialogHelper.getPreferences(getContext()).putBoolean("BeaconBluetoothAlertPopup", checkedItem[0]);
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
            }
        }
    }

    /**
     * Handles the returns from screens opened for a result. Code 1792, the location settings page,
     * restarts tracking only when system location is now on. Codes 1823 and 1824 enable the beacon
     * service and then sync the beacon toggle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER", "requestCode " + requestCode);

        if (requestCode == 1792) {
            boolean isSystemLocationEnabled = DialogHelper.isSystemLocationEnabled(getActivity());
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER", "isSystemLocationEnabled = " + isSystemLocationEnabled);
            // Leaving the settings page with location still off changes nothing, so the
            // geolocation toggle keeps whatever state the failed start left it in.
            if (isSystemLocationEnabled == true) {
                handleChangeGeolocation();
            }
        }else if (requestCode == 1823 || requestCode == 1824) {
            STWBeaconManager.getInstance().enableBeaconService(getActivity(), true, new STWBeaconServiceCallback() {
                @Override
                public void onSuccess() {
                    STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER", "enableBeaconService success");
                    // The toggle is set from the manager's reported state rather than to true, so
                    // it reflects what enableBeaconService actually achieved. A failure is only
                    // logged and the toggle is left unchanged.
                    boolean isBeaconActivated = STWBeaconManager.getInstance().isBeaconActivated(getContext());
                    beaconToggle.setChecked(isBeaconActivated);
                }

                @Override
                public void onError(BeaconError error) {
                    STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "onActivityResult"), "SETTINGS|SETTINGS_USER", "enableBeaconService fail with error = " + error);
                }
            });
        }
    }

    /*
     * Build the label which will be displayed for each tracking rules item
     */

    public final String buildTrackingRuleLabel(GeolocTrackingRulesItem geolocTrackingRulesItem) {

        // Builds the dialog label and the summary text: optional rule label plus a newline, then a
        // days part, then a "from start to end" part, each followed by a space. For example, days
        // "1,3,5" give the days label followed by the names for Monday, Wednesday and Friday
        // separated by ", ". The result always ends with a trailing space when days or times are
        // present.
        StringBuilder label = new StringBuilder("");
        String trackingRuleLabel = geolocTrackingRulesItem.getLabel();
        // An empty rule label adds nothing, not even the newline, so the label then starts
        // directly with the days part.
        if (!StringUtils.isEmpty(trackingRuleLabel)) {
            label.append(trackingRuleLabel);
            label.append("\n");
        }
        String days = geolocTrackingRulesItem.getDays();
        if (!StringUtils.isEmpty(days)) {
            String[] splitDays = days.split(",");
            // Seven comma-separated entries produce the everyday label instead of listing days.
            // The count is of entries, not distinct values, so "1,1,2,3,4,5,6" also counts as
            // every day.
            if (splitDays.length == 7) {
                label.append(getString(R.string.setting_tracking_rules_everyday_label));
            } else if (splitDays.length >= 1) {
                label.append(getString(R.string.setting_tracking_rules_days_label));
                label.append(" ");
                for (int i = 0; i < splitDays.length; i++) {
                    if (i > 0) {
                        label.append(", ");
                    }
                    // Entries 1 to 7 map Monday to Sunday. An entry outside that range appends no
                    // name, but the ", " separator is still added before it. A non-numeric entry
                    // makes Integer.parseInt throw NumberFormatException, which this method does
                    // not catch.
                    switch (Integer.parseInt(splitDays[i])) {
                        case 1:
                            label.append(DateFormatUtils.getDayOfWeekName(Calendar.MONDAY));
                            break;
                        case 2:
                            label.append(DateFormatUtils.getDayOfWeekName(Calendar.TUESDAY));
                            break;
                        case 3:
                            label.append(DateFormatUtils.getDayOfWeekName(Calendar.WEDNESDAY));
                            break;
                        case 4:
                            label.append(DateFormatUtils.getDayOfWeekName(Calendar.THURSDAY));
                            break;
                        case 5:
                            label.append(DateFormatUtils.getDayOfWeekName(Calendar.FRIDAY));
                            break;
                        case 6:
                            label.append(DateFormatUtils.getDayOfWeekName(Calendar.SATURDAY));
                            break;
                        case 7:
                            label.append(DateFormatUtils.getDayOfWeekName(Calendar.SUNDAY));
                            break;
                    }
                }
            }
            label.append(" ");
        }
        String startTimes = geolocTrackingRulesItem.getStartTimes();
        String endTimes = geolocTrackingRulesItem.getEndTimes();
        // Times are shown only when both start and end strings are non-empty. Only the first entry
        // of each comma-separated list is used, so "1000,2000" as start times shows just the first
        // value.
        if (!StringUtils.isEmpty(startTimes) && !StringUtils.isEmpty(endTimes)) {
            String[] splitStartTimes = startTimes.split(",");
            String[] splitEndTimes = endTimes.split(",");
            if (splitStartTimes.length > 0 && splitEndTimes.length > 0) {
                label.append(getString(R.string.setting_tracking_rules_from_label));
                label.append(" ");
                // Each time entry is parsed as a long of milliseconds and formatted by
                // DateFormatUtils.formatTime with the current context. A non-numeric entry throws
                // NumberFormatException from Long.parseLong.
                long timeInMillis = Long.parseLong(splitStartTimes[0]);
                String formattedStartTime = DateFormatUtils.formatTime(getContext(), timeInMillis);
                STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshActiveTrackingRulesSection"), "GEOLOC", "formattedStartTime = " + formattedStartTime);
                label.append(formattedStartTime);
                label.append(" ");
                label.append(getString(R.string.setting_tracking_rules_to_label));
                label.append(" ");
                timeInMillis = Long.parseLong(splitEndTimes[0]);
                String formattedEndTime = DateFormatUtils.formatTime(getContext(), timeInMillis);
                STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshActiveTrackingRulesSection"), "GEOLOC", "formattedEndTime = " + formattedEndTime);
                label.append(formattedEndTime);
                label.append(" ");
            }
        }

        return label.toString();
    }

    /**
     * Decides whether the tracking-rules row is visible, whether its change button shows, and what
     * summary it displays. All reads run on the calling thread, and every view update is posted to
     * the main looper, so the method can be called from manager callbacks as well as from the UI
     * thread.
     */
    public void refreshActiveTrackingRulesSection() {

        // Skipped when the fragment is not added, since getString and the context lookups below
        // need an attached fragment.
        if (!isAdded()) {
            STWLoggerHelper.LOGGER.e(new Pair("SettingOptionsFragment", "refreshActiveTrackingRulesSection"), "SETTINGS|SETTINGS_USER", "refreshActiveTrackingRulesSection : fragment not yet attached to the activity");
            return;
        }

        STWLoggerHelper.LOGGER.i(new Pair("SettingOptionsFragment", "refreshActiveTrackingRulesSection"), "SETTINGS|SETTINGS_USER", "refresh Active TrackingRules section");

        boolean isGeolocationActivated = STWGeolocationManager.getInstance().isGeolocationEnabled(getContext());
        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshActiveTrackingRulesSection"), "SETTINGS|SETTINGS_USER", " isGeolocationActivated value " + isGeolocationActivated);

        long subscriberDataStatus = STWGeolocationManager.getInstance().getGeolocationStatus(getContext());
        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshActiveTrackingRulesSection"), "SETTINGS|SETTINGS_USER", " subscriberDataStatus value : " + subscriberDataStatus);

        boolean allowGeolocationTrackingRules =
                STWGeolocationManager.getInstance().isGeolocationTrackingRulesEnabled(getContext());
        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshActiveTrackingRulesSection"), "SETTINGS|SETTINGS_USER", " allowGeolocationTrackingRules value : " + allowGeolocationTrackingRules);

        boolean canChangeGeolocationTrackingRules =
                STWGeolocationManager.getInstance().isChangingTrackingRulesEnabled(getContext());
        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshActiveTrackingRulesSection"), "SETTINGS|SETTINGS_USER", " canChangeGeolocationTrackingRules value : " + canChangeGeolocationTrackingRules);

        GeolocTrackingRulesItem activeGeolocationTrackingRule =
                STWGeolocationManager.getInstance().getActiveGeolocationTrackingRule(getContext());
        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshActiveTrackingRulesSection"), "SETTINGS|SETTINGS_USER", " activeGeolocationTrackingRule value : "
                + ((activeGeolocationTrackingRule != null) ? activeGeolocationTrackingRule.getTrackingRuleUuid() : null));

        // The row is hidden when geolocation is off, the geolocation status is 0, tracking rules
        // are disabled, or rules cannot be changed and no rule with a uuid is active. For example,
        // enabled geolocation, status 1, rules enabled, changing not allowed and an active rule
        // with a uuid keeps the row visible with the button hidden.
        if (!isGeolocationActivated || subscriberDataStatus == 0 || !allowGeolocationTrackingRules ||
                ((!canChangeGeolocationTrackingRules) && (StringUtils.isEmpty((activeGeolocationTrackingRule != null) ? activeGeolocationTrackingRule.getTrackingRuleUuid() : null)))) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    trackingRulesContainer.setVisibility(View.GONE);
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    trackingRulesContainer.setVisibility(View.VISIBLE);
                    // The change button shows only when changing rules is allowed. Otherwise the
                    // row shows the summary alone.
                    if (canChangeGeolocationTrackingRules) {
                        trackingPeriodButton.setVisibility(View.VISIBLE);
                    } else {
                        trackingPeriodButton.setVisibility(View.GONE);
                    }
                }
            });

            // No active rule shows the always-tracked label, which matches the last row of the
            // selection dialog. An active rule is described with the same builder as the dialog
            // rows.
            final String summary = activeGeolocationTrackingRule == null ? getString(R.string.setting_tracking_rules_always_tracked_label)
                    : buildTrackingRuleLabel(activeGeolocationTrackingRule);

            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    trackingPeriodSummary.setText(summary);
                    trackingPeriodSummary.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Recomputes the whole screen from the managers' permission and state flags. The flags are
     * read on the calling thread; one runnable posted to the main looper then applies visibility
     * and checked states. If none of the main features is allowed, it backs out of the screen
     * through SettingActivity. onResume calls it each time the screen returns.
     */
    public void refreshOptionsFragmentView() {

        boolean allowOrganisationLockChange = STWContactManager.getInstance().isPublicVisibilityChangeEnabled(getContext());
        boolean isVoipCallAllowed = STWCallManager.getInstance().isVoipCallAllowed(getActivity());
        boolean isWalkieTalkieAllowed = STWCallManager.getInstance().isWalkieTalkieAllowed(getActivity());
        boolean isMyBusinessAllowed = STWMyBusinessSettingsManager.getInstance().isMyBusinessAllowed(getContext());
        boolean canDesactivateGeolocation = STWGeolocationManager.getInstance().canChangeGeolocationFeature(getContext());
        boolean highSpeedGeolocOption = STWGeolocationManager.getInstance().isRealtimeGeolocationEnabled(getContext());
        long subscriberDataStatus = STWGeolocationManager.getInstance().getGeolocationStatus(getContext());
        boolean userAvailabilityAllowed = STWAccountSettings.getInstance().isUserAvailabilityAllowed(getContext());
        boolean isReverseContactNameDisplayEnabled = STWContactManager.getInstance().isReverseContactNameDisplayEnabled(getContext());
        boolean isBeaconServiceAllowed = STWBeaconManager.getInstance().isBeaconServiceAllowed(getContext());

        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshOptionsFragmentView"), "SETTINGS|SETTINGS_USER", " allowOrganisationLockChange value : " + allowOrganisationLockChange + " isVoipCallAllowed : "
                + isVoipCallAllowed + " isWalkieTalkieAllowed : " + isWalkieTalkieAllowed + " isAllowMyBusiness : " + isMyBusinessAllowed
                + " canDesactivateGeolocation value : " + canDesactivateGeolocation +" highSpeedGeolocOption value : " + highSpeedGeolocOption + " subscriberDataStatus value : " + subscriberDataStatus + " isBeaconServiceAllowed = " + isBeaconServiceAllowed);

        // Every view change below happens inside this single runnable, so the rows update together
        // on the main thread after the flags above were read.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Geolocation section
                // - High speed geoloc option
                highSpeedGeolocToggle.setChecked(highSpeedGeolocOption);
                // The availability row depends only on isUserAvailabilityAllowed, independently of
                // the larger feature check below.
                if (userAvailabilityAllowed) {
                    availabilityContainer.setVisibility(View.VISIBLE);
                } else {
                    availabilityContainer.setVisibility(View.GONE);
                }
                // The sort button text follows the same rule as the dialog preselection in
                // onClick: reverse display means last name, otherwise first name.
                if (isReverseContactNameDisplayEnabled){
                    sortContactByButton.setText(getContext()
                            .getResources().getText(R.string.sort_contact_by_last_name));
                }else {
                    sortContactByButton.setText(getContext()
                            .getResources().getText(R.string.sort_contact_by_first_name));
                }

                // The screen stays open when any one of these holds: visibility changes allowed,
                // geolocation status non-zero together with permission to turn geolocation off,
                // VoIP, walkie-talkie, or my business allowed. For example, only walkie-talkie
                // allowed keeps the screen and shows just the rows tied to it.
                if (allowOrganisationLockChange || (subscriberDataStatus != 0 && canDesactivateGeolocation) || isVoipCallAllowed
                        || isWalkieTalkieAllowed || isMyBusinessAllowed) {

                    if (allowOrganisationLockChange) {
                        publicVisibilityContainer.setVisibility(View.VISIBLE);
                        boolean isPublicVisibilityEnabled = STWContactManager.getInstance()
                                .isPublicVisibilityEnabled(getContext());
                        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshOptionsFragmentView"), "SETTINGS|SETTINGS_USER", " isPublicVisibilityEnabled value " + isPublicVisibilityEnabled);
                        // The switch is set from the stored state each time the screen refreshes,
                        // so it reflects the value left by the last request.
                        publicVisibilityToggle.setChecked(isPublicVisibilityEnabled);
                    }else {
                        publicVisibilityContainer.setVisibility(View.GONE);
                    }

                    // A geolocation status of 0 hides every geolocation row in the else branch
                    // below. Any other value shows the geolocation and high-speed rows and then
                    // refines them.
                    if (subscriberDataStatus != 0) {
                        // A configured minimum distance above 0.0 switches the high-speed row's
                        // title and explanation to the distance-based wording. At 0.0 or below,
                        // the high-speed tracking texts are used.
                        boolean allowEnforceDistanceBasedTracking =
                                STWGeolocationManager.getInstance().getConfiguredMinDistanceForFastTracking(getContext()) > 0.0;

                        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshOptionsFragmentView"), "SETTINGS|SETTINGS_USER", "allowEnforceDistanceBasedTracking = " + allowEnforceDistanceBasedTracking);

                        geolocationContainer.setVisibility(View.VISIBLE);
                        highSpeedGeolocContainer.setVisibility(LinearLayout.VISIBLE);

                        if (allowEnforceDistanceBasedTracking) {
                            // These two views are found through getView() each time rather than
                            // kept in fields, so getView() must return the inflated layout when
                            // this runnable runs.
                            CustomFontTextView distanceBasedestTitle =
                                    (CustomFontTextView) getView().findViewById(R.id.settings_geolocation_high_speed_tracking_title);

                            distanceBasedestTitle.setText(getString(R.string.setting_geolocation_distance_based_location));

                            TextView distanceBasedExplanationTxt =
                                    (TextView) getView().findViewById(R.id.settings_geolocation_high_speed_tracking_explanation);

                            distanceBasedExplanationTxt.setText(
                                    getString(R.string.setting_geolocation_distance_based_location_explanation));
                        } else {
                            CustomFontTextView distanceBasedestTitle =
                                    (CustomFontTextView) getView().findViewById(R.id.settings_geolocation_high_speed_tracking_title);

                            distanceBasedestTitle.setText(getString(R.string.setting_geolocation_high_speed_tracking));

                            TextView distanceBasedExplanationTxt =
                                    (TextView) getView().findViewById(R.id.settings_geolocation_high_speed_tracking_explanation);

                            distanceBasedExplanationTxt.setText(
                                    getString(R.string.setting_geolocation_high_speed_tracking_explanation));
                        }

                        // When the user may turn geolocation off, the toggle and the battery,
                        // location and optional wake-up rows are shown with their current states,
                        // and the rules section is refreshed.
                        if (canDesactivateGeolocation) {
                            boolean isGeolocationActivated = STWGeolocationManager.getInstance().isGeolocationEnabled(getContext());
                            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshOptionsFragmentView"), "SETTINGS|SETTINGS_USER", " isGeolocationActivated value " + isGeolocationActivated);
                            geolocationToggle.setChecked(isGeolocationActivated);
                            batteryOptimizationContainer.setVisibility(View.VISIBLE);
                            locationContainer.setVisibility(View.VISIBLE);
                            boolean isGeolocationWakeupDeviceAllowed = STWGeolocationManager.getInstance().isGeolocationWakeUpAllowed(getContext());
                            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshOptionsFragmentView"), "SETTINGS|SETTINGS_USER", " isGeolocationWakeupDeviceAllowed value " + isGeolocationWakeupDeviceAllowed);
                            if (isGeolocationWakeupDeviceAllowed) {
                                wakeupDeviceContainer.setVisibility(LinearLayout.VISIBLE);
                                boolean geolocationWakeupDeviceLocal = STWGeolocationManager.getInstance().isGeolocationWakeUpEnabled(getContext());
                                STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshOptionsFragmentView"), "SETTINGS|SETTINGS_USER", " geolocationWakeupDeviceLocal value " + geolocationWakeupDeviceLocal);
                                wakeupDeviceToggle.setChecked(geolocationWakeupDeviceLocal);
                            } else {
                                wakeupDeviceContainer.setVisibility(LinearLayout.GONE);
                            }
                            boolean geolocBatteryOptimizationEnabled =
                                    STWGeolocationManager.getInstance().isGeolocationBatteryOptimizationEnabled(getContext());

                            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "refreshOptionsFragmentView"), "GEOLOC_REALTIME", "geolocBatteryOptimizationEnabled = " + geolocBatteryOptimizationEnabled);

                            batteryOptimizationToggle.setChecked(geolocBatteryOptimizationEnabled);

                            // Called from inside the posted runnable; its own view changes are
                            // posted again, so they run after this runnable finishes.
                            refreshActiveTrackingRulesSection();

                        } else {
                            // Without permission to turn geolocation off, the rules, battery and
                            // location rows are hidden. The geolocation and high-speed rows stay
                            // visible only while distance-based location changes are allowed.
                            trackingRulesContainer.setVisibility(View.GONE);
                            batteryOptimizationContainer.setVisibility(View.GONE);
                            locationContainer.setVisibility(View.GONE);

                            if (!STWGeolocationManager.getInstance().isChangingDistanceBasedLocationAllowed(getContext())) {
                                geolocationContainer.setVisibility(LinearLayout.GONE);
                                highSpeedGeolocContainer.setVisibility(LinearLayout.GONE);
                            }
                        }
                    } else {
                        // A status of 0 hides every geolocation row regardless of the other
                        // geolocation flags.
                        geolocationContainer.setVisibility(View.GONE);
                        batteryOptimizationContainer.setVisibility(View.GONE);
                        locationContainer.setVisibility(View.GONE);
                        trackingRulesContainer.setVisibility(View.GONE);
                        highSpeedGeolocContainer.setVisibility(LinearLayout.GONE);
                    }

                    // The beacon toggle and its popup row are shown or hidden together, and the
                    // toggle is synced with the manager's current activation state.
                    if (isBeaconServiceAllowed) {
                        beaconContainer.setVisibility(LinearLayout.VISIBLE);
                        boolean isBeaconActivated = STWBeaconManager.getInstance().isBeaconActivated(getContext());
                        beaconToggle.setChecked(isBeaconActivated);
                        beaconPopUpContainer.setVisibility(LinearLayout.VISIBLE);
                    }else {
                        beaconContainer.setVisibility(LinearLayout.GONE);
                        beaconPopUpContainer.setVisibility(LinearLayout.GONE);
                    }

                    // My business controls are shown or hidden as one group: section title,
                    // separator, auto save row, popup row and QR row.
                    if (isMyBusinessAllowed) {
                        myBusinessAutoSaveContainer.setVisibility(LinearLayout.VISIBLE);
                        myBusinessSectionTitle.setVisibility(View.VISIBLE);
                        myBusinessSectionSeparator.setVisibility(View.VISIBLE);
                        myBusinessPopUpContainer.setVisibility(LinearLayout.VISIBLE);
                        myBusinessQrContainer.setVisibility(View.VISIBLE);
                        long processAutoSaveInterval =
                                STWMyBusinessSettingsManager.getInstance().getProcessAutoSaveInterval(getContext());
                        // The explanation embeds the auto save interval as plain digits from
                        // String.valueOf; for example, an interval of 5 inserts "5" into the
                        // message.
                        myBusinessAutoSaveExplanation.setText(getString(R.string.setting_mybusiness_message_resource_auto_saving_explanation_text,
                                String.valueOf(processAutoSaveInterval)));
                        boolean isProcessAutoSaveEnabled = STWMyBusinessSettingsManager.getInstance().isProcessAutoSaveEnabled(getContext());
                        myBusinessAutoSaveToggle.setChecked(isProcessAutoSaveEnabled);
                    }else {
                        myBusinessAutoSaveContainer.setVisibility(LinearLayout.GONE);
                        myBusinessSectionTitle.setVisibility(View.GONE);
                        myBusinessSectionSeparator.setVisibility(View.GONE);
                        myBusinessPopUpContainer.setVisibility(LinearLayout.GONE);
                        myBusinessQrContainer.setVisibility(View.GONE);
                    }

                    if (isWalkieTalkieAllowed) {
                        channelContainer.setVisibility(LinearLayout.VISIBLE);
                    } else {
                        channelContainer.setVisibility(LinearLayout.GONE);
                    }

                } else {
                    ((SettingActivity) getActivity()).onBackPressed();
                }
                // The default-page title list is rebuilt on every refresh, so it follows the
                // current walkie-talkie and my business permissions.
                calculateFragmentTitleListAndDefaultPageLabels();
                // The popup preferences row shows when at least one of the three popup-related
                // features is allowed: availability, walkie-talkie or my business.
                if (userAvailabilityAllowed || isWalkieTalkieAllowed || isMyBusinessAllowed) {
                    userPopUpPreferencesContainer.setVisibility(LinearLayout.VISIBLE);
                }else {
                    userPopUpPreferencesContainer.setVisibility(LinearLayout.GONE);
                }
            }
        });
    }

    /**
     * Scrolls to the geolocation row when pendingScrollSection asks for it, clears the request,
     * and refreshes the whole screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Start specific section
        if ("geolocation".equals(pendingScrollSection)) {
            // Posting to the scroll view defers the scroll until after layout, so getTop on the
            // geolocation row returns its laid-out position rather than 0.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo((int) 0, (int) geolocationContainer.getTop());
                }
            });
        }
        //Reset start section when return to SettingOptionsFragment
        pendingScrollSection = null;

        // Refreshing on every resume lets the screen pick up permission or state changes made
        // while another screen was showing.
        refreshOptionsFragmentView();
    }

    /**
     * Calculate the list of the "New & chat" first fragment.
     */
    private void calculateFragmentTitleListAndDefaultPageLabels() {
        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "calculateFragmentTitleListAndDefaultPageLabels"), "SETTINGS|SETTINGS_USER", "Calculate fragment list and label correspondante to the list ");
        // A new list is built on each call: contacts and recent chat always come first, followed
        // by channels and then my business when each is allowed. For example, walkie-talkie
        // allowed and my business refused gives three titles.
        fragmentTitles = new ArrayList<>();
        fragmentTitles.add(getString(DefaultFragmentEnum.CONTACTS.getLabel()));
        fragmentTitles.add(getString(DefaultFragmentEnum.RECENT_CHAT.getLabel()));

        boolean isWalkieTalkieAllowed = STWCallManager.getInstance().isWalkieTalkieAllowed(getActivity());
        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "calculateFragmentTitleListAndDefaultPageLabels"), "SETTINGS|SETTINGS_USER", "isWalkieTalkieAllowed : " + isWalkieTalkieAllowed);
        if (isWalkieTalkieAllowed) {
            fragmentTitles.add(getString(DefaultFragmentEnum.CHANNELS.getLabel()));
        }
        boolean isMyBusinessAllowed = STWMyBusinessSettingsManager.getInstance().isMyBusinessAllowed(getContext());
        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "calculateFragmentTitleListAndDefaultPageLabels"), "SETTINGS|SETTINGS_USER", "isMyBusinessAllowed : " + isMyBusinessAllowed);

        if (isMyBusinessAllowed) {
            fragmentTitles.add(getString(DefaultFragmentEnum.MY_BUSINESS.getLabel()));
        }
        STWLoggerHelper.LOGGER
                .d(new Pair("SettingOptionsFragment", "calculateFragmentTitleListAndDefaultPageLabels"), "SETTINGS|SETTINGS_USER", "list of fragment  : " + fragmentTitles.toString());
    }

    /**
     * Request a change of the user public visibility, ignoring double clicks and
     * clicks while a previous request is pending.
     */
    public void switchPublicVisibility(boolean checked, ConfirmationCallback switchCallback) {
        // A request is still pending, so the new change is refused. processEnabled becomes true
        // again only when that request's onError or onSuccess runs.
        if (!processEnabled.get()) {
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "switchView"), "SETTINGS|SETTINGS_USER", "  processClick = false");
            if (switchCallback != null) {
                switchCallback.onConfirmed(false);
            }
            return;
        }

        // The current time is stored before the comparison, so every call, accepted or not,
        // restarts the 500 ms window. Example: calls at 1000 ms and 1300 ms differ by 300, so the
        // second is refused. lastClickTime starts at 0, so the first call always passes.
        long lastTime = lastClickTime.get();
        long clickTime = System.currentTimeMillis();
        lastClickTime.set(clickTime);
        if ((clickTime - lastTime) < 500) {
            STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "switchView"), "SETTINGS|SETTINGS_USER", "  clickTime < 500ms");
            if (switchCallback != null) {
                switchCallback.onConfirmed(false);
            }
            return;
        }

        // If pending request is not finished disable switch and return
        processEnabled.set(false);

        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "switchView"), "SETTINGS|SETTINGS_USER", "  checked value = " + checked);

        // The callback and the requested value are stored in fields rather than passed along, and
        // the request's handlers read them from there.
        pendingVisibilityCallback = switchCallback;
        pendingPublicVisibility = checked;
        STWLoggerHelper.LOGGER.d(new Pair("SettingOptionsFragment", "switchView"), "SETTINGS|SETTINGS_USER", " publicVisibility = " + pendingPublicVisibility);
        STWContactManager.getInstance().setUserPublicVisibility(pendingPublicVisibility, new STWContactSettingRequestCallback() {

            @Override
            public void onError(ContactsError error) {
                STWLoggerHelper.LOGGER
                        .e(new Pair("SettingOptionsFragment", "onChangeVisibilityError"), "SETTINGS|SETTINGS_USER", " On Change Visibility Error : " + error.getMessage());

                // A failed request reports false to the stored callback, clears it, and only then
                // re-enables processing, so the next change can start.
                pendingVisibilityCallback.onConfirmed(false);
                pendingVisibilityCallback = null;

                STWLoggerHelper.LOGGER.e(new Pair("SettingOptionsFragment", "onChangeVisibilityError"), "SETTINGS|SETTINGS_USER", "onError : enable true");
                processEnabled.set(true);
            }

            @Override
            public void onSuccess() {
                STWLoggerHelper.LOGGER
                        .i(new Pair("SettingOptionsFragment", "onChangeVisibilitySuccess"), "SETTINGS|SETTINGS_USER", " On Change Public Visibility Success");
                // The stored visibility is read back after success. The callback gets true only if
                // it equals the requested value, so a success that left the old state still
                // reports the change as not confirmed.
                boolean value = STWContactManager.getInstance().isPublicVisibilityEnabled(getContext());

                pendingVisibilityCallback.onConfirmed((value == pendingPublicVisibility));
                pendingVisibilityCallback = null;

                STWLoggerHelper.LOGGER.i(new Pair("SettingOptionsFragment", "onChangeVisibilitySuccess"), "SETTINGS|SETTINGS_USER", "onSuccessed : enable true");
                // Processing is re-enabled last, after the callback has been used and cleared, so
                // a new request cannot replace the callback before it is reported.
                processEnabled.set(true);
            }
        });
    }

    /**
     * The default page items.
     */
    public enum DefaultFragmentEnum {
        /**
         * Each constant pairs a position with a string resource id for its title.
         * calculateFragmentTitleListAndDefaultPageLabels adds them in this order, leaving out
         * channels and my business when they are not allowed.
         */
        CONTACTS(0, R.string.setting_action_default_page_contacts_label),
        RECENT_CHAT(1, R.string.setting_action_default_page_chat_label),
        CHANNELS(2, R.string.setting_action_default_page_channel_label),
        MY_BUSINESS(3, R.string.setting_action_default_page_my_business_label);

        private int index;

        private int label;

        /**
         * Creates a default fragment enum.
         *
         * @param index
         *            The default fragment position in the spinner.
         * @param label
         *            The default fragment label.
         */
        DefaultFragmentEnum(int index, int label) {
            // Stores the position and the label resource id; getLabel returns the id, which
            // callers resolve with getString.
            this.index = index;
            this.label = label;
        }

        /**
         * Gets this range label.
         *
         * @return The range label.
         */
        public int getLabel() {
            return label;
        }
    }

    /**
     * The List default fragment page for my business list items.
     */
    public enum DefaultFragmentForMyBusinessEnum {
        /**
         * Two default my business pages, activity at position 0 and processes at position 1, each
         * with its label resource.
         */
        ACTIVITY(0, R.string.setting_action_default_page_for_my_business_activity_label),
        PROCESSES(1, R.string.setting_action_default_page_for_my_business_processes_label);

        private int index;

        private int label;

        /**
         * Creates a my business default fragment enum.
         *
         * @param index
         *            The default fragment position in the spinner.
         * @param label
         *            The default fragment label.
         */
        DefaultFragmentForMyBusinessEnum(int index, int label) {
            this.index = index;
            this.label = label;
        }

        /**
         * Gets the proper label for the given index.
         *
         * @return the proper label (see {@link #label}), or 0 for an unknown index.
         */
        public static int fromIndex(int index) {
            // Maps a position to a label resource id: 0 gives the activity label, 1 the processes
            // label, and any other value, such as 2 or -1, gives 0.
            switch (index) {
                case 0:
                    return ACTIVITY.label;
                case 1:
                    return PROCESSES.label;
                default:
                    return 0;
            }
        }

        /**
         * Gets this range index.
         *
         * @return The range index.
         */
        public int getIndex() {
            // Returns the position given at construction, 0 for ACTIVITY and 1 for PROCESSES,
            // which matches the values fromIndex accepts.
            return index;
        }

        /**
         * Gets this range label.
         *
         * @return The range label.
         */
        public int getLabel() {
            return label;
        }
    }
}
