/*
 * Supplies video from a non-camera source, either as YUV 4:2:0 buffers described by a MediaFormat
 * through onYUV420, or through an ImageReader surface handed to Callback.onSurfaceUpdate.
 * Feed.Builder checks the settings and registers each instance in FeedManager under its id.
 * startRecording reports the effective size and, when a surface or codec is configured, opens an
 * image reader whose surface goes to the callback. A failing reader is rebuilt on the background
 * handler through CaptureTaskRunnable, and mResetLock with mStopped keeps such a rebuild from
 * reopening a reader after stopRecording.
 */
package com.dormeren.smartms.voip.video.capture;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Size;
import android.view.Surface;

import com.dormeren.smartms.voip.Log;
import com.dormeren.smartms.voip.Video;
import com.dormeren.smartms.voip.video.Codec;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

public class Feed extends CaptureImplAbstract
{
    /**
     * Collects feed settings; build() validates them and creates the Feed through FeedManager, so
     * an id can be built only once while it stays registered.
     */
    public static class Builder
    {
        private String mFeedId;
        private Codec           mCodec             = null;
        /**
         * The Builder defaults this to false, unlike Feed's own default of true, and build always
         * copies it, so a built feed uses a surface only after useSurfaceAsInput(true).
         */
        private boolean         mUseSurface        = false;
        private boolean         mUseSoftwareDecoder = false;
        private Size            mSizeSource        = null;
        private Size            mSize              = null;
        private Callback        mCallback          = null;

        public Builder( final String feedId )
        {
            mFeedId = feedId;
        }

        public Feed build()
        {
            if( mFeedId == null )
            {
                throw new InvalidParameterException( "Cannot create a Feed without a feed id!!" );
            }

            if( mCallback == null )
            {
                throw new InvalidParameterException( "Cannot create a Feed without callback!" );
            }

            // A codec and surface input exclude each other; leaving both unset is allowed and
            // gives a feed that opens no image reader.
            if( mCodec != null && mUseSurface)
            {
                throw new InvalidParameterException( "Cannot create a Feed that uses a both raw video input and a surface" );
            }


            Feed           feed        = null;

            // Holds the FeedManager monitor, the same lock its synchronized methods take, so
            // getFeed on another thread cannot return the new feed before its settings are
            // applied.
            synchronized( FeedManager.getInstance() )
            {
                // Throws IllegalStateException if the id is already registered, leaving the
                // existing feed untouched.
                feed = FeedManager.getInstance().newFeed( mFeedId );
                Feed.setCodec( feed, mCodec );
                Feed.setUseSoftwareDecoder( feed, mUseSoftwareDecoder );
                Feed.setUseSurface( feed, mUseSurface );
                Feed.setCallback( feed, mCallback );
                Feed.setSourceSize( feed, mSizeSource );
                Feed.setSize( feed, mSize );

                if( Feed.getCodec( feed ) != null )
                {
                    Log.dbg( "Created feed '" + mFeedId + "' with codec: " + Feed.getCodec( feed ) + ( Feed.isUseSoftwareDecoder( feed ) ? " (software)" : " (hardware)" ) );
                }
                else if( Feed.isUseSurface( feed ) )
                {
                    Log.dbg( "Created feed '" + mFeedId + "' with surface" );
                }
            }

            return feed;
        }

        public Builder setCallback( final Callback cb )
        {
            mCallback = cb;
            return this;
        }

        public Builder setResolution( final Size size )
        {
            mSize = size;
            return this;
        }

        public Builder setSourceResolution( final Size size )
        {
            mSizeSource = size;
            return this;
        }

        public Builder setVideoCodec( final Codec videoCodec )
        {
            mCodec = videoCodec;
            return this;
        }

        public Builder useSoftwareDecoder( boolean set )
        {
            mUseSoftwareDecoder = set;
            return this;
        }

        public Builder useSurfaceAsInput( boolean set )
        {
            mUseSurface = set;
            return this;
        }
    }

    /**
     * Only onEnd must be implemented; the size and surface hooks default to false, and Feed
     * ignores their return values.
     */
    public interface Callback
    {
        default boolean onSizeUpdate( Size updatedSize )
        {
            return false;
        }

        default boolean onSurfaceUpdate( Surface surface )
        {
            return false;
        }

        void onEnd();
    }

    private static final int TIMEOUT_USEC = 10000;
    private static final int CAP_64K = 0x10000;

    private Codec           mCodec              = null;
    private boolean         mUseSurface         = true;
    private boolean         mUseSoftwareDecoder = false;
    private Size            mSizeSource         = null;
    private Size            mSize               = null;

