/*
 * Shows the canceled-alert screen. It inflates the layout and, while attached to an activity, sets
 * the action bar title and the warning colors through CommonUtil.
 */
package app.settings;

import com.dormeren.smartms.R;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.DradaVoActivity;

import app.util.CommonUtil;
import androidx.appcompat.app.ActionBar;

public class DradaVoCanceledFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        STWLoggerHelper.LOGGER.d(Pair.create("DradaVoCanceledFragment", "onCreateView"), "LONE_WORKER|MAN_DOWN",
                "on create view fragment DradaVoCanceledFragment");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.man_down_canceled_fragment, container, false);

        if (getActivity() != null) {
            // The cast assumes the host is always a DradaVoActivity; any other host throws
            // ClassCastException.
            ActionBar actionBar = ((DradaVoActivity) getActivity()).getSupportActionBar();
            // Without an action bar, the title and colors are skipped and the view is still
            // returned.
            if (actionBar != null) {
                actionBar.setTitle(R.string.man_down_canceled_screen_title);
                CommonUtil.applyActivityColors(getActivity(), actionBar, R.color.dradaVoWarningColor, R.color.darkDradaVoWarningColor);
            }
        }

        return view;
    }
}
