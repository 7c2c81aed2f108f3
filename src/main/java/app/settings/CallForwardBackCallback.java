package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import androidx.activity.OnBackPressedCallback;
import dialogs.DialogHelper;

/**
 * Custom back-press callback that shows a confirmation dialog.
 */
public final class CallForwardBackCallback extends OnBackPressedCallback {
    public final CallForwardFragment fragment;


    public CallForwardBackCallback(CallForwardFragment fragment) {
        // Created disabled; it intercepts back presses only after something enables it.
        super(false);
        this.fragment = fragment;
    }



    @Override
    public void handleOnBackPressed() {
        STWLoggerHelper.LOGGER.i(Pair.create("SettingCallForwardFragmentKt", "handleOnBackPressed"), "VOIP",
                " handleOnBackPressed");
        // The confirmation is the positive answer of the exit warning (CallForwardWarningListener):
        // the callback is disabled and the back press dispatched again; "ask again" stays set.
        CallForwardFragment fragment = this.fragment;
        DialogInterface.OnClickListener listener = (dialog, which) -> new CallForwardWarningListener(fragment).onPositiveClick(true);
        DialogHelper.showDialog(fragment.requireContext(), fragment.getString(2132017755),
                fragment.getString(2132017336), 2132017766, 2132017763, false, listener, null);
    }


}
