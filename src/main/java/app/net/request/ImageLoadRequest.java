/*
 * Volley request that downloads an image and decodes it into a Bitmap fitted to a 450x450 box,
 * then passes it to the listener. Decoding first reads only the image bounds. It then works out
 * the target width and height with computeTargetSize for the scale type, picks a power-of-two
 * sample size, decodes, and rescales if the result is still too large. The static LOCK means only
 * one image across all instances decodes at a time. An OutOfMemoryError during decoding becomes a
 * ParseError.
 */
package app.net.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

import com.android.volley.Response;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.ParseError;
import com.dormeren.smartms.service.volley.VolleyError;

import com.android.volley.VolleyLog;
import network.ErrorListener2;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import network.ResponseListener;
import com.android.volley.DefaultRetryPolicy;

public final class ImageLoadRequest extends Request {

    /**
     * One lock shared by every instance, which limits decoding to one bitmap at a time.
     */
    public static final Object LOCK;
    public final Bitmap.Config config;
    public final ResponseListener listener;
    public final ScaleType type;
    public final int targetWidth;
    public final int targetHeight;

    static {
        LOCK = new Object();
    }

    /* Computes one target dimension, keeping the aspect ratio for the given scale type */
    public static int computeTargetSize(int maxSize, int oppositeMaxSize, int sourceSize, int oppositeSourceSize, ScaleType scaleType) {
        // With no limit on either side, the source size is kept.
        if (maxSize == 0 && oppositeMaxSize == 0) {
            return sourceSize;
        } else if (scaleType == ScaleType.FIT_XY) {
            // FIT_XY ignores the aspect ratio and uses this side's limit, or the source size when
            // that limit is 0.
            return maxSize == 0 ? sourceSize:maxSize;
        } else if (maxSize == 0) {
            // Only the other side is limited, so this side scales by the same factor: a source of
            // 800x400 with a height limit of 200 gives a width of 800*(200/400)=400.
            return (int)((double)sourceSize * ((double)oppositeMaxSize / (double)oppositeSourceSize));
        } else if (oppositeMaxSize == 0) {
            // Only this side is limited, so the limit is used as it is.
            return maxSize;
        } else {
            // Both sides are limited. oppositeScale is the other side divided by this side of the
            // source.
            double oppositeScale = (double)oppositeSourceSize / (double)sourceSize;
            double result;

            // CENTER_CROP covers the box. For a 1000x500 source in 450x450, width: 450*0.5=225<450
            // gives 450/0.5=900. Height: 450*2=900 is not below 450, so 450. The result is
            // 900x450.
            if (scaleType == ScaleType.CENTER_CROP) {
                result = (double)oppositeMaxSize / oppositeScale;
                return (double)maxSize * oppositeScale < (double)oppositeMaxSize ? (int)result:maxSize;
            } else {
                // Other types fit inside the box. For the same 1000x500 source, width: 225 is not
                // above 450, so 450. Height: 900>450 gives 450/2=225. The result is 450x225.
                result = (double)oppositeMaxSize / oppositeScale;
                return (double)maxSize * oppositeScale > (double)oppositeMaxSize ? (int)result:maxSize;
            }
        }
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        synchronized(LOCK) {
            try {
                Response result = decodeBitmap(response);
                return result;
            } catch (OutOfMemoryError oom) {
                // Large images can exhaust memory; the error is logged with the size and URL and
                // reported as a failed parse instead of crashing.
                VolleyLog.e(oom, "Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return Response.error(new ParseError(oom));
            }
        }
    }

    @Override
    public final void deliverResponse(Object response) {
        Bitmap bitmap = (Bitmap)response;
        listener.onResponse(bitmap);
    }

    @Override
    public final Priority getPriority() {
        // Volley serves LOW-priority requests after higher ones waiting in the queue.
        return Priority.LOW;
    }

    public final Response decodeBitmap(NetworkResponse netResponse) {
        Bitmap processedBitmap = null;
        byte[] data = netResponse.data;
        BitmapFactory.Options options = new BitmapFactory.Options();
        int destHeight = this.targetHeight;
        int destWidth = this.targetWidth;

        // No target size, so the image is decoded at full size with the requested bitmap config.
        if (destWidth == 0 && destHeight == 0) {
            options.inPreferredConfig = config;
            processedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } else {
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int actualWidth = options.outWidth;
            int actualHeight = options.outHeight;
            ScaleType scaleType = this.type;
            int desiredWidth = computeTargetSize(destWidth, destHeight, actualWidth, actualHeight, scaleType);
            // The arguments are swapped, so the height call measures against the width.
            int desiredHeight = computeTargetSize(destHeight, destWidth, actualHeight, actualWidth, scaleType);
            // The flag must be cleared, or the second decode would again return no pixels.
            options.inJustDecodeBounds = false;
            // The smaller shrink factor is used, so neither side is sampled below its target.
            double ratio = Math.min((double)actualWidth / (double)desiredWidth, (double)actualHeight / (double)desiredHeight);

            double sampleSize;
            // Finds the largest power of two not above ratio: 3.5 gives 2, and anything under 2
            // gives 1.
            for (sampleSize = 1.0D; sampleSize * 2.0D <= ratio; sampleSize *= 2.0D) {
              // no-op
            }

            options.inSampleSize = (int)sampleSize;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Sampling in powers of two is coarse, so a result still larger than the target is
            // scaled exactly, and the intermediate bitmap is recycled.
            if (bitmap != null && (bitmap.getWidth() > desiredWidth || bitmap.getHeight() > desiredHeight)) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
                bitmap.recycle();
                processedBitmap = scaled;
            } else {
                processedBitmap = bitmap;
            }
        }
        
        // decodeByteArray returns null for data it cannot decode.
        if (processedBitmap == null) {
            return Response.error(new ParseError());
        }
        // The cache entry is built from the response headers, so Volley can cache the bitmap.
        return Response.success(processedBitmap, HttpHeaderParser.parseCacheHeaders(netResponse));
    }

    public ImageLoadRequest(String url, ResponseListener responseListener, ScaleType scaleType, Bitmap.Config bitmapConfig, ErrorListener2 errorListener) {
        // Volley errors are wrapped in the app's VolleyError before reaching errorListener.
        super(url, error -> errorListener.onError(new VolleyError(error)));
        // Arguments are the initial timeout in ms, the maximum retries and the backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2.0F));
        this.listener = responseListener;
        this.config = bitmapConfig;
        // Every request built here targets a 450x450 box.
        this.targetWidth = 450;
        this.targetHeight = 450;
        this.type = scaleType;
    }
}
