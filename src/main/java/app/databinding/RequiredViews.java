package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/** Lookup of a view a binding cannot do without, failing the way generated view bindings do. */
final class RequiredViews {

    private RequiredViews() {
    }

    /** The view with this id under root; a missing one throws with the id's resource name. */
    @NonNull
    static <T extends View> T find(@NonNull View root, int id) {
        T view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
