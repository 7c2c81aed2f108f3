/*
 * Base dialog fragment that gives subclasses a fixed creation sequence: onCreate picks a no-title
 * style, and onCreateView resolves theme colors, inflates getLayoutId(), asks the window for no
 * title, then calls bindViews and updateContent in that order. Subclasses therefore must assign
 * their view fields in bindViews, because updateContent runs right after it. The static
 * sharedValues map is one instance shared by every subclass and every dialog. show adds the
 * fragment through a transaction that may commit after state is saved.
 */
package com.dormeren.smartms.lib.alfresco.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callforwarding.ThemeColors;

import java.util.HashMap;
import java.util.Map;

/**
 * Base dialog fragment that inflates its layout, binds its views and updates its content.
 */
public abstract class StandardDialogFragment extends DialogFragment {

    /**
     * Dialog's parent view.
     */
    @Nullable
    public View dialogView;

    /**
     * Dialog's parent container.
     */
    @Nullable
    public ViewGroup container;

    /**
     * Shared static map of values.
     */
    @NonNull
    public static Map<String, Object> sharedValues = new HashMap<>();

    public abstract int getLayoutId();

    public abstract void bindViews(@NonNull View dialogView);

    public abstract void updateContent();

    /**
     * Returns the view stored by onCreateView, so this is null until the view has been created.
     */
    @Override
    @Nullable
    public View getView() {
        return dialogView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A theme of 0 keeps the default dialog theme for the no-title style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ThemeColors.resolveThemeColor(getActivity());

        this.container = container;

        // attachToRoot is false, so the container is only used for layout parameters; the dialog
        // places the view itself.
        this.dialogView = inflater.inflate(getLayoutId(), container, false);

        // Window features must be requested before content is added; this runs before the returned
        // view is installed in the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        bindViews(dialogView);
        // Must follow bindViews, because subclasses read the views that bindViews assigns.
        updateContent();
        return dialogView;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @NonNull String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Allows showing after onSaveInstanceState without an IllegalStateException, but the added
        // dialog can be lost if the host state is restored.
        ft.commitAllowingStateLoss();
    }

}
