/*
 * Binds a chip-input row with view binding rather than data binding. inflate creates the layout,
 * adds it to the parent, looks up six child views by id, and passes them with the root to the
 * constructor, which only stores them in final fields. If any lookup returns null, a labeled block
 * is left early and the resource name of the id last tried is reported in a NullPointerException.
 * getRoot returns the LinearLayout that inflate cast the inflated view to.
 */
package app.databinding;

import com.dormeren.smartms.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.chip.Chip;

import androidx.viewbinding.ViewBindings;

public final class ChipInputBinding2
    implements androidx.viewbinding.ViewBinding {

    public final View divider;

    public final AppCompatImageView iconView;

    public final AppCompatImageView closeIcon;

    public final Chip categoryChip;

    public final EditText inputText;

    public final Chip sendChip;

    /**
     * This is the inflated view itself, cast in inflate; if the layout's root is another type,
     * that cast throws ClassCastException before the constructor runs.
     */
    public final LinearLayout rootView;

    public ChipInputBinding2(LinearLayout rootView
          , View divider
          , AppCompatImageView iconView
          , AppCompatImageView closeIcon
          , Chip categoryChip
          , EditText inputText
          , Chip sendChip
    ) {
        this.divider = divider;
        this.iconView = iconView;
        this.closeIcon = closeIcon;
        this.categoryChip = categoryChip;
        this.inputText = inputText;
        this.sendChip = sendChip;
        this.rootView = rootView;
    }

    // Inflates the layout, always attaches it to the given parent and binds its views.
    public static ChipInputBinding2 inflate(LayoutInflater inflater, ViewGroup root) {
        // attachToRoot false makes inflate return the layout's own root instead of the parent, and
        // addView then attaches it; a null root makes addView throw NullPointerException.
        final View view = inflater.inflate(R.layout.chip_input, root, false);
        root.addView(view);
        // Set before each lookup, so on leaving the block it names the first view that was
        // missing; for example, if divider and icon_view are found but close_icon is not, id is
        // R.id.close_icon.
        int id;
        // A break skips the return at the end of the block, so only a run in which all six lookups
        // succeed reaches the constructor.
        missingId: {
            id = R.id.divider;
            final View divider = ViewBindings.findChildViewById(view, R.id.divider);
            if (divider == null) {
                break missingId;
            }

            id = R.id.icon_view;
            final AppCompatImageView iconView = ViewBindings.findChildViewById(view, R.id.icon_view);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.close_icon;
            final AppCompatImageView closeIcon = ViewBindings.findChildViewById(view, R.id.close_icon);
            if (closeIcon == null) {
                break missingId;
            }

            id = R.id.category_chip;
            final Chip categoryChip = ViewBindings.findChildViewById(view, R.id.category_chip);
            if (categoryChip == null) {
                break missingId;
            }

            id = R.id.input_text;
            final EditText inputText = ViewBindings.findChildViewById(view, R.id.input_text);
            if (inputText == null) {
                break missingId;
            }

            id = R.id.send_chip;
            final Chip sendChip = ViewBindings.findChildViewById(view, R.id.send_chip);
            if (sendChip == null) {
                break missingId;
            }

            // Every argument here has already been checked as non-null, so all six view fields are
            // set.
            return new ChipInputBinding2((LinearLayout) view
              , divider
              , iconView
              , closeIcon
              , categoryChip
              , inputText
              , sendChip
            );
        }
        // getResourceName turns the numeric id into its package:type/entry form for the message,
        // and it throws Resources.NotFoundException for an id the resources do not know.
        final String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

}
