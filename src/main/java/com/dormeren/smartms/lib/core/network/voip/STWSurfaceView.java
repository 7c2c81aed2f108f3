package com.dormeren.smartms.lib.core.network.voip;

import android.content.Context;
import android.util.AttributeSet;

import com.dormeren.smartms.lib.core.api.call.view.SwSurfaceView;
import com.dormeren.smartms.voip.Video;
import com.dormeren.smartms.voip.video.Display;

/**
 * This class defines a specific SurfaceView that is linked to the SDK. The SurfaceView inherits from the Android
 * SurfaceView.
 */
public class STWSurfaceView extends SwSurfaceView {
    /**
     * Created once per view in the constructor and handed to the stack as a preview or remote
     * display.
     */
    private Display mPreviewDisplay;

    public STWSurfaceView(Context context) {
        this(context, null);
    }

    public STWSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyle is accepted but not passed to the superclass.
     */
    public STWSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // The display is bound to this view at construction, so a view instance stays tied to one
        // display.
        mPreviewDisplay = Video.newDisplay(this);
    }

    /**
     * Gets the display preview associated with the surface view.
     * 
     * @return The preview display linked to the SurfaceView.
     */
    public Display getPreviewDisplay() {
        return mPreviewDisplay;
    }
}
