package app.crop;

import app.util.BitmapUtil;
import app.util.BitmapUtils;
import app.util.FileUtil;

import app.media.BitmapOutputStream;
import app.task.AppTaskDispatcher;

import app.task.BaseAsyncTask;

import app.image.DecodedBitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper;
import com.dormeren.smartms.ui.activity.CropImageActivity;
import com.dormeren.smartms.ui.view.cropImage.CropImageView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;

/**
 * Task which crops a bitmap from a source bitmap or URI and returns either the cropped Bitmap or saves it to a
 * given URI.
 */
public final class BitmapCropTask extends BaseAsyncTask {

    /**
     * The bitmap to crop
     */
    public final Bitmap sourceBitmap;

    /**
     * the crop points in original image dimensions and rotatedDegrees of original orientation
     */
    public final float[] cropPoints;

    /**
     * the degrees the image was rotated after loading
     */
    public final int rotation;

    /**
     * the URI of the image to be cropped
     */
    public final Uri sourceUri;

    /**
     * is the image flipping enabled
     */
    public final boolean flipHorizontally;

    /**
     * is the image flipping enabled
     */
    public final boolean flipVertically;

    /**
     * is the aspect ratio of the crop rect fixed
     */
    public final boolean fixAspectRatio;
    public final int aspectX;
    public final int aspectY;

    /**
     * Width (in pixels) to scale the resulting bitmap to.
     */
    public final int maxWidth;

    /**
     * Height (in pixels) to scale the resulting bitmap to.
     */
    public final int maxHeight;

    /**
     * option passed to the resize step of the cropped bitmap
     */
    public final int sampleSize;

    /**
     * the URI to save the cropped bitmap to, null to return the bitmap
     */
    public final Uri saveUri;

    /**
     * the compression format used when saving the cropped bitmap
     */
    public final Bitmap.CompressFormat saveFormat;

    public final int jpegQuality;

    /**
     * the width to load the source image into
     */
    public final int reqWidth;

    /**
     * the height to load the source image into
     */
    public final int reqHeight;

    /**
     * Use a WeakReference to ensure the view can be garbage collected when finished.
     */
    public final WeakReference viewRef;

    /**
     * Use a WeakReference to make sure the cropped Bitmap can be garbage collected if the user finishes the
     * Activity.
     */
    public final WeakReference contextRef;

    /**
     * @param sourceBitmap    the source bitmap takes as parameter to crop
     * @param cropPoints      the 4 points to crop from the image
     * @param rotation        rotation degrees to apply on the cropped image
     * @param fixAspectRatio  is the ascpect ratio of the crop rect fixed
     * @param maxWidth       max width to resize cropped bitmap to
     * @param maxHeight      max height to resize cropped bitmap to
     */

    public BitmapCropTask(
            CropImageView cropImageView,
            Bitmap sourceBitmap,
            float[] cropPoints,
            int rotation,
            boolean fixAspectRatio,
            int aspectX,
            int aspectY,
            int maxWidth,
            int maxHeight,
            boolean flipHorizontally,
            boolean flipVertically) {

        super(cropImageView, 0);
        this.viewRef = new WeakReference<>(cropImageView);
        this.contextRef = new WeakReference<>(cropImageView.getContext());

        this.sourceBitmap = sourceBitmap;
        // Cloned so later changes to the caller's array do not alter the points this task crops;
        // null stays null.
        this.cropPoints = cropPoints != null ? cropPoints.clone() : null;
        // This constructor crops an in-memory bitmap; the other decodes from a URI, so each task
        // has exactly one source.
        this.sourceUri = null;
        this.rotation = rotation;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        // Fixed defaults: resizing uses a sample size of 1, and with no save URI the crop is
        // handed back in the result.
        sampleSize = 1;
        saveUri = null;
        saveFormat = null;
        jpegQuality = 0;
        reqWidth = 0;
        reqHeight = 0;
    }

