package app.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.FavoriteFeaturesGridView;
import com.dormeren.smartms.ui.view.OperationalStatusButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.setting.NormalSettingItemView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of the "more features" screen (IxnoTroFragment, layout more_features); IxnoTroFragment builds it with the public constructor after finding each view.
 */
public final class IxnoTroBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ScrollView content;

    @NonNull
    public final LinearLayout fabButtonContainer;

    @NonNull
    public final NormalSettingItemView favoriteFeatures;

    @NonNull
    public final LinearLayout llSeparator;

    @NonNull
    public final BezelImageView ixnoTroAvatar;

    @NonNull
    public final CustomFontTextView fragmentIxnoTroAccountName;

    @NonNull
    public final NormalSettingItemView ixnoTroNeedHelp;

    @NonNull
    public final NormalSettingItemView ixnoTroSearch;

    @NonNull
    public final FavoriteFeaturesGridView ixnoTroSettingOptionsList;

    @NonNull
    public final NormalSettingItemView ixnoTroSettingToSortItems;

    @NonNull
    public final CustomFontButton ixnoTroSettingToSortItemsDone;

    @NonNull
    public final NormalSettingItemView ixnoTroSettingsPrivacy;

    @NonNull
    public final NormalSettingItemView ixnoTroSettingsAbout;

    @NonNull
    public final OperationalStatusButton ixnoTroSettingsEmergencyMode;

    @NonNull
    public final CustomFontButton ixnoTroSettingsLanguageTheme;

    @NonNull
    public final NormalSettingItemView ixnoTroSettingsNetwork;

    /** The my business, my rules and settings rows and the user alias line of the screen (looked up by id). */
    public final NormalSettingItemView myBusinessItem;
    public final NormalSettingItemView myRulesItem;
    public final NormalSettingItemView settingsItem;
    public final CustomFontTextView userAliasText;

    public IxnoTroBinding(@NonNull RelativeLayout rootView,
            @NonNull ScrollView content,
            @NonNull LinearLayout fabButtonContainer,
            @NonNull NormalSettingItemView favoriteFeatures,
            @NonNull LinearLayout llSeparator,
            @NonNull BezelImageView ixnoTroAvatar,
            @NonNull CustomFontTextView ixnoTroUserName,
            @NonNull NormalSettingItemView ixnoTroNeedHelp,
            @NonNull NormalSettingItemView ixnoTroSearch,
            @NonNull FavoriteFeaturesGridView ixnoTroSettingOptionsList,
            @NonNull NormalSettingItemView ixnoTroSettingToSortItems,
            @NonNull CustomFontButton ixnoTroSettingToSortItemsDone,
            @NonNull NormalSettingItemView ixnoTroSettingsPrivacy,
            @NonNull NormalSettingItemView ixnoTroSettingsAbout,
            @NonNull OperationalStatusButton ixnoTroSettingsEmergencyMode,
            @NonNull CustomFontButton ixnoTroSettingsLanguageTheme,
            @NonNull NormalSettingItemView ixnoTroSettingsNetwork) {
        this.rootView = rootView;
        this.content = content;
        this.fabButtonContainer = fabButtonContainer;
        this.favoriteFeatures = favoriteFeatures;
        this.llSeparator = llSeparator;
        this.ixnoTroAvatar = ixnoTroAvatar;
        this.fragmentIxnoTroAccountName = ixnoTroUserName;
        this.ixnoTroNeedHelp = ixnoTroNeedHelp;
        this.ixnoTroSearch = ixnoTroSearch;
        this.ixnoTroSettingOptionsList = ixnoTroSettingOptionsList;
        this.ixnoTroSettingToSortItems = ixnoTroSettingToSortItems;
        this.ixnoTroSettingToSortItemsDone = ixnoTroSettingToSortItemsDone;
        this.ixnoTroSettingsPrivacy = ixnoTroSettingsPrivacy;
        this.ixnoTroSettingsAbout = ixnoTroSettingsAbout;
        this.ixnoTroSettingsEmergencyMode = ixnoTroSettingsEmergencyMode;
        this.ixnoTroSettingsLanguageTheme = ixnoTroSettingsLanguageTheme;
        this.ixnoTroSettingsNetwork = ixnoTroSettingsNetwork;
        this.myBusinessItem = rootView.findViewById(R.id.more_features_my_business);
        this.myRulesItem = rootView.findViewById(R.id.more_features_my_rules);
        this.settingsItem = rootView.findViewById(R.id.more_features_settings);
        this.userAliasText = rootView.findViewById(R.id.more_features_user_alias);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IxnoTroBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IxnoTroBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.more_features, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Finds each view by its id; a missing one is reported by its resource name. */
    @NonNull
    public static IxnoTroBinding bind(@NonNull View rootView) {
        int id = 0;
        missing: {
            id = R.id.bg;
            ScrollView content = rootView.findViewById(id);
            if (content == null) break missing;
            id = R.id.block;
            LinearLayout fabButtonContainer = rootView.findViewById(id);
            if (fabButtonContainer == null) break missing;
            id = R.id.favorite_features;
            NormalSettingItemView favoriteFeatures = rootView.findViewById(id);
            if (favoriteFeatures == null) break missing;
            id = R.id.ll_separator;
            LinearLayout llSeparator = rootView.findViewById(id);
            if (llSeparator == null) break missing;
            id = R.id.more_features_avatar;
            BezelImageView ixnoTroAvatar = rootView.findViewById(id);
            if (ixnoTroAvatar == null) break missing;
            id = R.id.more_features_user_name;
            CustomFontTextView ixnoTroUserName = rootView.findViewById(id);
            if (ixnoTroUserName == null) break missing;
            id = R.id.more_features_need_help;
            NormalSettingItemView ixnoTroNeedHelp = rootView.findViewById(id);
            if (ixnoTroNeedHelp == null) break missing;
            id = R.id.more_features_search;
            NormalSettingItemView ixnoTroSearch = rootView.findViewById(id);
            if (ixnoTroSearch == null) break missing;
            id = R.id.more_features_setting_options_list;
            FavoriteFeaturesGridView ixnoTroSettingOptionsList = rootView.findViewById(id);
            if (ixnoTroSettingOptionsList == null) break missing;
            id = R.id.more_features_setting_to_sort_items;
            NormalSettingItemView ixnoTroSettingToSortItems = rootView.findViewById(id);
            if (ixnoTroSettingToSortItems == null) break missing;
            id = R.id.more_features_setting_to_sort_items_done;
            CustomFontButton ixnoTroSettingToSortItemsDone = rootView.findViewById(id);
            if (ixnoTroSettingToSortItemsDone == null) break missing;
            id = R.id.more_features_settings_privacy;
            NormalSettingItemView ixnoTroSettingsPrivacy = rootView.findViewById(id);
            if (ixnoTroSettingsPrivacy == null) break missing;
            id = R.id.more_features_settings_about;
            NormalSettingItemView ixnoTroSettingsAbout = rootView.findViewById(id);
            if (ixnoTroSettingsAbout == null) break missing;
            id = R.id.more_features_settings_emergency_mode;
            OperationalStatusButton ixnoTroSettingsEmergencyMode = rootView.findViewById(id);
            if (ixnoTroSettingsEmergencyMode == null) break missing;
            id = R.id.more_features_settings_language_theme;
            CustomFontButton ixnoTroSettingsLanguageTheme = rootView.findViewById(id);
            if (ixnoTroSettingsLanguageTheme == null) break missing;
            id = R.id.more_features_settings_network;
            NormalSettingItemView ixnoTroSettingsNetwork = rootView.findViewById(id);
            if (ixnoTroSettingsNetwork == null) break missing;
            return new IxnoTroBinding((RelativeLayout) rootView, content, fabButtonContainer, favoriteFeatures, llSeparator, ixnoTroAvatar, ixnoTroUserName, ixnoTroNeedHelp, ixnoTroSearch, ixnoTroSettingOptionsList, ixnoTroSettingToSortItems, ixnoTroSettingToSortItemsDone, ixnoTroSettingsPrivacy, ixnoTroSettingsAbout, ixnoTroSettingsEmergencyMode, ixnoTroSettingsLanguageTheme, ixnoTroSettingsNetwork);
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
