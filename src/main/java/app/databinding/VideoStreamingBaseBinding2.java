/*
 * Holds the frame container, toolbar and nested header binding of the video-streaming layout for a
 * subclass that maps and binds them.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class VideoStreamingBaseBinding2 extends ViewDataBinding  {
    public static final int layoutId = 0;
    public final FrameLayout frameContainer;
    public final VideoStreamingHeaderBinding headerBar;
    public final androidx.appcompat.widget.Toolbar toolbar;

    public VideoStreamingBaseBinding2(View _root, FrameLayout frameContainer, androidx.appcompat.widget.Toolbar toolbar, Object _bindingComponent, VideoStreamingHeaderBinding headerBar) {
        // Reserves one observed local field, which the subclass fills with the header binding.
        super(_bindingComponent, _root, 1);
        this.frameContainer = frameContainer;
        this.headerBar = headerBar;
        this.toolbar = toolbar;
    }
}