    /**
     * @param sourceUri      the source URI to crop from
     * @param cropPoints     the 4 points to crop from the image
     * @param rotation       rotation degrees to apply on the cropped image
     * @param reqWidth       the width to load the source image into
     * @param reqHeight      the height to load the source image into
     * @param fixAspectRatio is the ascpect ratio of the crop rect fixed
     * @param maxWidth      max width to resize cropped bitmap to
     * @param maxHeight     max height to resize cropped bitmap to
     */
    public BitmapCropTask(
            CropImageView cropImageView,
            Uri sourceUri,
            float[] cropPoints,
            int rotation,
            int reqWidth,
            int reqHeight,
            boolean fixAspectRatio,
            int aspectX,
            int aspectY,
            int maxWidth,
            int maxHeight,
            boolean flipHorizontally,
            boolean flipVertically) {

        super(cropImageView, 0);
        this.viewRef = new WeakReference<>(cropImageView);
        this.contextRef = new WeakReference<>(cropImageView.getContext());

        // Decodes from this URI at reqWidth x reqHeight; sourceBitmap stays null.
        this.sourceUri = sourceUri;
        this.cropPoints = cropPoints != null ? cropPoints.clone() : null;
        this.rotation = rotation;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        sampleSize = 1;
        saveUri = null;
        saveFormat = null;
        jpegQuality = 0;
        sourceBitmap = null;
    }

    /**
     * Crops the image in the background and either returns the bitmap or saves it to the save URI.
     */
    @Override
    public final Object doInBackground(Object[] objects) {
        try {
            // A task cancelled before it starts returns null, which onPostExecute ignores.
            if (isCancelled()) {
                return null;
            }

            Bitmap bitmap;
            int inSampleSize;
            // The URI is checked first. When neither source is set, the result carries no bitmap
            // and no error.
            if (sourceUri != null) {
                // Crop bitmap from the given Uri
                DecodedBitmap bitmapSampled = BitmapUtils.decodeAndCrop((Context) contextRef.get(), sourceUri, cropPoints, rotation, reqWidth,
                        reqHeight, fixAspectRatio, aspectX, aspectY, maxWidth, maxHeight, flipHorizontally, flipVertically);

                // inSampleSize comes from the decode or crop step; this value, not the sampleSize
                // field, goes into the result.
                bitmap = (Bitmap) bitmapSampled.bitmap;
                inSampleSize = bitmapSampled.sampleSize;

            } else if (sourceBitmap != null) {
                // Crop from the source bitmap
                DecodedBitmap bitmapSampled = BitmapUtils.cropBitmap(sourceBitmap, cropPoints, rotation, fixAspectRatio, aspectX, aspectY,
                        flipHorizontally, flipVertically);

                bitmap = (Bitmap) bitmapSampled.bitmap;
                inSampleSize = bitmapSampled.sampleSize;

            } else {
                // if no source Uri or source bitmap, no working with cropping
                return new BitmapResult(1, null);
            }

            bitmap = BitmapUtils.resizeBitmap(bitmap, maxWidth, maxHeight, sampleSize);

            if (saveUri == null) {
                // return bitmap data result
                return new BitmapResult(inSampleSize, bitmap);

            } else {
                // save the cropping result bitmap to the given URI
                Context context = (Context) contextRef.get();
                OutputStream outputStream = null;
                try {
                    outputStream = context.getContentResolver().openOutputStream(saveUri);
                    bitmap.compress(saveFormat, jpegQuality, outputStream);
                } finally {
                    BitmapUtils.closeSafe(outputStream);
                }
                bitmap.recycle();

                return new BitmapResult(inSampleSize);
            }

        } catch (Exception e) {
            // Any failure in decoding, cropping, resizing or saving becomes an error result
            // instead of propagating.
            return new BitmapResult(e);
        }
    }

