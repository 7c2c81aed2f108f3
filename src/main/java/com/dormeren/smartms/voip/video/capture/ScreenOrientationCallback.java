/*
 * Keeps a Screen's capture resolution in step with orientation. Each device orientation change
 * posts an update to the screen's background handler. There the size is recomputed, and if it
 * differs from the current reader, the reader is replaced and the virtual display is re-pointed
 * and resized.
 */
package com.dormeren.smartms.voip.video.capture;

import android.graphics.PixelFormat;
import android.util.Size;

import com.dormeren.smartms.voip.video.OrientationListener;

class ScreenOrientationCallback implements OrientationListener.Callback
{
    final Screen screen;

    public ScreenOrientationCallback( Screen screen )
    {
        this.screen = screen;
    }

    public static void runUpdateCaptureResolution( ScreenOrientationCallback callback )
    {
        callback.updateCaptureResolution();
    }

    private void updateCaptureResolution()
    {
        // No reader means capture has not started or has already stopped, so there is nothing to
        // resize.
        if( screen.mImageReader == null )
        {
            return;
        }

        Size windowSize = screen.getWindowSize( screen.mContext );
        Size size = CaptureImplAbstract.computeSize( Screen.getRequestedSize( screen ), windowSize );

        // Rebuilds only on a real change; e.g. a 720x1280 reader facing a new 1280x720 size.
        if( size.getHeight() != screen.mImageReader.getHeight() || size.getWidth() != screen.mImageReader.getWidth() )
        {
            int width = size.getWidth();
            int height = size.getHeight();
            int density = Screen.getDisplayDensity( screen.mContext );

            // The display is detached first so it never renders into the closed reader's surface;
            // the new surface is attached before the display is resized.
            Screen.getVirtualDisplay( screen ).setSurface( null );

            screen.mImageReader.close();
            screen.mImageReader = null;

            Screen.callSuperStartRecording( screen, "ScreenCapture", size, PixelFormat.RGBA_8888 );

            Screen.getVirtualDisplay( screen ).setSurface( screen.mImageReader.getSurface() );
            Screen.getVirtualDisplay( screen ).resize( width, height, density );
        }
    }

    @Override
    public void onUpdatedDeviceOrientation(int orientation)
    {
        screen.mBackgroundHandler.post( new CaptureTaskRunnable( this, 0 ) );
    }
}
