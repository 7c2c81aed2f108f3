/*
 * Applies one snapshot of settings flags to the views of SettingOptionsFragment. The flags are
 * computed elsewhere and passed to the constructor. run combines them with live values from
 * STWContactManager, STWGeolocationManager, STWBeaconManager and the MyBusiness settings API to
 * show or hide rows, set switch states and texts, and rebuild the fragment's title list. Since it
 * touches views, run belongs on the UI thread. It stops when the fragment has no context, and it
 * dispatches a back press when no location, visibility or process section qualifies.
 */
package app.settings;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconManager;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import app.ixnotro.SettingOptionsUiState;

import java.util.ArrayList;

/**
 * Applies the loaded settings flags to the views of the settings fragment.
 **/
public final class SettingsViewUpdater implements Runnable {

    public final SettingOptionsFragment fragment;
    public final boolean wakeupEnforced;
    public final boolean geolocationActivated;
    public final boolean wakeupAllowedFallback;
    public final boolean settingsVisible;
    public final boolean beaconVisible;
    public final boolean displayNameFirst;
    public final boolean contactVisibleA;
    public final boolean contactVisibleB;
    public final boolean publicVisibility;
    public final boolean geolocationFeature;
    public final boolean geolocationTracking;
    public final boolean processAutoSave;
    /**
     * Zero hides the distance-based profile and tag section. A non-zero value together with
     * geolocationEnabled keeps the screen open even when settingsVisible is false.
     */
    public final long minDistance;
    public final boolean geolocationEnabled;
    public final boolean wakeupAllowed;
    public final boolean beaconAllowed;
    /**
     * run reads the auto-save, free call, call forward, walkie-talkie and MyBusiness flags from
     * this object, so it must not be null.
     */
    public final SettingOptionsUiState availability;;
    public final boolean walkieAllowed;

    /**
     * Every argument after the fragment is positional and most are booleans, so swapping two still
     * compiles but silently changes which rows appear; callers must keep this exact order.
     */
    public SettingsViewUpdater(SettingOptionsFragment fragment, boolean wakeupEnforced, boolean geolocationActivated, boolean wakeupAllowedFallback, boolean settingsVisible, boolean beaconVisible, boolean displayNameFirst, boolean contactVisibleA, boolean contactVisibleB, boolean publicVisibility, boolean geolocationFeature, boolean geolocationTracking, boolean processAutoSave, long minDistance, boolean geolocationEnabled, boolean wakeupAllowed, boolean beaconAllowed, SettingOptionsUiState availability, boolean walkieAllowed) {
        this.fragment = fragment;
        this.wakeupEnforced = wakeupEnforced;
        this.geolocationActivated = geolocationActivated;
        this.wakeupAllowedFallback = wakeupAllowedFallback;
        this.settingsVisible = settingsVisible;
        this.beaconVisible = beaconVisible;
        this.displayNameFirst = displayNameFirst;
        this.contactVisibleA = contactVisibleA;
        this.contactVisibleB = contactVisibleB;
        this.publicVisibility = publicVisibility;
        this.geolocationFeature = geolocationFeature;
        this.geolocationTracking = geolocationTracking;
        this.processAutoSave = processAutoSave;
        this.minDistance = minDistance;
        this.geolocationEnabled = geolocationEnabled;
        this.wakeupAllowed = wakeupAllowed;
        this.beaconAllowed = beaconAllowed;
        this.availability = availability;
        this.walkieAllowed = walkieAllowed;
    }

