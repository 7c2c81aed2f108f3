/*
 * Shows and dismisses a single progress dialog per activity, found by a fixed fragment tag, and
 * builds simple alert dialogs from resource ids. showProgress keeps a dialog that is still
 * showing, or replaces a leftover one. It then stores title and content in a static shared map,
 * copies them into a new ProgressDialogFragment and adds it synchronously. dismissProgress removes
 * whatever fragment holds that tag.
 */
package app.dialog2;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import androidx.appcompat.app.AlertDialog;

import progress.ProgressParamsHolder;

public abstract class ProgressDialogHelper {

    private static final String PROGRESS_STANDARD_DIALOG_FRAGMENT = "PROGRESS_STANDARD_DIALOG_FRAGMENT";

    /**
     * One map is shared across all calls. Each showProgress overwrites its two keys and also
     * publishes the map as ProgressDialogFragment.pendingParams.
     */
    public static final ProgressParamsHolder progressParams;

    static {
        ProgressParamsHolder holder = new ProgressParamsHolder();
        holder.params = new HashMap<>();
        progressParams = holder;
    }

    public static void dismissProgress(final Activity activity) {
        // A null activity makes both progress methods return without doing anything.
        if ( activity == null ) {
            return;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag( PROGRESS_STANDARD_DIALOG_FRAGMENT );
        // Both the dismiss and the removal allow state loss, so they do not throw after the
        // activity has saved its state. With no tagged fragment, nothing is committed.
        if (fragment != null) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public static void showProgress(final Activity activity, final String title, final String info, final boolean cancelable) {

        if ( activity == null ) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag( PROGRESS_STANDARD_DIALOG_FRAGMENT );
        if (fragment != null) {
            ProgressDialogFragment standardDialogFragment = (ProgressDialogFragment) fragment;
            //check if activity still has the dialog
            if (standardDialogFragment.getDialog() != null && fragment.getActivity() != null
                    && activity.getLocalClassName().equals(fragment.getActivity().getLocalClassName())) {
                return;
            }
            else {
                standardDialogFragment.dismissAllowingStateLoss();
                fragmentTransaction.remove(fragment);
            }
        }
        // This commit also runs when nothing was found; it is kept off the back stack so back
        // never replays it.
        fragmentTransaction.commitAllowingStateLoss();


        ProgressParamsHolder progressParams = ProgressDialogHelper.progressParams;
        ((HashMap) progressParams.params).put("title", title);
        ((HashMap) progressParams.params).put("content", info);

        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment(0);
        ProgressDialogFragment.pendingParams = (HashMap) progressParams.params;
        new ProgressDialogFragment(0);
        // Null values are skipped, so a null title or info leaves the field null and the fragment
        // hides the matching view; with both null, the dialog background is transparent.
        for (Object o : ProgressDialogFragment.pendingParams.entrySet()) {
            final Map.Entry entry = (Map.Entry) o;
            final String key = (String)entry.getKey();
            final Object value = entry.getValue();
            if(key.equals("title")){
                if(value != null) {
                    progressDialogFragment.title = (String) value;
                }
            } else if(key.equals("content")){
                if(value != null) {
                    progressDialogFragment.message = (String) value;
                }
            }
        }
        progressDialogFragment.setCancelable(cancelable);

        progressDialogFragment.show(fragmentManager, PROGRESS_STANDARD_DIALOG_FRAGMENT);
        // Running the pending add at once means a dismissProgress called right after finds the
        // fragment by its tag; this must run on the main thread.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Display an alert
     * @param context the context used to create the dialog
     */
    public static void showAlert(Context context, int title, int message,
            int positiveButtonRes, int negativeButtonRes, boolean cancelable,
            DialogInterface.OnClickListener positiveListener) {
        // A resource id of 0 means no text, and an empty string also skips setTitle or setMessage.
        String titleStr = "";
        if (title != 0) {
            titleStr = context.getString(title);
        }

        String messageStr = "";
        if (message != 0) {
            messageStr = context.getString(message);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 2132083451);
        if (!TextUtils.isEmpty(titleStr)) {
            builder.setTitle(titleStr);
        }
        if (!TextUtils.isEmpty(messageStr)) {
            builder.setMessage(messageStr);
        }
        builder.setCancelable(cancelable);

        // A button appears only for a positive id. The negative button has no listener, so it only
        // closes the dialog.
        if (positiveButtonRes > 0) {
            builder.setPositiveButton(positiveButtonRes, positiveListener);
        }
        if (negativeButtonRes > 0) {
            builder.setNegativeButton(negativeButtonRes, null);
        }
        builder.create().show();
    }

}
