package app.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.setting.NormalSettingItemView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of the settings list screen (SettingListFragment, layout 2131558715); SettingListFragment builds it with the public constructor after finding each view.
 */
public final class ChannelCallViewBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout fragmentSettingListView;

    @NonNull
    public final CustomFontTextView title;

    @NonNull
    public final LinearLayout fragmentSettingListAvailabilityIconImg;

    @NonNull
    public final Button availabilitySpinner;

    @NonNull
    public final LinearLayout linearLayoutLoneWorkerAvailable;

    @NonNull
    public final LinearLayout linearLayoutLinearItemAlarm;

    @NonNull
    public final NormalSettingItemView settingListBelvivoDetection;

    @NonNull
    public final NormalSettingItemView settingListLoneWorker;

    @NonNull
    public final NormalSettingItemView settingListOptions;

    @NonNull
    public final NormalSettingItemView settingListNetworkSms;

    @NonNull
    public final NormalSettingItemView settingListStorage;

    @NonNull
    public final NormalSettingItemView notificationSetting;

    @NonNull
    public final NormalSettingItemView settingListVoiceSettings;

    @NonNull
    public final NormalSettingItemView settingListPrivacy;

    @NonNull
    public final NormalSettingItemView settingListMessageSettings;

    @NonNull
    public final NormalSettingItemView settingListVideoSettings;

    @NonNull
    public final NormalSettingItemView settingListAccessories;

    @NonNull
    public final NormalSettingItemView settingMobileConfiguration;

    @NonNull
    public final NormalSettingItemView fragmentSettingListAdvancedTelephony;

    /** The availability row (icon, label and availabilitySpinner), shown while user availability is allowed. */
    @NonNull
    public final LinearLayout userAvailabilityContainer;

    @NonNull
    public final NormalSettingItemView generalSettingsItem;

    @NonNull
    public final NormalSettingItemView customizeAppItem;

    @NonNull
    public final NormalSettingItemView moreSettingsItem;

    /** Row holding appServerNameText, hidden while the account has no application server name. */
    @NonNull
    public final LinearLayout appServerContainer;

    @NonNull
    public final CustomFontTextView appServerNameText;

    public ChannelCallViewBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout fragmentSettingListView,
            @NonNull CustomFontTextView title,
            @NonNull LinearLayout fragmentSettingListAvailabilityIconImg,
            @NonNull Button availabilitySpinner,
            @NonNull LinearLayout linearLayoutLoneWorkerAvailable,
            @NonNull LinearLayout linearLayoutLinearItemAlarm,
            @NonNull NormalSettingItemView settingListBelvivoDetection,
            @NonNull NormalSettingItemView settingListLoneWorker,
            @NonNull NormalSettingItemView settingListOptions,
            @NonNull NormalSettingItemView settingListNetworkSms,
            @NonNull NormalSettingItemView settingListStorage,
            @NonNull NormalSettingItemView notificationSetting,
            @NonNull NormalSettingItemView settingListVoiceSettings,
            @NonNull NormalSettingItemView settingListPrivacy,
            @NonNull NormalSettingItemView settingListMessageSettings,
            @NonNull NormalSettingItemView settingListVideoSettings,
            @NonNull NormalSettingItemView settingListAccessories,
            @NonNull NormalSettingItemView settingMobileConfiguration,
            @NonNull NormalSettingItemView fragmentSettingListAdvancedTelephony) {
        this.rootView = rootView;
        this.fragmentSettingListView = fragmentSettingListView;
        this.title = title;
        this.fragmentSettingListAvailabilityIconImg = fragmentSettingListAvailabilityIconImg;
        this.availabilitySpinner = availabilitySpinner;
        this.linearLayoutLoneWorkerAvailable = linearLayoutLoneWorkerAvailable;
        this.linearLayoutLinearItemAlarm = linearLayoutLinearItemAlarm;
        this.settingListBelvivoDetection = settingListBelvivoDetection;
        this.settingListLoneWorker = settingListLoneWorker;
        this.settingListOptions = settingListOptions;
        this.settingListNetworkSms = settingListNetworkSms;
        this.settingListStorage = settingListStorage;
        this.notificationSetting = notificationSetting;
        this.settingListVoiceSettings = settingListVoiceSettings;
        this.settingListPrivacy = settingListPrivacy;
        this.settingListMessageSettings = settingListMessageSettings;
        this.settingListVideoSettings = settingListVideoSettings;
        this.settingListAccessories = settingListAccessories;
        this.settingMobileConfiguration = settingMobileConfiguration;
        this.fragmentSettingListAdvancedTelephony = fragmentSettingListAdvancedTelephony;
        // The rows the settings state shows or hides; looked up here so that every builder of
        // this binding (bind() and SettingListFragment's own lookups) gets them.
        this.userAvailabilityContainer = RequiredViews.find(rootView, R.id.setting_list_user_availability_container);
        this.generalSettingsItem = RequiredViews.find(rootView, R.id.setting_list_general_settings);
        this.customizeAppItem = RequiredViews.find(rootView, R.id.setting_list_customize_app);
        this.moreSettingsItem = RequiredViews.find(rootView, R.id.setting_list_more_settings);
        this.appServerContainer = RequiredViews.find(rootView, R.id.setting_list_app_server_container);
        this.appServerNameText = RequiredViews.find(rootView, R.id.setting_list_app_server_name);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChannelCallViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChannelCallViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_13b, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Finds each view by its id; a missing one is reported by its resource name. */
    @NonNull
    public static ChannelCallViewBinding bind(@NonNull View rootView) {
        int id = 0;
        missing: {
            id = R.id.fragment_setting_list_view;
            LinearLayout fragmentSettingListView = rootView.findViewById(id);
            if (fragmentSettingListView == null) break missing;
            id = R.id.title;
            CustomFontTextView title = rootView.findViewById(id);
            if (title == null) break missing;
            id = R.id.fragment_setting_list_availability_icon_img;
            LinearLayout fragmentSettingListAvailabilityIconImg = rootView.findViewById(id);
            if (fragmentSettingListAvailabilityIconImg == null) break missing;
            id = R.id.fragment_setting_list_availability_spinner;
            Button availabilitySpinner = rootView.findViewById(id);
            if (availabilitySpinner == null) break missing;
            id = R.id.linearLayout_lone_worker_available;
            LinearLayout linearLayoutLoneWorkerAvailable = rootView.findViewById(id);
            if (linearLayoutLoneWorkerAvailable == null) break missing;
            id = R.id.linearLayout_Linear_ItemAlarm;
            LinearLayout linearLayoutLinearItemAlarm = rootView.findViewById(id);
            if (linearLayoutLinearItemAlarm == null) break missing;
            id = R.id.setting_list_belvivo_detection;
            NormalSettingItemView settingListBelvivoDetection = rootView.findViewById(id);
            if (settingListBelvivoDetection == null) break missing;
            id = R.id.setting_list_lone_worker;
            NormalSettingItemView settingListLoneWorker = rootView.findViewById(id);
            if (settingListLoneWorker == null) break missing;
            id = R.id.setting_list_options;
            NormalSettingItemView settingListOptions = rootView.findViewById(id);
            if (settingListOptions == null) break missing;
            id = R.id.setting_list_network_sms;
            NormalSettingItemView settingListNetworkSms = rootView.findViewById(id);
            if (settingListNetworkSms == null) break missing;
            id = R.id.setting_list_storage;
            NormalSettingItemView settingListStorage = rootView.findViewById(id);
            if (settingListStorage == null) break missing;
            id = R.id.notificationSetting;
            NormalSettingItemView notificationSetting = rootView.findViewById(id);
            if (notificationSetting == null) break missing;
            id = R.id.setting_list_voice_settings;
            NormalSettingItemView settingListVoiceSettings = rootView.findViewById(id);
            if (settingListVoiceSettings == null) break missing;
            id = R.id.setting_list_privacy;
            NormalSettingItemView settingListPrivacy = rootView.findViewById(id);
            if (settingListPrivacy == null) break missing;
            id = R.id.setting_list_message_settings;
            NormalSettingItemView settingListMessageSettings = rootView.findViewById(id);
            if (settingListMessageSettings == null) break missing;
            id = R.id.setting_list_video_settings;
            NormalSettingItemView settingListVideoSettings = rootView.findViewById(id);
            if (settingListVideoSettings == null) break missing;
            id = R.id.setting_list_accessories;
            NormalSettingItemView settingListAccessories = rootView.findViewById(id);
            if (settingListAccessories == null) break missing;
            id = R.id.setting_mobile_configuration;
            NormalSettingItemView settingMobileConfiguration = rootView.findViewById(id);
            if (settingMobileConfiguration == null) break missing;
            id = R.id.fragment_setting_list_advanced_telephony;
            NormalSettingItemView fragmentSettingListAdvancedTelephony = rootView.findViewById(id);
            if (fragmentSettingListAdvancedTelephony == null) break missing;
            return new ChannelCallViewBinding((RelativeLayout) rootView, fragmentSettingListView, title, fragmentSettingListAvailabilityIconImg, availabilitySpinner, linearLayoutLoneWorkerAvailable, linearLayoutLinearItemAlarm, settingListBelvivoDetection, settingListLoneWorker, settingListOptions, settingListNetworkSms, settingListStorage, notificationSetting, settingListVoiceSettings, settingListPrivacy, settingListMessageSettings, settingListVideoSettings, settingListAccessories, settingMobileConfiguration, fragmentSettingListAdvancedTelephony);
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
