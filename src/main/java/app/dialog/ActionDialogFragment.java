/*
 * Builds an alert dialog from a custom layout whose title, icon, action line, custom content and
 * two buttons are filled from the public fields. Callers set those fields, directly or through
 * applyArguments, before the dialog is created, because onCreateDialog reads them once while it
 * inflates the layout. The action line and either button are hidden when their text is empty. Only
 * visible parts get this fragment as click listener, and onClick forwards those taps to the
 * DialogHintCallback held in listener.
 */
package app.dialog;

import app.util.StringUtils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.util.HashMap;
import java.util.Map;

import androidx.appcompat.app.AlertDialog;

public class ActionDialogFragment extends DialogFragment implements View.OnClickListener {
    public String title;
    public String action;
    public int iconResId;
    public String positiveText;
    public String negativeText;
    @Nullable
    public View customView;

    public CustomFontTextView titleText;
    public CustomFontTextView actionText;
    public CustomFontTextView positiveButton;
    public CustomFontTextView negativeButton;
    public AppCompatImageView iconView;
    public FrameLayout customViewContainer;
    public View rootView;

    /**
     * Receives the forwarded clicks; it may stay null, in which case onClick returns without doing
     * anything.
     */
    public DialogHintCallback listener;


    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog supplies the window; every view
        // reference below is looked up in this root.
        rootView = View.inflate(getActivity(), R.layout.view_for_advanced_dialog, null);

        builder.setView(rootView);
        customViewContainer = rootView.findViewById(R.id.customViewContainer);
        iconView = rootView.findViewById(R.id.iconImageView);
        actionText = rootView.findViewById(R.id.actionText);
        titleText = rootView.findViewById(R.id.titleText);
        positiveButton = rootView.findViewById(R.id.textViewPositive);
        negativeButton = rootView.findViewById(R.id.textViewNegative);

        titleText.setText(title);
        // setIcon makes the icon visible whatever iconResId holds, so the icon is always among the
        // parts that get a click listener below.
        setIcon(iconResId);

        if (StringUtils.isEmpty(action)) {
            actionText.setVisibility(View.GONE);
        } else {
            actionText.setVisibility(View.VISIBLE);
            actionText.setText(action);
        }
        // Replaces the container's content only when a custom view was supplied; with none, the
        // container keeps what the layout gave it.
        setCustomView(customView);

        if (StringUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
        }

        if (StringUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
        }


        // Runs after every visibility decision above, so only parts left VISIBLE are wired to this
        // fragment.
        if (iconView.getVisibility() == View.VISIBLE)
            iconView.setOnClickListener(this);
        if (actionText.getVisibility() == View.VISIBLE)
            actionText.setOnClickListener(this);
        if (positiveButton.getVisibility() == View.VISIBLE)
            positiveButton.setOnClickListener(this);
        if (negativeButton.getVisibility() == View.VISIBLE)
            negativeButton.setOnClickListener(this);

        return builder.create();
    }

    /**
     * Copies each recognised key of the arguments' map into its field. Null values and unknown
     * keys are skipped, so the field keeps its earlier value. The map must be a HashMap or the
     * cast throws ClassCastException, and "icon" must hold an Integer. Example: {"title":
     * "Delete", "positive_text": null} sets title to "Delete" and leaves positiveText unchanged.
     * Call it before the dialog is created.
     */
    public final void applyArguments(@NonNull ActionDialogArguments builder) {
        new ActionDialogFragment();
        for (Map.Entry<String, Object> stringObjectEntry : ((HashMap<String, Object>) builder.values).entrySet()) {
            String key = stringObjectEntry.getKey();
            Object value = stringObjectEntry.getValue();

            if (key.equals("title")) {
                if (value == null) {
                    continue;
                }
                title = (String) value;
            } else if (key.equals("icon")) {
                if (value == null) {
                    continue;
                }
                iconResId = (int) value;
            } else if (key.equals("action")) {
                if (value == null) {
                    continue;
                }
                action = (String) value;
            } else if (key.equals("custom_view")) {
                if (value == null) {
                    continue;
                }
                customView = (View) value;
            } else if (key.equals("positive_text")) {
                if (value == null) {
                    continue;
                }
                positiveText = (String) value;
            } else if (key.equals("negative_text")) {
                if (value == null) {
                    continue;
                }
                negativeText = (String) value;
            }
        }
    }

    private void setIcon(int icon) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(icon);
    }

    /**
     * A null view leaves the container untouched. The supplied view must not already have a
     * parent, because addView throws when the view is attached elsewhere.
     */
    private void setCustomView(@Nullable View customView) {
        if (customView == null)
            return;
        customViewContainer.removeAllViews();
        customViewContainer.addView(customView);
    }

    @Override
    public void onClick(View v) {
        if (listener == null)
            return;
        if (v.getId() == iconView.getId()) {
            listener.getClass();

        } else if (v.getId() == actionText.getId()) {
            listener.onActionClick();

        } else if (v.getId() == positiveButton.getId()) {
            listener.onPositiveClick();

        } else if (v.getId() == negativeButton.getId()) {
            listener.onNegativeClick();

        }
    }
}
