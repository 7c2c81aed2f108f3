/*
 * Declares a binding holding a single VideoStreamingHeaderBar view, with no variables or inflate
 * helper.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class VideoStreamingHeaderBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @NonNull
    public final com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar headerBar;

    public VideoStreamingHeaderBinding(Object _bindingComponent, View _root,
                                          com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar headerBar) {
        // No observable fields are tracked; the header bar is the only view exposed.
        super(_bindingComponent, _root, 0);
        this.headerBar = headerBar;
    }


}
