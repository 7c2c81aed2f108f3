package app.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of the account settings screen (SettingAccountFragment, layout setting_account_fragment): profile, status, user details, hierarchical level, company and logout.
 */
public final class SettingAccountFragmentBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView profilePicture;

    @NonNull
    public final TextView userDisplayName;

    @NonNull
    public final TextView userStatus;

    @NonNull
    public final View userStatusIndicator;

    @NonNull
    public final TextView userStatusTitle;

    @NonNull
    public final TextView userInformationTitle;

    @NonNull
    public final LinearLayout userDetailsLayout;

    @NonNull
    public final LinearLayout userAliasLayout;

    @NonNull
    public final TextView userAlias;

    @NonNull
    public final TextView userEmail;

    @NonNull
    public final TextView userPosition;

    @NonNull
    public final LinearLayout hierarchicalLevelLayout;

    @NonNull
    public final TextView hierarchicalLevelBadge;

    @NonNull
    public final TextView hierarchicalLevelText;

    @NonNull
    public final ImageView companyLogo;

    @NonNull
    public final TextView companyTitle;

    @NonNull
    public final TextView companyId;

    @NonNull
    public final TextView logoutButton;

    /** Shown in place of the company logo until it is loaded (company_logo_placeholder). */
    @NonNull
    public final View companyLogoPlaceholder;

    /** The frame of the company logo, sized to the loaded logo (company_logo_container). */
    @NonNull
    public final View companyLogoContainer;

    private SettingAccountFragmentBinding(@NonNull View rootView,
            @NonNull ImageView profilePicture,
            @NonNull TextView userDisplayName,
            @NonNull TextView userStatus,
            @NonNull View userStatusIndicator,
            @NonNull TextView userStatusTitle,
            @NonNull TextView userInformationTitle,
            @NonNull LinearLayout userDetailsLayout,
            @NonNull LinearLayout userAliasLayout,
            @NonNull TextView userAlias,
            @NonNull TextView userEmail,
            @NonNull TextView userPosition,
            @NonNull LinearLayout hierarchicalLevelLayout,
            @NonNull TextView hierarchicalLevelBadge,
            @NonNull TextView hierarchicalLevelText,
            @NonNull ImageView companyLogo,
            @NonNull TextView companyTitle,
            @NonNull TextView companyId,
            @NonNull TextView logoutButton,
            @NonNull View companyLogoPlaceholder,
            @NonNull View companyLogoContainer) {
        this.rootView = rootView;
        this.profilePicture = profilePicture;
        this.userDisplayName = userDisplayName;
        this.userStatus = userStatus;
        this.userStatusIndicator = userStatusIndicator;
        this.userStatusTitle = userStatusTitle;
        this.userInformationTitle = userInformationTitle;
        this.userDetailsLayout = userDetailsLayout;
        this.userAliasLayout = userAliasLayout;
        this.userAlias = userAlias;
        this.userEmail = userEmail;
        this.userPosition = userPosition;
        this.hierarchicalLevelLayout = hierarchicalLevelLayout;
        this.hierarchicalLevelBadge = hierarchicalLevelBadge;
        this.hierarchicalLevelText = hierarchicalLevelText;
        this.companyLogo = companyLogo;
        this.companyTitle = companyTitle;
        this.companyId = companyId;
        this.logoutButton = logoutButton;
        this.companyLogoPlaceholder = companyLogoPlaceholder;
        this.companyLogoContainer = companyLogoContainer;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingAccountFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingAccountFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.setting_account_fragment, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Finds each view by its id; a missing one is reported by its resource name. */
    @NonNull
    public static SettingAccountFragmentBinding bind(@NonNull View rootView) {
        int id = 0;
        missing: {
            id = R.id.profile_picture;
            ImageView profilePicture = rootView.findViewById(id);
            if (profilePicture == null) break missing;
            id = R.id.user_display_name;
            TextView userDisplayName = rootView.findViewById(id);
            if (userDisplayName == null) break missing;
            id = R.id.user_status;
            TextView userStatus = rootView.findViewById(id);
            if (userStatus == null) break missing;
            id = R.id.user_status_indicator;
            View userStatusIndicator = rootView.findViewById(id);
            if (userStatusIndicator == null) break missing;
            id = R.id.user_status_title;
            TextView userStatusTitle = rootView.findViewById(id);
            if (userStatusTitle == null) break missing;
            id = R.id.user_information_title;
            TextView userInformationTitle = rootView.findViewById(id);
            if (userInformationTitle == null) break missing;
            id = R.id.user_details_layout;
            LinearLayout userDetailsLayout = rootView.findViewById(id);
            if (userDetailsLayout == null) break missing;
            id = R.id.user_alias_layout;
            LinearLayout userAliasLayout = rootView.findViewById(id);
            if (userAliasLayout == null) break missing;
            id = R.id.user_alias;
            TextView userAlias = rootView.findViewById(id);
            if (userAlias == null) break missing;
            id = R.id.user_email;
            TextView userEmail = rootView.findViewById(id);
            if (userEmail == null) break missing;
            id = R.id.user_position;
            TextView userPosition = rootView.findViewById(id);
            if (userPosition == null) break missing;
            id = R.id.hierarchical_level_layout;
            LinearLayout hierarchicalLevelLayout = rootView.findViewById(id);
            if (hierarchicalLevelLayout == null) break missing;
            id = R.id.hierarchical_level_badge;
            TextView hierarchicalLevelBadge = rootView.findViewById(id);
            if (hierarchicalLevelBadge == null) break missing;
            id = R.id.hierarchical_level_text;
            TextView hierarchicalLevelText = rootView.findViewById(id);
            if (hierarchicalLevelText == null) break missing;
            id = R.id.company_logo;
            ImageView companyLogo = rootView.findViewById(id);
            if (companyLogo == null) break missing;
            id = R.id.company_title;
            TextView companyTitle = rootView.findViewById(id);
            if (companyTitle == null) break missing;
            id = R.id.company_id;
            TextView companyId = rootView.findViewById(id);
            if (companyId == null) break missing;
            id = R.id.logout_button;
            TextView logoutButton = rootView.findViewById(id);
            if (logoutButton == null) break missing;
            id = R.id.company_logo_placeholder;
            View companyLogoPlaceholder = rootView.findViewById(id);
            if (companyLogoPlaceholder == null) break missing;
            id = R.id.company_logo_container;
            View companyLogoContainer = rootView.findViewById(id);
            if (companyLogoContainer == null) break missing;
            return new SettingAccountFragmentBinding((View) rootView, profilePicture, userDisplayName, userStatus, userStatusIndicator, userStatusTitle, userInformationTitle, userDetailsLayout, userAliasLayout, userAlias, userEmail, userPosition, hierarchicalLevelLayout, hierarchicalLevelBadge, hierarchicalLevelText, companyLogo, companyTitle, companyId, logoutButton, companyLogoPlaceholder, companyLogoContainer);
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
