package app.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Shows and dismisses the progress dialog of an activity. Each show adds a DismissAwareDialog to
 * the activity's fragments under a tag; dismiss removes the one shown under the default tag.
 */
public final class ProgressDialogs {
    private static final String TAG = "ProgressDialogs";

    private ProgressDialogs() {
    }

    /** Shows a progress dialog under [tag], without title or message, that the user cannot cancel. */
    public static DismissAwareDialog show(Activity activity, String tag) {
        return show(activity, tag, null, null, false);
    }

    public static DismissAwareDialog show(Activity activity, CharSequence title, CharSequence message, boolean cancelable) {
        return show(activity, TAG, title, message, cancelable);
    }

    private static DismissAwareDialog show(Activity activity, String tag, CharSequence title, CharSequence message, boolean cancelable) {
        DismissAwareDialog dialog = new DismissAwareDialog();
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.getFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        }
        return dialog;
    }

    /** Dismisses the dialog shown by show(activity, title, message, cancelable), if any. */
    public static void dismiss(Activity activity) {
        if (activity == null) {
            return;
        }
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof DismissAwareDialog) {
            ((DismissAwareDialog) fragment).dismissAllowingStateLoss();
        }
    }
}
