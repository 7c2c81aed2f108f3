/*
 * Settings screen with terms of use and privacy policy entries. onCreateView shows each entry only
 * when the account manager enables it for the configured login type, makes this fragment the click
 * binder for both, and pads the container for the system insets. onConfigurationChanged repeats
 * that padding. bindView turns a click into an intent for a legal page and starts it, and logs
 * instead of failing when no activity can handle it.
 */
package app.settings;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import app.network.ViewBinder;
import app.util.IntentUtil;
import app.util.UiHelpers;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.ui.view.setting.NormalSettingItemView;

public class SettingInformationFragment extends BaseSettingsFragment implements ViewBinder {

    private static final String TAG_SETTINGS_INFORMATION = "SettingInformationFragment";

    public LinearLayout settingsContainer;

    @Override
    public final int getFragmentId() {
        return 6;
    }

    @Override
    public final int getTitleResId() {
        return R.string.settings_information_label;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_settings_information, null);
        LOGGER.i(Pair.create(TAG_SETTINGS_INFORMATION, "onCreateView"), "SETTINGS|SETTINGS_USER", " Settings About And Help Screen is displayed ");
        settingsContainer = view.findViewById(R.id.settings_information_container);

        NormalSettingItemView itemViewTerms = view.findViewById(R.id.settings_information_terms);
        NormalSettingItemView itemViewPrivacy = view.findViewById(R.id.settings_information_privacy);

        // The Google-login flag comes from a boolean resource and is passed to both visibility
        // checks.
        boolean isGoogleUser = getResources().getBoolean(R.bool.loginByGoogleAllowed);
        itemViewPrivacy.setVisibility(STWAccountManager.getInstance().isPrivacyPolicyEnabled(getContext(), isGoogleUser) ? View.VISIBLE : View.GONE);
        itemViewTerms.setVisibility(STWAccountManager.getInstance().isTermOfUseEnabled(getContext(), isGoogleUser) ? View.VISIBLE : View.GONE);

        itemViewTerms.setOnSettingClickListener(this);
        itemViewPrivacy.setOnSettingClickListener(this);
        itemViewPrivacy.divider.setVisibility(View.GONE);
        final Insets insets = UiHelpers.getSystemInsets(requireContext());
        // Padding uses the left, right and bottom system insets but no top inset; it is
        // recalculated in onConfigurationChanged because the insets can change with the
        // configuration.
        settingsContainer.setPadding(insets.left, 0, insets.right, insets.bottom);
        return view;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final Insets insets = UiHelpers.getSystemInsets(requireContext());
        settingsContainer.setPadding(insets.left, 0, insets.right, insets.bottom);
    }

    @Override
    public final void bindView(View buttonView) {
        Intent intent = null;
        // The clicked view's id selects the page. Each legal entry builds an intent from its page
        // key and two string resources, and any other id leaves intent null, so nothing is
        // started.
        switch (buttonView.getId()) {

            case R.id.settings_information_terms:
                LOGGER.i(Pair.create(TAG_SETTINGS_INFORMATION, "onSettingClicked"), "SETTINGS|SETTINGS_USER", " Settings Terms of Use Item View is pressed ");
                intent = IntentUtil.createTermsIntent(requireContext(), "terms_of_use_page", R.string.terms_of_use_label, R.string.tr_term_of_use);
                break;

            case R.id.settings_information_privacy:
                LOGGER.i(Pair.create(TAG_SETTINGS_INFORMATION, "onSettingClicked"), "SETTINGS|SETTINGS_USER", " Settings Privacy Policy Item View is pressed ");
                intent = IntentUtil.createTermsIntent(requireContext(), "privacy_policy_page", R.string.private_policy_label,
                        R.string.tr_privacy_policy);
                break;

            default:
                LOGGER.i(Pair.create(TAG_SETTINGS_INFORMATION, "onSettingClicked"), "SETTINGS|SETTINGS_USER", " default case, return ");
                break;
        }
        if (intent != null) {
            // ActivityNotFoundException is caught and logged so a device without a matching
            // activity doesn't crash on the tap.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LOGGER.e(Pair.create(TAG_SETTINGS_INFORMATION, "onCreateView"), e, "SETTINGS|SETTINGS_USER",
                        "No Activity found to show legal infos !");
            }
        }
    }
}
