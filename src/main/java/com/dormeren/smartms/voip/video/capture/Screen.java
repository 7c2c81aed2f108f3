/*
 * Captures the device screen through MediaProjection into an ImageReader. startRecording only asks
 * for projection permission through a pluggable requester. The grant callback then sizes the
 * capture from the requested and window sizes, opens an RGBA_8888 reader, points a virtual display
 * at its surface and starts an orientation listener. Content resizes and orientation changes go to
 * ScreenOrientationCallback, which rebuilds the reader on the background handler, and
 * stopRecording tears everything down in roughly reverse order.
 */
package com.dormeren.smartms.voip.video.capture;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Size;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.dormeren.smartms.voip.Log;
import com.dormeren.smartms.voip.Utils;
import com.dormeren.smartms.voip.video.OrientationListener;

public class Screen extends CaptureImplAbstract
{

    private MediaProjection mMediaProjection                    = null;
    private VirtualDisplay  mVirtualDisplay                     = null;
    private OrientationListener mOrientationListener            = null;
    /**
     * Screen's own record of the size passed to startRecording; ScreenOrientationCallback reads it
     * through getRequestedSize when it recomputes the capture size.
     */
    private Size            mRequestedSize                      = null;
    /**
     * Window size cache, filled lazily by getWindowSize and replaced whenever the projection
     * reports a content resize.
     */
    private Size            mCapturedContentSize                = null;
    private OrientationListener.Callback mOrientationCallback   = new ScreenOrientationCallback( this );

    public Screen( final Context context, ImageReader.OnImageAvailableListener listener, ErrorCallback errorCallback )
    {
        super( context, listener, errorCallback );
    }

