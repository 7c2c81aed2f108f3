/*
 * Applies each SettingsListUIState to SettingListFragment's settings list. Which entries are shown
 * depends on permission flags in the state, values read directly from the emergency, geolocation
 * and account managers, and a boolean resource. It then sets the storage entry's badge and the
 * server name line. When the availability spinner is visible, it also sets the spinner label and
 * the fragment's availabilitySelection. Every entry's visibility is recomputed on each state, so
 * an entry hidden by one state reappears when a later state allows it.
 */
package app.settings;

import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import badge.SettingsBadgeHelper;
import app.ixnotro.SettingsListUIState;
import app.util.StringUtils;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.setting.NormalSettingItemView;

public final class SettingListStateObserver implements Observer<SettingsListUIState> {

    private final SettingListFragment fragment;

    public SettingListStateObserver(final SettingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(final SettingsListUIState settingsListUIState) {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "initObserves"), "SETTINGS|SETTINGS_USER", "settingsListUIState = " + settingsListUIState);

        // Emergency permission comes from STWEmergencyApi, not from the state object, so it
        // reflects that API's value at the moment this update runs.
        final boolean isEmergencyCallAllowed = STWEmergencyApi.INSTANCE.isEmergencyCallAllowed();
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "initObserves"), "SETTINGS|SETTINGS_USER", "isEmergencyCallAllowed = " + isEmergencyCallAllowed);
        // The flag is read from the application context's resources rather than the fragment's. It
        // combines with the emergency permission in the check below.
        final boolean isBelvivoDetectionSupported = MainApplication.getContext().getResources().getBoolean(2131034174);
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "refreshBelvivoDetectionVisibility"), "EMERGENCY", "isEmergencyCallAllowed = " + isEmergencyCallAllowed);
        // Belvivo detection needs both the resource flag and emergency calls to be allowed.
        if (isBelvivoDetectionSupported && isEmergencyCallAllowed) {
            ((LinearLayout) fragment.binding.settingListBelvivoDetection).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) fragment.binding.settingListBelvivoDetection).setVisibility(View.GONE);
        }

        ((NormalSettingItemView) fragment.binding.fragmentSettingListAdvancedTelephony).setVisibility(View.GONE);
        // The advanced telephony entry was hidden just above. It is only made visible in the check
        // below, so a false result needs no else branch.
        final boolean isVoipCallAllowed = settingsListUIState.isFreeCallAllowed();
        final boolean isCallForwardAllowed = settingsListUIState.isCallForwardAllowed();
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "advancedTelephonyDisplay"), "SETTINGS|SETTINGS_USER", " allowCallOut : " + settingsListUIState.isCallOutAllowed()
                + " allowLiveCall " + isVoipCallAllowed + " isCallForwardAllowed " + isCallForwardAllowed);
        final boolean allowCallOut = settingsListUIState.isCallOutAllowed();
        // && binds tighter than ||, so this reads callOut OR (VoIP AND forward). For example,
        // callOut false, VoIP true and forward false keeps the entry hidden, while callOut true
        // alone shows it.
        if (allowCallOut || isVoipCallAllowed && isCallForwardAllowed) {
            ((NormalSettingItemView) fragment.binding.fragmentSettingListAdvancedTelephony).setVisibility(View.VISIBLE);
        }

        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "refreshValviRoVisibility"), "SETTINGS|SETTINGS_APPLICATION", "Lone Worker visibility change");
        final boolean isPositiveSecurityAllowed = settingsListUIState.isPositiveSecurityAllowed();
        final boolean isDradaVoEnabled = settingsListUIState.isDradaVoEnabled();
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "refreshValviRoVisibility"), "SETTINGS|SETTINGS_USER", "isPositiveSecurityAllowed = " + isPositiveSecurityAllowed
                + ", isDradaVoEnabled = " + isDradaVoEnabled);
        // The lone worker entry is hidden only when both flags are false; either flag alone shows
        // it.
        if (!isDradaVoEnabled && !isPositiveSecurityAllowed) {
            ((LinearLayout) fragment.binding.settingListLoneWorker).setVisibility(View.GONE);
        } else {
            ((LinearLayout) fragment.binding.settingListLoneWorker).setVisibility(View.VISIBLE);
        }

        final boolean allowUserStatus = settingsListUIState.isUserAvailabilityAllowed();
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "refreshAllowUserAvailabilityContainer"), "SETTINGS|SETTINGS_APPLICATION", "allowUserStatus = " + allowUserStatus);
        // The user availability container follows this flag directly. The spinner check at the end
        // of this method reads the spinner's own visibility, not this flag.
        if (allowUserStatus) {
            ((LinearLayout) fragment.binding.userAvailabilityContainer).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) fragment.binding.userAvailabilityContainer).setVisibility(View.GONE);
        }

        final boolean allowOrganisationLockChange = settingsListUIState.isPublicVisibilityAllowed();
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "optionsFragmentDisplay"), "SETTINGS|SETTINGS_USER", " allowOrganisationLockChange value : " + allowOrganisationLockChange);
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "optionsFragmentDisplay"), "SETTINGS|SETTINGS_USER", "isVoipCallAllowed : " + isVoipCallAllowed);
        final boolean isWalkieTalkieAllowed = settingsListUIState.isWalkieTalkieCallAllowed();
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "optionsFragmentDisplay"), "SETTINGS|SETTINGS_USER", "isWalkieTalkieAllowed : " + isWalkieTalkieAllowed);
        final boolean isVoipVideoAllowed = settingsListUIState.isVideoCallAllowed();
        final boolean isAllowMyBusiness = settingsListUIState.isMyBusinessAllowed();
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "optionsFragmentDisplay"), "SETTINGS|SETTINGS_USER", "isAllowMyBusiness : " + isAllowMyBusiness);
        final boolean canDesactivateGeolocation = settingsListUIState.isGeolocationStatusModificationAllowed();
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "optionsFragmentDisplay"), "SETTINGS|SETTINGS_USER", " canDesactivateGeolocation value : " + canDesactivateGeolocation);
        // The geolocation status comes straight from STWGeolocationManager with the fragment's
        // context. Only whether it is non-zero matters below.
        long subscriberDataStatus = STWGeolocationManager.getInstance().getGeolocationStatus(fragment.getContext());
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "optionsFragmentDisplay"), "SETTINGS|SETTINGS_USER", " subscriberDataStatus value : " + subscriberDataStatus);
        final boolean isModificationAllowed = settingsListUIState.isSettingsModificationAllowed();
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "optionsFragmentDisplay"), "SETTINGS|SETTINGS_USER", " mIsSettingsModificationAllowed  = " + isModificationAllowed);

        // The options entry shows when settings may be modified and at least one of the four
        // features is allowed. It also shows when the geolocation status is non-zero and may be
        // deactivated, regardless of modification rights. Example: modification false, status 1,
        // canDesactivate true gives visible; modification true with all four features false and
        // status 0 gives hidden.
        if ((isModificationAllowed && (allowOrganisationLockChange || isVoipCallAllowed || isWalkieTalkieAllowed || isAllowMyBusiness))
                || (subscriberDataStatus != 0 && canDesactivateGeolocation)) {
            ((NormalSettingItemView) fragment.binding.settingListOptions).setVisibility(View.VISIBLE);
        } else {
            ((NormalSettingItemView) fragment.binding.settingListOptions).setVisibility(View.GONE);
        }
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "optionsFragmentDisplay"), "SETTINGS|SETTINGS_USER", " allowVoip : " + isVoipCallAllowed
                + " allowWalkieTalkie " + isWalkieTalkieAllowed + " allowVideoCall " + isVoipVideoAllowed + " allowCallOut " + allowCallOut);
        // Unlike the other entries, voice settings check modification rights through
        // STWAccountManagerKt with the fragment's context, not through the state's
        // isSettingsModificationAllowed.
        if (STWAccountManagerKt.INSTANCE.isSettingsModificationAllowed(fragment.getContext())
                && (isWalkieTalkieAllowed || isVoipVideoAllowed || isVoipCallAllowed || allowCallOut)) {
            ((NormalSettingItemView) fragment.binding.settingListVoiceSettings).setVisibility(View.VISIBLE);
        } else {
            ((NormalSettingItemView) fragment.binding.settingListVoiceSettings).setVisibility(View.GONE);
        }
        ((NormalSettingItemView) fragment.binding.generalSettingsItem).setVisibility(isModificationAllowed ? View.VISIBLE : View.GONE);

        ((NormalSettingItemView) fragment.binding.settingListVideoSettings).setVisibility(View.GONE);
        final boolean isShareVideoStreamingAllowed = settingsListUIState.isBroadcastVideoAllowed();
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "settingsVideoDisplay"), "SETTINGS|SETTINGS_USER", " isVoipVideoCallAllowed " + isVoipVideoAllowed
                + " isShareVideoStreamingAllowed " + isShareVideoStreamingAllowed);
        // The video entry needs modification rights plus either video calls or video broadcasting.
        // For example, modification true, video call false, broadcast true shows it.
        if (isModificationAllowed && (isVoipVideoAllowed || isShareVideoStreamingAllowed)) {
            ((NormalSettingItemView) fragment.binding.settingListVideoSettings).setVisibility(View.VISIBLE);
        } else {
            ((NormalSettingItemView) fragment.binding.settingListVideoSettings).setVisibility(View.GONE);
        }
        ((NormalSettingItemView) fragment.binding.notificationSetting).setVisibility(isModificationAllowed ? View.VISIBLE : View.GONE);
        ((NormalSettingItemView) fragment.binding.settingListStorage).setVisibility(isModificationAllowed ? View.VISIBLE : View.GONE);
        ((NormalSettingItemView) fragment.binding.customizeAppItem).setVisibility(isModificationAllowed ? View.VISIBLE : View.GONE);
        ((NormalSettingItemView) fragment.binding.moreSettingsItem).setVisibility(isModificationAllowed ? View.VISIBLE : View.GONE);

        // update visibility badger of settings fragment
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "updateSettingsFragmentBadger"), "SETTINGS", " update Settings Fragment Badger");
        // The badge sits on the storage entry and is shown until SettingsBadgeHelper reports it
        // seen. It is set even when that entry is hidden by the line above.
        if (SettingsBadgeHelper.isBadgeSeen()) {
            ((NormalSettingItemView) fragment.binding.settingListStorage).setBadgeVisible(false);
        } else {
            ((NormalSettingItemView) fragment.binding.settingListStorage).setBadgeVisible(true);
        }

        final String appServerName = settingsListUIState.getServerName();
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "refreshAppServerName"), "SETTINGS|SETTINGS_USER", "AppServer Name value:" + appServerName);
        // A non-empty server name is passed as the format argument of a string resource. An empty
        // name hides the whole server container.
        if (StringUtils.isEmpty(appServerName)) {
            ((LinearLayout) fragment.binding.appServerContainer).setVisibility(View.GONE);
        } else {
            ((LinearLayout) fragment.binding.appServerContainer).setVisibility(View.VISIBLE);
            ((CustomFontTextView) fragment.binding.appServerNameText).setText(fragment.getContext().getString(2132019061, appServerName));
        }

        // The spinner's own visibility decides whether availability is refreshed. When it is gone,
        // availabilitySelection keeps its previous value.
        if (((Button) fragment.binding.availabilitySpinner).getVisibility() == View.GONE) {
            STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "refreshUserAvailability"), "SETTINGS|SETTINGS_USER", "not need to refresh User Availability  ");
        } else {
            final int userAvailability = settingsListUIState.getUserAvailability();
            STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "refreshUserAvailability"), "SETTINGS|SETTINGS_USER", "UserAvailability Value : " + userAvailability);
            // Any value other than 1 maps to index 0; for example, 2 or -1 both select the first
            // label. The label array therefore needs at least two entries when the value is 1.
            if (userAvailability == 1) {
                fragment.availabilitySelection = 1;
            } else {
                fragment.availabilitySelection = 0;
            }
            final String[] availabilityLabels = fragment.getResources().getStringArray(2130903070);
            ((Button) fragment.binding.availabilitySpinner).setText(availabilityLabels[fragment.availabilitySelection]);
        }
    }
}
