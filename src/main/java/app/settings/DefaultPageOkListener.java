/*
 * Applies the choice made in the default page selection dialog. The fragment's selectedPageIndex
 * picks both the tab value stored under setting_options_active_page_tab and the label shown on the
 * default page button, and then the dialog is dismissed.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;

import java.util.ArrayList;
import java.util.List;

import preferences.PreferenceHelper;

public final class DefaultPageOkListener implements DialogInterface.OnClickListener {
    /**
     * This list and pageTabValues are parallel: one index addresses matching entries in both, so
     * they need the same order, and selectedPageIndex must be within both lists.
     */
    public final List<String> pageLabels;
    public final List<String> pageTabValues;
    public final CustomizeAppFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        STWLoggerHelper.LOGGER.i(Pair.create("CustomizeAppFragment", "onClick"), "SETTINGS|SETTINGS_USER",
                "Default page selection dialog : Ok Button is pressed :");
        PreferenceHelper.getStrategy(fragment.getActivity()).putString("setting_options_active_page_tab", pageTabValues.get(fragment.selectedPageIndex));
        fragment.binding.defaultPageButton.setText(pageLabels.get(fragment.selectedPageIndex));
        dialog.dismiss();
    }

    public DefaultPageOkListener(CustomizeAppFragment fragment, List<String> pageTabValues, ArrayList<String> pageLabels) {
        this.fragment = fragment;
        this.pageTabValues = pageTabValues;
        this.pageLabels = pageLabels;
    }
}
