/*
 * Shows a dialog whose two text views are filled from the title and message fields, which must be
 * set before the view is created. When both are empty, the dialog's background is made
 * transparent. ProgressDialogHelper fills those fields and uses the overridden show, which commits
 * with state loss allowed so the dialog can be added even after the activity has saved its state.
 * The static pendingParams map is shared by all instances.
 */
package app.dialog2;

import com.dormeren.smartms.R;

import app.callforwarding.ThemeColors;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.AppCompatTextView;

import com.dormeren.smartms.lib.alfresco.logger.Logger;

import java.util.HashMap;

public final class ProgressDialogFragment extends DialogFragment {

    public static HashMap pendingParams = new HashMap<>();

    /**
     * The parent passed to onCreateView, kept here with no further use in this class.
     */
    public ViewGroup container;

    public View rootView;

    public String title;
    public String message;
    public AppCompatTextView titleView;
    public AppCompatTextView messageView;
    public View separator;

    public ProgressDialogFragment() {
        super();
    }

    /**
     * Returns the layout inflated in onCreateView, so it is null before that runs.
     */
    @Override
    public final View getView() {
        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ThemeColors.resolveThemeColor( getActivity() );
        this.container = container;
        rootView = inflater.inflate(R.layout.fragment_standard_dialog, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        titleView = (AppCompatTextView) rootView.findViewById(R.id.dialog_title);
        messageView = (AppCompatTextView) rootView.findViewById(R.id.dialog_message);
        separator = rootView.findViewById(R.id.dialog_separator);

        // An empty title hides the separator together with messageView, while an empty message
        // hides only titleView.
        if(TextUtils.isEmpty(title)){
            // hide title to have a dialog without text
            messageView.setVisibility(View.GONE);
            // hide separator too
            separator.setVisibility(View.GONE);
        } else {
            // display title as a dialog message
            messageView.setText(title);
        }
        // display message if is not empty
        if(TextUtils.isEmpty(message)){
            titleView.setVisibility(View.GONE);
        } else {
            // display message as a dialog title
            titleView.setText(message);
        }
        // use a transparent background when there is no text
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(message)){
            // The window and root-view changes are wrapped, so any exception is only logged and
            // the dialog still shows with its default background.
            try {
                getDialog().getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                ViewGroup rootViewGroup = (ViewGroup) rootView.getRootView();
                if (rootViewGroup != null) {
                    rootViewGroup.setBackgroundResource(android.R.color.transparent);
                }
            } catch (Exception e) {
                Logger.error("ProgressDialogFragment", "Unable to set transparent background ==> ", e);
            }
        }


        if(isCancelable()){
            // keep dialog when user click outside of it
            getDialog().setCanceledOnTouchOutside(false);
        }
        return rootView;
    }

    @Override
    public final void show(FragmentManager fragmentManager, String tag) {
        // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing, at the
        // cost of the add not being part of the saved state.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Used by ProgressDialogHelper; the argument has no effect.
     */
    public ProgressDialogFragment(int ignored) {}

}