    /**
     * Direct copies of non-direct input planes, reused across frames and reallocated only when a
     * larger plane arrives; for direct input a slot just references the caller's buffer.
     */
    private ByteBuffer      mPlanes[]           = { null, null, null };

    /**
     * getImageFormat walks this array, so each reader rebuild switches to the other format.
     */
    private static int sImageFormats[]          = { PixelFormat.RGBA_8888, ImageFormat.YUV_420_888 };
    private int            mImageFormatsIdx     = 0;

    private Callback mCallback                  = null;

    /**
     * Guards image reader resets on the background thread against stopRecording.
     */
    private final Object   mResetLock           = new Object();
    /**
     * Set by stopRecording and cleared by startRecording, both under mResetLock, so a reset
     * already queued on the background thread becomes a no-op once stopping has begun.
     */
    private boolean        mStopped             = false;

    public Feed()
    {
        // Context, listener and error callback start out null and are filled in later by init.
        super( null, null, null );
    }

    @Override
    public boolean flash(int onOff) {
        return false;
    }

    @Override
    public boolean zoom(int value) {
        return false;
    }

    /**
     * Passes the old reader's dimensions as the requested size; they are read before close because
     * the reader is discarded, and startRecording then opens the next format from sImageFormats.
     */
    private void resetImageReader()
    {
        synchronized( mResetLock )
        {
            // Covers resets posted before stopRecording ran and resets when no reader was ever
            // opened.
            if( mStopped || mImageReader == null )
            {
                return;
            }
            Log.dbg( "Reseting Image Reader" );
            Size size = new Size( mImageReader.getWidth(), mImageReader.getHeight() );
            mImageReader.close();
            mImageReader = null;
            startRecording( Video.CAMERA_ID_FEED, size, 0 );
        }
    }

    @Override
    public Size getCurrentResolution()
    {
        // An explicit mSize wins; otherwise a known source size is combined with the requested
        // size by computeSize; otherwise the requested size is returned unchanged.
        Size size = mRequestedSize;

        if( mSize != null )
        {
            size = mSize;
        }
        else if( mSizeSource != null )
        {
            size = computeSize( size, mSizeSource );
        }

        return size;
    }

    public void init( Context context, ImageReader.OnImageAvailableListener listener, ErrorCallback errorCallback )
    {
        mContext = context;
        mOnImageAvailableListener = listener;
        mErrorCallback = errorCallback;
    }

    @Override
    public void onImageReaderUnsupportedOperationException()
    {
        Log.dbg( "Error with current Image Reader, trying to recover..." );
        // Kind 1 makes CaptureTaskRunnable call runResetImageReader, so the rebuild runs on the
        // background handler rather than on the thread reporting the error.
        mBackgroundHandler.post( new CaptureTaskRunnable( this, 1 ) );
    }

    public void onYUV420(MediaFormat format, ByteBuffer[] planes, int[] stridePlanes, long presentationTimeUs )
    {
        int colorFormat = ( format.containsKey( MediaFormat.KEY_COLOR_FORMAT ) ? format.getInteger( MediaFormat.KEY_COLOR_FORMAT ) : 0 );

        if( colorFormat == 0 )
        {
            Log.wng( "Unsupported provided color format: " + String.format( "0x%x", colorFormat ) );
            return;
        }

        int width = 0;
        int height = 0;

        try
        {
            width = format.getInteger( MediaFormat.KEY_WIDTH );
            height = format.getInteger( MediaFormat.KEY_HEIGHT );
        }
        catch( Exception e )
        {
            Log.wng( "Missing resolution info: " + e.getMessage() );
            return;
        }

        boolean isI420 = false;

        // Planar formats with separate U and V planes are treated as I420; semi-planar formats
        // have interleaved chroma; any other format drops the frame.
        switch( colorFormat )
        {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                isI420 = true;
                break;

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                isI420 = false;
                break;

            default:
                Log.wng( "Unexpected color format: " + String.format( "0x%x", colorFormat ) );
                return;
        }

        // Chroma row width defaults to half the luma stride for I420 and the full stride
        // otherwise; e.g. a 640 luma stride gives 320 or 640. A second stride entry overrides it.
        int width_uv_plane = ( isI420 ? stridePlanes[ 0 ] / 2 : stridePlanes[ 0 ] );

        if( stridePlanes.length >= 2 )
        {
            width_uv_plane = stridePlanes[ 1 ];
        }

        // Byte step between consecutive chroma samples: 1 for planar data, 2 when U and V bytes
        // alternate.
        int d = ( isI420 ? 1 : 2 );

        try
        {
            // Non-direct planes are copied from their current position. A frame with more than
            // three planes, or with a null plane, falls into the catch below and is skipped.
            for( int i = 0; i < planes.length; i++ )
            {
                if( planes[ i ].isDirect() == false )
                {
                    if( mPlanes[ i ] == null || mPlanes[ i ].capacity() < planes[ i ].capacity() )
                    {
                        mPlanes[ i ] = ByteBuffer.allocateDirect( planes[ i ].capacity() );
                    }

                    mPlanes[ i ].position( 0 );

                    mPlanes[ i ].put( planes[ i ] );
                }
                else
                {
                    mPlanes[ i ] = planes[ i ];
                }
            }

            // A single plane carries the whole frame, so only the luma stride is passed; otherwise
            // all three planes go out with the chroma width and step.
            if( planes.length == 1 )
            {
                mYuv420Callback.onYUV420Image( isI420, mPlanes[ 0 ], stridePlanes[ 0 ], width, height, presentationTimeUs );
            }
            else
            {
                mYuv420Callback.onAndroid420Image( mPlanes[ 0 ], stridePlanes[ 0 ], mPlanes[ 1 ], mPlanes[ 2 ], width_uv_plane, d, width, height, presentationTimeUs );
            }
        }
        catch( Exception e )
        {
            Log.wng( "Failed to update YUV image: " + e.getMessage() );
            Log.dbg( e.getStackTrace() );
        }
    }

