/*
 * Shows the licenses screen. It inflates its layout, keeps the text view and progress bar in
 * public fields, and starts a TextLoadTask with this fragment.
 */
package app.settings;

import com.dormeren.smartms.R;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public class LicensesListFragment extends BaseSettingsFragment {
    public TextView textViewLicense;
    public ProgressBar progressBar;

    @Override
    public final int getFragmentId() {
        return 2;
    }

    @Override
    public final int getTitleResId() {
        return R.string.settings_licenses;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = View.inflate(getActivity(), R.layout.licenses_list_fragment, null);
        STWLoggerHelper.LOGGER.i(Pair.create("LicensesListFragment", "onCreateView"), "SETTINGS|SETTINGS_USER", " Setting licenses List Screen is displayed ");
        this.textViewLicense = (TextView) inflate.findViewById(R.id.textview_licenses_fragment);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.progressBar_licences_fragment);
        // The fields are assigned before the task starts, so the task finds both views already
        // set.
        new TextLoadTask(this, 0).execute(new Void[0]);
        return inflate;
    }
}
