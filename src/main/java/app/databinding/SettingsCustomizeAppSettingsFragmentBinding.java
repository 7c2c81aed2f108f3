package app.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of the customize-app settings screen (CustomizeAppFragment): default page, navigation bar tabs, MyBusiness tab, contact action, PTT option, import / export / reset of the settings.
 */
public final class SettingsCustomizeAppSettingsFragmentBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView headerText;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView defaultPageButton;

    @NonNull
    public final TextView navBarTabsButton;

    @NonNull
    public final LinearLayout myBusinessTabLayout;

    @NonNull
    public final TextView myBusinessTabButton;

    @NonNull
    public final LinearLayout callOptionLayout;

    @NonNull
    public final TextView actionOnContactButton;

    @NonNull
    public final LinearLayout pttLayout;

    @NonNull
    public final SwitchCompat pttSwitch;

    @NonNull
    public final TextView importInfoText;

    @NonNull
    public final TextView exportSettingButton;

    @NonNull
    public final TextView resetSettingButton;

    private SettingsCustomizeAppSettingsFragmentBinding(@NonNull View rootView,
            @NonNull TextView headerText,
            @NonNull TextView descriptionText,
            @NonNull TextView defaultPageButton,
            @NonNull TextView navBarTabsButton,
            @NonNull LinearLayout myBusinessTabLayout,
            @NonNull TextView myBusinessTabButton,
            @NonNull LinearLayout callOptionLayout,
            @NonNull TextView actionOnContactButton,
            @NonNull LinearLayout pttLayout,
            @NonNull SwitchCompat pttSwitch,
            @NonNull TextView importInfoText,
            @NonNull TextView exportSettingButton,
            @NonNull TextView resetSettingButton) {
        this.rootView = rootView;
        this.headerText = headerText;
        this.descriptionText = descriptionText;
        this.defaultPageButton = defaultPageButton;
        this.navBarTabsButton = navBarTabsButton;
        this.myBusinessTabLayout = myBusinessTabLayout;
        this.myBusinessTabButton = myBusinessTabButton;
        this.callOptionLayout = callOptionLayout;
        this.actionOnContactButton = actionOnContactButton;
        this.pttLayout = pttLayout;
        this.pttSwitch = pttSwitch;
        this.importInfoText = importInfoText;
        this.exportSettingButton = exportSettingButton;
        this.resetSettingButton = resetSettingButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsCustomizeAppSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsCustomizeAppSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.settings_customize_app_settings_fragment, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Finds each view by its id; a missing one is reported by its resource name. */
    @NonNull
    public static SettingsCustomizeAppSettingsFragmentBinding bind(@NonNull View rootView) {
        int id = 0;
        missing: {
            id = R.id.header_text;
            TextView headerText = rootView.findViewById(id);
            if (headerText == null) break missing;
            id = R.id.description_text;
            TextView descriptionText = rootView.findViewById(id);
            if (descriptionText == null) break missing;
            id = R.id.default_page_button;
            TextView defaultPageButton = rootView.findViewById(id);
            if (defaultPageButton == null) break missing;
            id = R.id.nav_bar_tabs_button;
            TextView navBarTabsButton = rootView.findViewById(id);
            if (navBarTabsButton == null) break missing;
            id = R.id.my_business_tab_layout;
            LinearLayout myBusinessTabLayout = rootView.findViewById(id);
            if (myBusinessTabLayout == null) break missing;
            id = R.id.my_business_tab_button;
            TextView myBusinessTabButton = rootView.findViewById(id);
            if (myBusinessTabButton == null) break missing;
            id = R.id.call_option_layout;
            LinearLayout callOptionLayout = rootView.findViewById(id);
            if (callOptionLayout == null) break missing;
            id = R.id.action_on_contact_button;
            TextView actionOnContactButton = rootView.findViewById(id);
            if (actionOnContactButton == null) break missing;
            id = R.id.ptt_layout;
            LinearLayout pttLayout = rootView.findViewById(id);
            if (pttLayout == null) break missing;
            id = R.id.ptt_switch;
            SwitchCompat pttSwitch = rootView.findViewById(id);
            if (pttSwitch == null) break missing;
            id = R.id.import_info_text;
            TextView importInfoText = rootView.findViewById(id);
            if (importInfoText == null) break missing;
            id = R.id.export_setting_button;
            TextView exportSettingButton = rootView.findViewById(id);
            if (exportSettingButton == null) break missing;
            id = R.id.reset_setting_button;
            TextView resetSettingButton = rootView.findViewById(id);
            if (resetSettingButton == null) break missing;
            return new SettingsCustomizeAppSettingsFragmentBinding((View) rootView, headerText, descriptionText, defaultPageButton, navBarTabsButton, myBusinessTabLayout, myBusinessTabButton, callOptionLayout, actionOnContactButton, pttLayout, pttSwitch, importInfoText, exportSettingButton, resetSettingButton);
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