    /**
     * Returns the current entry and advances, wrapping at the end: successive calls give
     * RGBA_8888, YUV_420_888, RGBA_8888 and so on.
     */
    private int getImageFormat()
    {
        if( mImageFormatsIdx >= sImageFormats.length )
        {
            mImageFormatsIdx = 0;
        }

        return sImageFormats[ mImageFormatsIdx++ ];
    }

    @Override
    public boolean startRecording( int cameraIndex, Size size, int type )
    {
        // Re-enables resets for this run; resetImageReader calls this method while already holding
        // the lock, which works because the monitor is reentrant.
        synchronized( mResetLock )
        {
            mStopped = false;
        }

        super.startRecording( cameraIndex, size, type );

        // From here on, the effective size from getCurrentResolution replaces the requested one,
        // both for reporting and for the image reader.
        size = getCurrentResolution();

        if( mCallback != null )
        {
            mCallback.onSizeUpdate( size );
        }

        // With neither a surface nor a codec, no image reader is opened and the method still
        // reports success.
        if( mUseSurface == false && mCodec == null )
        {
            Log.dbg( "Feed does not use surface." );
            return true;
        }

        Log.dbg( "Will use resolution: " + size + " (requested: " + mRequestedSize + ")" );

        // The reader must exist after this call, because its surface is handed to the callback
        // immediately afterwards.
        super.startRecording( "CameraCapture", size, getImageFormat() );

        if( mCallback != null )
        {
            mCallback.onSurfaceUpdate( mImageReader.getSurface() );
        }
        return true;
    }

    @Override
    public void stopRecording()
    {
        // onEnd fires once: the callback is dropped, so a repeated stop or a later startRecording
        // sends no further notifications.
        if( mCallback != null )
        {
            mCallback.onEnd();
            mCallback = null;
        }

        // Set before the base stop so that a reset waiting on the background handler sees the flag
        // and returns instead of reopening a reader.
        synchronized( mResetLock )
        {
            mStopped = true;
        }

        super.stopRecording();
    }

// ---------------------------------------------------------------------------------------------------------------------

    public static void runResetImageReader( Feed feed )
    {
        feed.resetImageReader();
    }

    public static Codec getCodec( Feed feed )
    {
        return feed.mCodec;
    }

    public static boolean isUseSoftwareDecoder( Feed feed )
    {
        return feed.mUseSoftwareDecoder;
    }

    public static boolean isUseSurface( Feed feed )
    {
        return feed.mUseSurface;
    }

    /**
     * These static setters let Feed.Builder configure the instance while holding the FeedManager
     * lock.
     */
    public static void setCallback( Feed feed, Callback cb )
    {
        feed.mCallback = cb;
    }

    public static void setCodec( Feed feed, Codec codec )
    {
        feed.mCodec = codec;
    }

    public static void setSize( Feed feed, Size size )
    {
        feed.mSize = size;
    }

    public static void setSourceSize( Feed feed, Size size )
    {
        feed.mSizeSource = size;
    }

    public static void setUseSoftwareDecoder( Feed feed, boolean set )
    {
        feed.mUseSoftwareDecoder = set;
    }

    public static void setUseSurface( Feed feed, boolean set )
    {
        feed.mUseSurface = set;
    }
}
