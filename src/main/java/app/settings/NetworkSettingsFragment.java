/*
 * Builds the network settings screen. onCreateView inflates the layout, reads four stored
 * preference values and one value from the call manager, sets the switches from them, and only
 * then attaches change listeners, so the initial setChecked calls fire none of them. The fields
 * hold the current values, and four of the five listeners are given the fragment itself. onDestroy
 * writes back only the automatic download value. Both onViewCreated and onConfigurationChanged pad
 * the root view with the system insets on the left, right and bottom, leaving the top at zero.
 */
package app.settings;

import com.dormeren.smartms.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.config7.AppConfig;
import app.util.UiHelpers;
import androidx.core.graphics.Insets;
import preferences.PreferenceHelper;

import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.SwSwitch;

public class NetworkSettingsFragment extends BaseSettingsFragment {
    public SwSwitch autoDownloadSwitch;
    /**
     * Stored integer; any non-zero value counts as on.
     */
    public int autoDownloadSetting;
    public LinearLayout autoDownloadOptions;
    /**
     * Stored integer; any non-zero value counts as on, but the switch shows it only while
     * automatic download is on.
     */
    public int wifiOnlySetting;
    public SwSwitch wifiOnlySwitch;
    /**
     * True only when the stored value is exactly 1.
     */
    public boolean smsFallbackEnabled;
    public SwSwitch smsFallbackSwitch;
    public LinearLayout noSimLayout;
    public boolean wifiSleepPolicyEnabled;
    public SwSwitch keepWifiSwitch;
    public SwSwitch tcpSwitch;
    public boolean useTcpFromStart;

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Insets systemInsets = UiHelpers.getSystemInsets(requireContext());
        // getView is null before the view exists, and padding is skipped in that case.
        if (getView() != null) {
            getView().setPadding(systemInsets.left, 0, systemInsets.right, systemInsets.bottom);
        }
    }

    @Override
    public final int getTitleResId() {
        return R.string.network;
    }

    @Override
    public final int getFragmentId() {
        return 8;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container argument is not used.
        View view = View.inflate(getActivity(), R.layout.fragment_setting_network, null);

        STWLoggerHelper.LOGGER.i(Pair.create("SettingNetworkFragment", "onCreateView"), "SETTINGS|SETTINGS_USER", " Setting Sms Fallback View is displayed ");

        this.autoDownloadSwitch = (SwSwitch) view.findViewById(R.id.setting_automatic_download_switch);
        this.wifiOnlySwitch = (SwSwitch) view.findViewById(R.id.setting_automatic_download_only_on_wifi_switch);
        this.smsFallbackSwitch = (SwSwitch) view.findViewById(R.id.setting_enable_sms_fallback_switch);
        this.autoDownloadOptions = (LinearLayout) view.findViewById(R.id.setting_download_options);
        this.noSimLayout = (LinearLayout) view.findViewById(R.id.no_sim_layout);
        this.keepWifiSwitch = (SwSwitch) view.findViewById(R.id.setting_use_wifi_when_locked_switch);
        this.tcpSwitch = (SwSwitch) view.findViewById(R.id.setting_use_tcp_from_start_switch);
        // The AppConfig value is the default used when the key has not been stored.
        this.autoDownloadSetting = PreferenceHelper.from(getActivity()).getInt("automatic_download", AppConfig.itemSpacing);
        STWLoggerHelper.LOGGER.d(Pair.create("SettingNetworkFragment", "initData"), "SETTINGS|SETTINGS_USER", " autoDownLoad value : " + this.autoDownloadSetting);

        this.wifiOnlySetting = PreferenceHelper.from(getActivity()).getInt("automatic_download_only_on_wifi", AppConfig.secondaryItemSpacing);
        STWLoggerHelper.LOGGER.d(Pair.create("SettingNetworkFragment", "initData"), "SETTINGS|SETTINGS_USER", " autoDownLoadOnlyOnWifi value : " + this.wifiOnlySetting);

        int smsFallbackPref = PreferenceHelper.from(getContext()).getInt("network_enable_sms_fallback", AppConfig.listColumns);
        // Any value other than 1 reads as disabled; for example, a stored 2 gives false here,
        // while a 2 for automatic_download would count as on.
        this.smsFallbackEnabled = 1 == smsFallbackPref;
        STWLoggerHelper.LOGGER.d(Pair.create("SettingNetworkFragment", "initData"), "SETTINGS|SETTINGS_USER", " enableSmsFallback value : " + this.smsFallbackEnabled);

        int wifiSleepPref = PreferenceHelper.from(getContext()).getInt("keep_wifi_on_during_device_sleep", AppConfig.flagValue);
        this.wifiSleepPolicyEnabled = 1 == wifiSleepPref;
        STWLoggerHelper.LOGGER.d(Pair.create("SettingNetworkFragment", "initData"), "SETTINGS|SETTINGS_USER", " mIsWifiSleepPolicyEnabled value : " + this.wifiSleepPolicyEnabled);

        // Read from the call manager rather than from preferences.
        this.useTcpFromStart = STWCallManager.getInstance().isUseTCPFromStartEnabled();

        boolean autoDownloadEnabled = this.autoDownloadSetting != 0;
        boolean wifiOnlyEnabled = this.wifiOnlySetting != 0;
        this.autoDownloadSwitch.setChecked(autoDownloadEnabled);
        // The Wi-Fi switch is checked only when automatic download is also on; with automatic
        // download 0 and Wi-Fi only 1, the switch shows unchecked while wifiOnlySetting stays 1.
        this.wifiOnlySwitch.setChecked(autoDownloadEnabled && wifiOnlyEnabled);

        // When automatic download is off, the options block is dimmed to half opacity and the
        // Wi-Fi switch is disabled.
        if (autoDownloadEnabled) {
            this.autoDownloadOptions.setAlpha(1.0f);
            this.autoDownloadOptions.setEnabled(true);
            this.wifiOnlySwitch.setEnabled(true);
        } else {
            this.autoDownloadOptions.setAlpha(0.5f);
            this.autoDownloadOptions.setEnabled(false);
            this.wifiOnlySwitch.setEnabled(false);
        }

        this.smsFallbackSwitch.setChecked(this.smsFallbackEnabled);

        // If either condition is true, noSimLayout is hidden; it is shown only when both are
        // false.
        boolean noSim = getResources().getBoolean(R.bool.device_has_sim) || STWAccountManager.getInstance().isInstallationDoneWithoutSIM(getContext());
        STWLoggerHelper.LOGGER.d(Pair.create("SettingNetworkFragment", "initView"), "SETTINGS|SETTINGS_USER", " noSimInstallation value : " + noSim);
        if (noSim) {
            this.noSimLayout.setVisibility(View.GONE);
        } else {
            this.noSimLayout.setVisibility(View.VISIBLE);
        }

        this.keepWifiSwitch.setChecked(this.wifiSleepPolicyEnabled);
        this.tcpSwitch.setChecked(this.useTcpFromStart);

        // Attached after every setChecked call above; the TCP listener is the only one built
        // without the fragment.
        this.autoDownloadSwitch.setOnCheckedChangeListener(new AutoDownloadToggleListener(this));
        this.wifiOnlySwitch.setOnCheckedChangeListener(new WifiOnlyDownloadToggleListener(this));
        this.smsFallbackSwitch.setOnCheckedChangeListener(new SmsFallbackToggleListener(this));
        this.keepWifiSwitch.setOnCheckedChangeListener(new WifiSleepPolicyToggleListener(this));
        this.tcpSwitch.setOnCheckedChangeListener(new TcpSwitchListener());
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only automatic_download is saved here, from the field; the other values are not written
        // in this method.
        PreferenceHelper.from(getActivity()).putInt("automatic_download", this.autoDownloadSetting);
        STWLoggerHelper.LOGGER.d(Pair.create("SettingNetworkFragment", "onDestroy"), "SETTINGS|SETTINGS_USER", "SETTING_ENABLE_SMS_FALLBACK : " + this.smsFallbackEnabled);
        STWLoggerHelper.LOGGER.d(Pair.create("SettingNetworkFragment", "onDestroy"), "SETTINGS|SETTINGS_USER", " On Destroy ");
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Insets systemInsets = UiHelpers.getSystemInsets(requireContext());
        if (getView() != null) {
            getView().setPadding(systemInsets.left, 0, systemInsets.right, systemInsets.bottom);
        }
    }
}