    public static int getDisplayDensity( Context context )
    {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

	@SuppressWarnings( "deprecation" )
	public static Size getWindowSize30( Context context )
    {
        // The usable size is the window bounds minus the navigation bar and cutout insets, counted
        // even when hidden. The two sums below are inset totals per axis; e.g. bounds 1080x2400
        // with insets top 80 and bottom 48 give 1080x2272.
        WindowMetrics wm = ( ( WindowManager )context.getSystemService( Context.WINDOW_SERVICE ) ).getCurrentWindowMetrics();
        Insets insets = wm.getWindowInsets().getInsetsIgnoringVisibility( WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout() );

        int realWidth = insets.right + insets.left;
        int realHeight = insets.top + insets.bottom;

        Rect rect = wm.getBounds();

        int width = rect.width() - realWidth;
        int height = rect.height() - realHeight;

        return new Size( width, height );
    }

    @SuppressWarnings( "deprecation" )
    public static Size getWindowSizeDeprecated( Context context )
    {
        // Returns null when there is no default display, and getWindowSize caches whatever comes
        // back.
        Display display = Utils.getDefaultDisplay( context );

        if( display == null )
        {
            Log.wng( "Could not get default display" );
            return null;
        }

        Point point = new Point();
        display.getSize( point );

        return new Size( point.x, point.y );
    }

    public static interface OnRequestPermissionResultCallback
    {
        void onRequestPermissionResult( boolean success, MediaProjection mediaProjection );
    }

    public static interface PermissionRequesterInterface
    {
        public void requestPermission( OnRequestPermissionResultCallback callback );
    }

    /**
     * Process-wide hook; until setPermissionRequester is called, every request fails at once.
     */
    private static PermissionRequesterInterface sPermissionRequester = null;
    public static void requestPermission( OnRequestPermissionResultCallback callback )
    {
        // The callback then runs synchronously with failure, before requestPermission returns.
        if( sPermissionRequester == null )
        {
            Log.wng( "No Permission requester set, could not request media project permission" );
            callback.onRequestPermissionResult( false, null );
            return;
        }

        sPermissionRequester.requestPermission( callback );
    }

    public static void setPermissionRequester( PermissionRequesterInterface requesterInterface )
    {
        sPermissionRequester = requesterInterface;
    }

    public Size getCurrentResolution()
    {
        return null;
    }

    /**
     * Computed once and cached. Later calls, including those after a rotation, return the cached
     * value unless a content resize or setCapturedContentSize has replaced it.
     */
    public Size getWindowSize( Context context )
    {
        if( mCapturedContentSize == null )
        {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
            {
                mCapturedContentSize = getWindowSize30( context );
            }
            else
            {
                mCapturedContentSize = getWindowSizeDeprecated( context );
            }
        }

        return mCapturedContentSize;
    }

    @Override
    public boolean flash( int onOff )
    {
        return false;
    }

    @Override
    public boolean zoom( int value )
    {
        return false;
    }

    @Override
    public boolean startRecording( int cameraIndex, Size size, int type )
    {
        mRequestedSize = size;

        Log.dbg( "Requesting Media Projection Permission" );
        // Returns true straight away; success or failure is only known in the callback, where a
        // denial calls onError.
        requestPermission( new OnRequestPermissionResultCallback()
        {
            @Override
            public void onRequestPermissionResult( boolean success, MediaProjection mediaProjection )
            {
                if( success == false || mediaProjection == null )
                {
                    Log.wng( "Permission for media projection has been denied" );
                    onError();
                    return;
                }

                Log.dbg( "Permission for media projection has been granted" );


                mMediaProjection = mediaProjection;
                // Callbacks are delivered on mBackgroundHandler, the same handler that runs the
                // posted resolution updates.
                mMediaProjection.registerCallback( new MediaProjection.Callback()
                {
                    @Override
                    public void onStop()
                    {
                        Log.wng( "onStop" );

                        super.onStop();
                    }

                    @Override
                    public void onCapturedContentResize( int width, int height )
                    {
                        Log.wng( "new content size: " + width + "x" + height );

                        super.onCapturedContentResize( width, height );

                        mCapturedContentSize = new Size( width, height );

                        // A resize reported before the virtual display exists only updates the
                        // cache, which the first reader is then sized from below.
                        if( mVirtualDisplay == null )
                        {
                            return;
                        }

                        mOrientationCallback.onUpdatedDisplayOrientation( 0 );
                    }

                    @Override
                    public void onCapturedContentVisibilityChanged( boolean isVisible )
                    {
                        Log.wng( "new visibility: " + isVisible );
                        super.onCapturedContentVisibilityChanged( isVisible );
                    }
                }, mBackgroundHandler );

                int displayDensity = getDisplayDensity( mContext );
                Size windowSize = getWindowSize( mContext );
                // The reader is opened before the virtual display because the display draws into
                // the reader's surface.
                Size recordingSize = computeSize( mRequestedSize , windowSize );

                Screen.super.startRecording( "ScreenCapture", recordingSize, PixelFormat.RGBA_8888 );
                mVirtualDisplay = mediaProjection.createVirtualDisplay( mContext.getPackageName(),
                        recordingSize.getWidth(), recordingSize.getHeight(), displayDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                        mImageReader.getSurface(), null, mBackgroundHandler );

                // Started last so that orientation updates arrive only once the reader and the
                // virtual display exist.
                mOrientationListener = new OrientationListener( mOrientationCallback );
            }
        } );

        return true;
    }

    @Override
    public void stopRecording()
    {
        // The listener is stopped first so that no resolution update is posted while the display
        // and the projection are being released.
        if( mOrientationListener != null )
        {
            mOrientationListener.stop();
            mOrientationListener = null;
        }

        if( mVirtualDisplay != null )
        {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }

        if( mMediaProjection != null )
        {
            mMediaProjection.stop();
            mMediaProjection = null;
        }

        Screen.super.stopBackgroundThread();

        super.stopRecording();
    }

// ---------------------------------------------------------------------------------------------------------------------

    // Restarts only the base image reader, without asking for a new projection permission.
    public static boolean callSuperStartRecording( Screen screen, String name, Size size, int format )
    {
        return screen.superStartRecording( name, size, format );
    }

    public static OrientationListener.Callback getOrientationCallback( Screen screen )
    {
        return screen.mOrientationCallback;
    }

    public static Size getRequestedSize( Screen screen )
    {
        return screen.mRequestedSize;
    }

    public static VirtualDisplay getVirtualDisplay( Screen screen )
    {
        return screen.mVirtualDisplay;
    }

    public static void setCapturedContentSize( Screen screen, Size size )
    {
        screen.mCapturedContentSize = size;
    }

    /**
     * Lets the static callSuperStartRecording reach the base-class overload on a given instance.
     */
    private boolean superStartRecording( String name, Size size, int format )
    {
        return super.startRecording( name, size, format );
    }

}
