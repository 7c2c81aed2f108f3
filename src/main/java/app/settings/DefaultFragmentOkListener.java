/*
 * Applies the choice made in the my-business default page dialog. It stores the fragment's
 * myBusinessTabIndex under setting_options_default_page_index_for_my_business, updates the tab
 * button label to match and dismisses the dialog.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;

import preferences.PreferenceHelper;

public final class DefaultFragmentOkListener implements DialogInterface.OnClickListener {
    public final CustomizeAppFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        STWLoggerHelper.LOGGER.i(Pair.create("CustomizeAppFragment", "onClick"), "SETTINGS|SETTINGS_USER",
                "Default fragment selection dialog : Ok Button is pressed : ");
        // The label written next follows the stored index: 0 and 1 each select their own string
        // resource.
        PreferenceHelper.getStrategy(fragment.getActivity()).putInt("setting_options_default_page_index_for_my_business", fragment.myBusinessTabIndex);
        ((CustomFontButton) fragment.binding.myBusinessTabButton).setText((fragment.myBusinessTabIndex != 0) ? ((fragment.myBusinessTabIndex != 1) ? 0 : 2132018902) : 2132018901);
        dialog.dismiss();
    }

    public DefaultFragmentOkListener(CustomizeAppFragment fragment) {
        this.fragment = fragment;
    }
}
