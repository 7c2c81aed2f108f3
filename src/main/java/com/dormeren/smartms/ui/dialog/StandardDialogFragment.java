/*
 * Base dialog fragment whose subclasses supply a layout id and two hooks. onCreate asks for an
 * untitled style, and onCreateView inflates the subclass layout, stores it in dialogView, then
 * calls initViews followed by setupContent. show adds the fragment through its own transaction
 * instead of the default one.
 */
package com.dormeren.smartms.ui.dialog;

import android.app.Activity;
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

import dialogs.DialogHelper;

/**
 * This is a standard class for all dialog fragment to be implemented
 */

public abstract class StandardDialogFragment extends DialogFragment {

    /**
     * Returns the view kept from onCreateView, so it is null until that method has run.
     */
    @Nullable
    @Override
    public View getView() {
        return dialogView;
    }

    @Nullable
    public View dialogView;

    /**
     * The parent passed to onCreateView, kept for subclasses; it is used only for layout
     * parameters and is never attached to.
     */
    @Nullable
    public ViewGroup container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 leaves the theme choice to the framework, so only the no-title style is forced.
        setStyle(STYLE_NO_TITLE, 0);
    }


    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Activity activity = getActivity();
        DialogHelper.prepareActivity(activity);
        this.container = container;
        // attachToRoot is false because the fragment framework places the returned view itself.
        dialogView = inflater.inflate(getLayoutId(), container, false);
        // A window feature has to be requested before the dialog's content is set, which the
        // dialog does only after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // initViews runs first so subclasses can look up child views before setupContent fills
        // them.
        initViews(dialogView);
        setupContent();
        return dialogView;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @NonNull String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss does not throw when state has already been saved, but the added
        // dialog can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public abstract void initViews(@NonNull View rootView);

    public abstract int getLayoutId();

    public abstract void setupContent();
}