    @Override
    public final void onPostExecute(Object o) {
        // A null result comes from a task that was cancelled before starting; nothing is delivered
        // or recycled.
        BitmapResult result = (BitmapResult) o;
        if (result != null) {
            boolean completeCalled = false;
            // Only an uncancelled task with a live view delivers the result; otherwise
            // completeCalled stays false and the bitmap is recycled at the end.
            if (!isCancelled()) {
                CropImageView cropImageView = (CropImageView) viewRef.get();
                if (cropImageView != null) {
                    completeCalled = true;
                    STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
                    logger.d(Pair.create("CropImageView", "onImageCroppingAsyncComplete"), "APPLICATION",
                            "onImageCroppingAsyncComplete");
                    // The view drops its reference to the finished task before the progress bar is
                    // updated.
                    cropImageView.bitmapCropTask = null;
                    cropImageView.updateProgressBarVisibility();
                    CropCompleteListener listener = cropImageView.cropCompleteListener;
                    if (listener != null) {
                        cropImageView.getCropPoints();
                        cropImageView.getCropRect();
                        cropImageView.getWholeImageRect();
                        cropImageView.getRotatedDegrees();
                        // The listener must be a CropImageActivity; any other implementation fails
                        // this cast.
                        CropImageActivity activity = (CropImageActivity) listener;
                        Exception error = result.error;
                        if (error == null) {
                            Bitmap croppedBitmap = null;
                            // getMaxPictureSize is multiplied by 1024 and compared against byte
                            // counts; for example, 500 gives 512000 bytes.
                            int maxSize = STWAccountSettings.getInstance().getMaxPictureSize(activity) * 1024;
                            Bitmap bitmap = result.bitmap;
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // scale down by 1.2 until the bitmap fits the maximum picture size
                                for (; bitmap != null; bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / 1.2),
                                        (int) (bitmap.getHeight() / 1.2), true)) {
                                    // Each pass divides both sides by 1.2 and truncates. A
                                    // 1000x800 ARGB_8888 bitmap has 4000 row bytes, or 3,200,000
                                    // bytes; the next pass is 833x666, or 2,219,112 bytes.
                                    int byteCount;
                                    if (bitmap.isRecycled()) {
                                        // A recycled bitmap counts as 0 bytes and ends the loop.
                                        byteCount = 0;
                                    } else {
                                        int rowBytes = bitmap.getRowBytes();
                                        byteCount = bitmap.getHeight() * rowBytes;
                                    }
                                    if (byteCount <= maxSize) {
                                        break;
                                    }
                                }
                                croppedBitmap = bitmap;
                            } else {
                                // croppedBitmap stays null, so saving is skipped and null is
                                // posted before the activity finishes.
                                logger.d(Pair.create("BitmapUtil", "getBitmapInDesiredSize"), "APPLICATION",
                                        "getBitmapInDesiredSize : bitmap is not valid!");
                            }
                            if (activity.saveUri != null && croppedBitmap != null) {
                                BitmapOutputStream outputStream = BitmapUtil.compressBitmap(activity, croppedBitmap, true);
                                if (outputStream == null) {
                                    STWLoggerHelper.LOGGER.w(Pair.create("CropImageActivity", "onActivityResult"),
                                            "SETTINGS|SETTINGS_USER", "OutputStream is null");
                                    // Returning here skips setResult, the posted dispatch and
                                    // finish().
                                    return;
                                }
                                byte[] bytes = outputStream.toByteArray();
                                FileUtil.closeQuietly(outputStream);
                                if (bytes == null) {
                                    STWLoggerHelper.LOGGER.w(Pair.create("CropImageActivity", "onActivityResult"),
                                            "SETTINGS|SETTINGS_USER", "bytes is null");
                                    return;
                                }
                                try {
                                    // A failed write is only logged; execution continues to
                                    // setResult(-1).
                                    STWIOFileHelper.getIOFileStrategy().write(bytes, activity.saveUri, false);
                                } catch (IOException | GeneralSecurityException e) {
                                    STWLoggerHelper.LOGGER.w(Pair.create("CropImageActivity", "onActivityResult"),
                                            "SETTINGS|SETTINGS_USER", "Error when trying to write data");
                                }
                                activity.setResult(-1);
                            } else {
                                STWLoggerHelper.LOGGER.w(Pair.create("CropImageActivity", "saveOutput"), "APPLICATION",
                                        "Failed to save output bitmap because mSaveUri or croppedImage is null");
                            }
                            // Posted whether or not the bitmap was saved, then the activity
                            // finishes.
                            activity.handler.post(new AppTaskDispatcher(croppedBitmap, 11));
                            activity.finish();
                        } else {
                            // On a crop error only the log is written; the activity is not
                            // finished here.
                            logger.e(Pair.create("CropImageActivity", "onCropImageComplete"), error, "APPLICATION",
                                    "Failed to crop image");
                        }
                    }
                }
            }

            // Recycles only when no view took the result, because the task was cancelled or the
            // view was collected; once a view has taken it, it is never recycled here, even
            // without a listener.
            if (!completeCalled && result.bitmap != null) {
                // fast release of unused bitmap
                result.bitmap.recycle();
            }
        }
    }

}
