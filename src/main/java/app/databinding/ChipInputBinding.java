/*
 * Holds direct references to a LinearLayout root and its six child views: a separator, two image
 * views, two Chips and an EditText. Callers use these references instead of looking the views up
 * again. The static inflate method inflates the layout, adds it to the given parent and resolves
 * each child by id in a fixed order. It returns a populated binding only when every lookup
 * succeeds; otherwise it throws with the resource name of the first id it could not find. The
 * constructor only stores the references, and getRoot hands back the LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;

import androidx.viewbinding.ViewBindings;

public final class ChipInputBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final View separatorView;
    public final AppCompatImageView secondImageView;
    public final AppCompatImageView firstImageView;
    public final Chip numberList;
    public final EditText actualNumberEdittext;
    public final Chip mCRecipientChip;

    public ChipInputBinding(LinearLayout rootView, View separatorView,
            AppCompatImageView secondImageView,
            AppCompatImageView firstImageView,
            Chip numberList,
            EditText actualNumberEdittext,
            Chip mCRecipientChip) {
        this.rootView = rootView;
        this.separatorView = separatorView;
        this.secondImageView = secondImageView;
        this.firstImageView = firstImageView;
        this.numberList = numberList;
        this.actualNumberEdittext = actualNumberEdittext;
        this.mCRecipientChip = mCRecipientChip;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

    /**
     * The parent must be non-null, because the inflated root is added to it straight away. Each
     * lookup is nested inside the previous one's null check, so the method stops at the first
     * missing view.
     */
    public static ChipInputBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // With attachToRoot false, inflate returns the layout's own top view rather than the
        // parent. That view is added by hand on the next line and can be cast to LinearLayout
        // further down.
        View root = inflater.inflate(2131558936, parent, false);
        parent.addView(root);
        // id always holds the id being looked up, so a null result falls through to the throw with
        // that id still set. For example, if the fourth lookup (the numberList Chip) returns null,
        // the error names that Chip's id.
        int id = 2131363252;
        View separatorView = ViewBindings.findChildViewById(root, 2131363252);
        if (separatorView != null) {
            id = 2131364085;
            AppCompatImageView secondImageView = ViewBindings.findChildViewById(root, 2131364085);
            if (secondImageView != null) {
                id = 2131364087;
                AppCompatImageView firstImageView = ViewBindings.findChildViewById(root, 2131364087);
                if (firstImageView != null) {
                    id = 2131364089;
                    Chip numberList = ViewBindings.findChildViewById(root, 2131364089);
                    if (numberList != null) {
                        id = 2131364090;
                        EditText actualNumberEdittext = ViewBindings.findChildViewById(root, 2131364090);
                        if (actualNumberEdittext != null) {
                            id = 2131364093;
                            Chip mCRecipientChip = ViewBindings.findChildViewById(root, 2131364093);
                            if (mCRecipientChip != null) {
                                // The cast assumes the layout's top view is a LinearLayout; any
                                // other root type fails here with ClassCastException.
                                return new ChipInputBinding((LinearLayout) root,
                                        separatorView, secondImageView, firstImageView, numberList,
                                        actualNumberEdittext, mCRecipientChip);
                            }
                        }
                    }
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
