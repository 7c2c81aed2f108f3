package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the included content_holder layout (a single view that is its own root), as
 * generated for the calling tabs screen.
 */
public final class ContentHolderBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View contentHolder;

    public ContentHolderBinding(@NonNull View rootView, @NonNull View contentHolder) {
        this.rootView = rootView;
        this.contentHolder = contentHolder;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
