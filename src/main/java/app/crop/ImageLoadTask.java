package app.crop;

import app.util.BitmapUtils;

import app.image.DecodedBitmap;

import app.task.BaseAsyncTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.cropImage.CropImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import app.exif.ExifReader;
import app.image.BitmapRotation;

/**
 * Task responsible to load the bitmap of the cropped image out of UI thread.<br/> Creates smaller scaled down image in
 * order to lower loading memory overhead.<br/> Also handles getting EXIF orientation data from the image
 * metadata and getting its value if available.
 */
public final class ImageLoadTask extends BaseAsyncTask {

    /**
     * the URI of the loaded bitmap
     */
    public final Uri uri;

    /**
     * the width to load the source image into
     */
    public final int reqWidth;

    /**
     * the height to load the source image into
     */
    public final int reqHeight;

    /**
     * Use a WeakReference to ensure the ImageView can be garbage collected
     */
    public final WeakReference viewRef;

    /**
     * Use a WeakReference to make sure the Bitmap can be garbage collected if the user finishes the Activity.
     */
    public final WeakReference contextRef;

    /**
     * @param cropImageView target view
     * @param uri           the URI of the image that was selected
     */
    public ImageLoadTask(CropImageView cropImageView, Uri uri) {
        super(cropImageView, 0);

        this.uri = uri;
        viewRef = new WeakReference<>(cropImageView);
        contextRef = new WeakReference<>(cropImageView.getContext());

        // Get the dimensions of the view so that we can size the bitmap
        DisplayMetrics metrics = cropImageView.getResources().getDisplayMetrics();
        // Screen size is divided by density when density exceeds 1, so 1080x1920 at 2.0 gives
        // 540x960; at 1 or below the pixel size is used as is.
        double densityAdj = metrics.density > 1 ? 1 / metrics.density : 1;

        reqWidth = (int) (metrics.widthPixels * densityAdj);
        reqHeight = (int) (metrics.heightPixels * densityAdj);
    }

    /**
     * Decode image bitmap that is downsampled to be used as a representation in the
     * CropImageView. Also if the image has orientation info, add the degrees to rotate the image to display correctly.
     */
    @Override
    public final Object doInBackground(Object[] objects) {
        // decode with inSampleSize
        try {
            // Checked before and after the decode, so a cancelled task skips the EXIF read and
            // returns null.
            if (isCancelled()) {
                return null;
            }

            Context context = (Context) contextRef.get();
            DecodedBitmap decodeResult = BitmapUtils.decodeSampled(context, uri, reqWidth, reqHeight);

            if (isCancelled()) {
                return null;
            }

            Bitmap bitmap = (Bitmap) decodeResult.bitmap;
            ExifReader exif = null;
            // The URI is opened a second time to read EXIF. A null stream or any failure here
            // leaves exif null, which gives rotation 0.
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                if (inputStream != null) {
                    exif = new ExifReader(inputStream);
                }
            } catch (Exception e) {
                // the image is shown without EXIF rotation
            }

            // Without EXIF data the bitmap is kept as decoded, with rotation 0.
            BitmapRotation rotated = exif != null ? BitmapUtils.applyExifRotation(bitmap, exif) : new BitmapRotation(bitmap, 0);

            return new ImageLoadResult(uri, (Bitmap) rotated.bitmap, decodeResult.sampleSize, rotated.rotation);

        } catch (Exception e) {
            // Decode failures become an error result that still carries the URI.
            return new ImageLoadResult(uri, e);
        }
    }

    @Override
    public final void onPostExecute(Object o) {
        ImageLoadResult result = (ImageLoadResult) o;
        if (result != null) {
            // Set only when an uncancelled task reaches a live view; otherwise the bitmap is
            // recycled at the end.
            boolean completeCalled = false;
            if (!isCancelled()) {
                CropImageView cropImageView = (CropImageView) viewRef.get();
                if (cropImageView != null) {
                    completeCalled = true;
                    STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
                    logger.d(Pair.create("CropImageView", "onSetImageUriAsyncComplete"), "APPLICATION",
                            "onSetImageUriAsyncComplete");
                    cropImageView.imageLoadTask = null;
                    cropImageView.updateProgressBarVisibility();
                    Exception error = result.error;
                    if (error == null) {
                        // The view's rotationDegrees takes the EXIF rotation before the bitmap is
                        // handed over. On error no bitmap is set.
                        int rotation = cropImageView.rotationDegrees = result.rotation;
                        cropImageView.setBitmap(result.bitmap, 0, result.uri, result.sampleSize, rotation);
                    }
                    // The listener is only checked for being set; the outcome is logged, not
                    // passed to it.
                    if (cropImageView.imageLoadListener != null) {
                        if (error == null) {
                            logger.d(Pair.create("CropImageActivity", "onSetImageUriComplete"), "APPLICATION",
                                    "Image load successful");
                        } else {
                            logger.e(Pair.create("CropImageActivity", "onSetImageUriComplete"), error, "APPLICATION",
                                    "Failed to load image by URI");
                        }
                    }
                }
            }

            if (!completeCalled && result.bitmap != null) {
                // fast release of unused bitmap
                result.bitmap.recycle();
            }
        }
    }

}