    @Override
    public final void run() {
        SettingOptionsFragment fragment = this.fragment;
        // A detached fragment has no context and the resource lookups below would fail, so the
        // whole update is skipped.
        if (fragment.getContext() == null) return;
        // An enforced wake-up shows the switch on and locks it. Otherwise the switch is on only
        // when both geolocationActivated and wakeupAllowedFallback hold, and usable only when
        // geolocationActivated holds. For example, activated true with fallback false gives an
        // unchecked switch that the user can still turn on.
        if (wakeupEnforced) {
            fragment.mVisibilitySwitch.setChecked(true);
            fragment.mVisibilitySwitch.setEnabled(false);
        } else {
            fragment.mVisibilitySwitch.setChecked(geolocationActivated && wakeupAllowedFallback);
            fragment.mVisibilitySwitch.setEnabled(geolocationActivated);
        }
        if (settingsVisible && beaconVisible) {
            fragment.mAvailabilityRow.setVisibility(View.VISIBLE);
        } else {
            fragment.mAvailabilityRow.setVisibility(View.GONE);
        }
        if (settingsVisible) {
            fragment.getMCallsRow().setVisibility(View.VISIBLE);
        } else {
            fragment.getMCallsRow().setVisibility(View.GONE);
        }
        // displayNameFirst true selects the same text resource that DisplayNameOrderListener shows
        // for "LN".
        if (displayNameFirst) {
            fragment.mDisplayNameOrderButton.setText(fragment.getContext().getResources().getText(2132019216));
        } else {
            fragment.mDisplayNameOrderButton.setText(fragment.getContext().getResources().getText(2132019215));
        }
        if (contactVisibleA || contactVisibleB) {
            fragment.mDirectoryRow.setVisibility(View.VISIBLE);
        } else {
            fragment.mDirectoryRow.setVisibility(View.GONE);
        }
        // Decides whether any section is left to show. For example, settingsVisible false with
        // minDistance 50 and geolocationEnabled true enters the block, while settingsVisible false
        // with minDistance 0 goes to the back press below.
        if (((settingsVisible && (publicVisibility  || geolocationFeature || geolocationTracking || processAutoSave)) || (minDistance!=0 && geolocationEnabled))) {
            if (settingsVisible && publicVisibility) {
                fragment.mGeolocationContainer.setVisibility(View.VISIBLE);
                boolean isPublicVisibilityEnabled = STWContactManager.getInstance().isPublicVisibilityEnabled(fragment.getContext());
                LOGGER.d(Pair.create("SettingOptionsFragment", "initView"), "SETTINGS|SETTINGS_USER", " isPublicVisibilityEnabled value " + isPublicVisibilityEnabled);
                // While a switch change is pending, the switch keeps its current state instead of
                // the stored value.
                if (!fragment.getMSwitchPending()) {
                    fragment.mGeolocationSwitch.setChecked(isPublicVisibilityEnabled);
                }
            } else {
                fragment.mGeolocationContainer.setVisibility(View.GONE);
            }
            if (minDistance != 0){
                // Distance based tracking is only allowed when a minimal distance for fast tracking is configured.
                boolean allowEnforceDistanceBasedTracking = STWGeolocationApi.INSTANCE.isDistanceBasedLocationAllowed(fragment.getContext());
                LOGGER.d(Pair.create("SettingOptionsFragment", "initView"), "SETTINGS|SETTINGS_USER", "allowEnforceDistanceBasedTracking = " + allowEnforceDistanceBasedTracking);
                fragment.mProfileRow.setVisibility(View.VISIBLE);
                fragment.mTagRow.setVisibility(View.VISIBLE);
                // The texts are set only when the fragment has a view, and the pair of strings
                // depends on whether distance-based tracking is allowed.
                if (fragment.getView() != null && allowEnforceDistanceBasedTracking) {
                    ((CustomFontTextView) fragment.getView().findViewById(R.id.tv_profile_textview)).setText(fragment.getString(2132018977));
                    ((TextView) fragment.getView().findViewById(R.id.tv_tag_description)).setText(fragment.getString(2132018978));
                } else if (fragment.getView() != null) {
                    ((CustomFontTextView) fragment.getView().findViewById(R.id.tv_profile_textview)).setText(fragment.getString(2132018979));
                    ((TextView) fragment.getView().findViewById(R.id.tv_tag_description)).setText(fragment.getString(2132018980));
                }
                // With geolocation enabled, the privacy and status rows are shown, the
                // notification row follows wakeupAllowed, and the tracking rules section is
                // refreshed last.
                if (geolocationEnabled) {
                    LOGGER.d(Pair.create("SettingOptionsFragment", "initView"), "SETTINGS|SETTINGS_USER", " isGeolocationActivated value " + (geolocationActivated));
                    fragment.mProfileSwitch.setChecked(geolocationActivated);
                    fragment.mPrivacyRow.setVisibility(View.VISIBLE);
                    fragment.mStatusRow.setVisibility(View.VISIBLE);
                    LOGGER.d(Pair.create("SettingOptionsFragment", "initView"), "SETTINGS|SETTINGS_USER", " isGeolocationWakeupDeviceAllowed value " + (wakeupAllowed));
                    if (wakeupAllowed) {
                        fragment.mNotificationRow.setVisibility(View.VISIBLE);
                        boolean geolocationWakeupDeviceLocal = STWGeolocationManager.getInstance().isGeolocationWakeUpEnabled(fragment.getContext());
                        LOGGER.d(Pair.create("SettingOptionsFragment", "initView"), "SETTINGS|SETTINGS_USER", " geolocationWakeupDeviceLocal value " + geolocationWakeupDeviceLocal);
                        fragment.mNotificationSwitch.setChecked(geolocationWakeupDeviceLocal);
                    } else {
                        fragment.mNotificationRow.setVisibility(View.GONE);
                    }
                    boolean geolocBatteryOptimizationEnabled = STWGeolocationManager.getInstance().isGeolocationBatteryOptimizationEnabled(fragment.getContext());
                    LOGGER.d(Pair.create("SettingOptionsFragment", "initView"), "GEOLOC_REALTIME", "geolocBatteryOptimizationEnabled = " + geolocBatteryOptimizationEnabled);
                    fragment.mPrivacySwitch.setChecked(geolocBatteryOptimizationEnabled);
                    fragment.refreshTrackingRulesSection();
                } else {
                    fragment.mGeolocationRow.setVisibility(View.GONE);
                    fragment.mPrivacyRow.setVisibility(View.GONE);
                    fragment.mStatusRow.setVisibility(View.GONE);
                    fragment.mNotificationRow.setVisibility(View.GONE);
                    // The profile and tag rows made visible above are hidden again only when
                    // geolocation is not activated, so an activated user still sees them.
                    if (!geolocationActivated) {
                        fragment.mProfileRow.setVisibility(View.GONE);
                        fragment.mTagRow.setVisibility(View.GONE);
                    }
                }
            } else {
                // With minDistance 0, every distance-based row is hidden, whatever
                // geolocationEnabled says.
                fragment.mProfileRow.setVisibility(View.GONE);
                fragment.mPrivacyRow.setVisibility(View.GONE);
                fragment.mStatusRow.setVisibility(View.GONE);
                fragment.mNotificationRow.setVisibility(View.GONE);
                fragment.mGeolocationRow.setVisibility(View.GONE);
                fragment.mTagRow.setVisibility(View.GONE);
            }
            // Reads the beacon state the same way BeaconServiceCallback.onSuccess does, so both
            // paths set mDisplayNameSwitch from STWBeaconManager.
            if (beaconAllowed) {
                fragment.mChannelRow.setVisibility(View.VISIBLE);
                boolean isDisplayActivated = STWBeaconManager.getInstance().isBeaconActivated(fragment.getContext());
                fragment.mDisplayNameSwitch.setChecked((isDisplayActivated));
                fragment.mDisplayNameRow.setVisibility(View.VISIBLE);
            } else {
                fragment.mChannelRow.setVisibility(View.GONE);
                fragment.mDisplayNameRow.setVisibility(View.GONE);
            }
            if (settingsVisible && processAutoSave) {
                fragment.mReverseOrderRow.setVisibility(View.VISIBLE);
                fragment.mChannelOptionsText.setVisibility(View.VISIBLE);
                fragment.mChannelOptionsDivider.setVisibility(View.VISIBLE);
                fragment.mProcessCleaningRow.setVisibility(View.VISIBLE);
                fragment.mVisibilityRow.setVisibility(View.VISIBLE);
                long autoSaveInterval = STWMyBusinessSettingsApi.INSTANCE.getProcessAutoSaveInterval(fragment.getContext());
                // The interval is formatted into the label as a decimal string; for example, 30 is
                // passed as "30".
                fragment.mReverseOrderLabel.setText(fragment.getString(2132019016, String.valueOf(autoSaveInterval)));
                // getMClicked guards the first fill. The switch takes the auto-save flag from
                // availability only once, and later runs leave whatever the user set.
                if (!fragment.getMClicked()) {
                    fragment.setMClicked(true);
                    boolean autoSaveActivated =  availability.isProcessAutoSaveAllowed;
                    fragment.mReverseOrderSwitch.setChecked(autoSaveActivated);
                }
            } else {
                fragment.mReverseOrderRow.setVisibility(View.GONE);
                fragment.mChannelOptionsText.setVisibility(View.GONE);
                fragment.mChannelOptionsDivider.setVisibility(View.GONE);
                fragment.mProcessCleaningRow.setVisibility(View.GONE);
                fragment.mVisibilityRow.setVisibility(View.GONE);
            }
            if (settingsVisible && walkieAllowed) {
                fragment.mOwnerRow.setVisibility(View.VISIBLE);
            } else {
                fragment.mOwnerRow.setVisibility(View.GONE);
            }
        } else {
            // No section qualifies, so a back press is dispatched to leave the screen; the code
            // after this if still runs.
            fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        }
        // This part runs on both branches above, even after the back press.
        boolean isFreeCallAllowed = availability.isFreeCallAllowed;
        boolean isCallForwardAllowed = availability.isCallForwardAllowed;
        // The process row needs free call and call forward both allowed, as well as
        // settingsVisible.
        if (settingsVisible && isFreeCallAllowed && isCallForwardAllowed) {
            fragment.mProcessRow.setVisibility(View.VISIBLE);
        } else {
            fragment.mProcessRow.setVisibility(View.GONE);
        }
        LOGGER.i(Pair.create("SettingOptionsFragment", "calculateFragmentTitleListAndDefaultPageLabels"), "SETTINGS|SETTINGS_USER", "Calculate fragment list and label correspondante to the list ");
        // The title list is replaced on every run: two fixed titles, then the walkie-talkie and
        // MyBusiness titles only when allowed. For example, walkie-talkie true and MyBusiness
        // false give three entries.
        fragment.setMItemStringList(new ArrayList<>());
        fragment.getMItemStringList().add(fragment.getString(2132018899));
        fragment.getMItemStringList().add(fragment.getString(2132018898));
        boolean isWalkieTalkieAllowed = availability.isWalkieTalkieCallAllowed;
        LOGGER.d(Pair.create("SettingOptionsFragment", "calculateFragmentTitleListAndDefaultPageLabels"), "SETTINGS|SETTINGS_USER", "isWalkieTalkieAllowed : " + isWalkieTalkieAllowed);
        if (isWalkieTalkieAllowed) {
            fragment.getMItemStringList().add(fragment.getString(2132018897));
        }
        boolean isMyBusinessAllowed = availability.isMyBusinessAllowed;
        LOGGER.d(Pair.create("SettingOptionsFragment", "calculateFragmentTitleListAndDefaultPageLabels"), "SETTINGS|SETTINGS_USER", "isMyBusinessAllowed : " + isMyBusinessAllowed);
        if (isMyBusinessAllowed) {
            fragment.getMItemStringList().add(fragment.getString(2132018353));
        }
        LOGGER.d(Pair.create("SettingOptionsFragment", "calculateFragmentTitleListAndDefaultPageLabels"), "SETTINGS|SETTINGS_USER", "list of fragment  : " + fragment.getMItemStringList().toString());
        // && binds tighter than ||, so free call and call forward count together as one
        // alternative. For example, settingsVisible true and beaconVisible, geolocationTracking
        // and processAutoSave all false, with free call true and call forward false, hide the row.
        if (settingsVisible && (beaconVisible || geolocationTracking || processAutoSave || isFreeCallAllowed && isCallForwardAllowed)) {
            fragment.callForwardRow.setVisibility(View.VISIBLE);
        } else {
            fragment.callForwardRow.setVisibility(View.GONE);
        }
    }
}
