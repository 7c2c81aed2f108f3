/*
 * Lets the user crop an image and writes the result to a file path supplied by the caller.
 * onCreate loads the picture in one of two ways. With a data URI, it decodes the image from the
 * URI and rotates it by its EXIF orientation. Without a URI, it reads the file named by the "path"
 * extra through the IO file strategy. With neither, it finishes. The save button starts an
 * asynchronous JPEG crop, and the close button returns RESULT_CANCELED. The crop result arrives in
 * onCropImageComplete, which shrinks, compresses and writes the bitmap to path. path is the state
 * shared between the two steps: it is set in onCreate and used later as the write target.
 */
package com.dormeren.smartms.ui.activity;

import app.util.BitmapUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper;
import com.canhub.cropper.CropImageView;

import events.MainEvent;

import app.task.AppTaskDispatcher;
import app.media.CountingOutputStream;
import app.util.FileUtil;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the selected image
 */
public class CropImageActivity extends BaseActivity implements
        CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener, View.OnClickListener {


    public AppCompatImageView cancelButton, saveButton;
    public CropImageView cropImageView;
    /**
     * Target file for the cropped output; while it is null, onCropImageComplete writes nothing.
     */
    public String path = null;

    /**
     * Created with the activity, so it posts to the main thread's looper; it is used to schedule
     * the bitmap release task.
     */
    public final Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content,
        // or the request fails.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop_image);

        cancelButton = findViewById(R.id.close_image_crop_button);
        cropImageView = findViewById(R.id.crop_image_view);
        saveButton = findViewById(R.id.save_image_crop_button);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Uri source = intent.getData();
        if (source != null) {
            // The URI is opened twice, once for EXIF and once here, so that decoding starts from
            // the beginning of the data rather than where the EXIF read stopped.
            try (InputStream inputStream = getContentResolver().openInputStream(source)) {
                // A URI with no extras leaves the path null.
                path = bundle != null ? bundle.getString("path") : null;

                // Orientations other than the three rotations leave 0, so no rotation is applied;
                // for example, ORIENTATION_ROTATE_90 leads to setRotatedDegrees(90).
                int orientation = 0;
                try (InputStream exifStream = getContentResolver().openInputStream(source)) {
                    switch (BitmapUtil.readExifOrientation(exifStream)) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                            break;
                    }
                } catch (IOException e) {
                    // the orientation could not be read, the image is shown as it is
                }

                cropImageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                cropImageView.setRotatedDegrees(orientation);

            } catch (IOException e) {
                // the image could not be read, nothing is shown
            }

        } else if (bundle != null) {
            // In this branch the same path is both the source and the later write target, so
            // saving overwrites the file that was shown.
            path = bundle.getString("path");
            try (
                    InputStream inputStream = STWIOFileHelper.getIOFileStrategy().read(path)
            ) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                cropImageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                // the image could not be read, nothing is shown
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("CropImageActivity", "initResolver"), "APPLICATION",
                    "Extras is null!");
            // finish does not end onCreate, so the listeners below are still attached.
            finish();
        }

        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing both listeners drops the view's references to the destroyed activity.
        if (cropImageView != null) {
            cropImageView.setOnSetImageUriCompleteListener(null);
            cropImageView.setOnCropImageCompleteListener(null);
        }
    }

    @Override
    public final void onResume() {
        // The current activity is recorded before super.onResume runs.
        MainApplication.getInstance().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    public final void onMainEventReceived(MainEvent mainEvent) {

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.close_image_crop_button) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.save_image_crop_button) {
            // JPEG at quality 90; the result comes back through onCropImageComplete, the listener
            // set in onCreate.
            cropImageView.croppedImageAsync(Bitmap.CompressFormat.JPEG, 90, 0, 0, CropImageView.RequestSizeOptions.RESIZE_INSIDE, null);
        }
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error != null) {
            STWLoggerHelper.LOGGER.e(Pair.create("CropImageActivity", "onSetImageUriComplete"), error, "APPLICATION",
                    "Failed to load image");
        }
    }

    /**
     * The cropped picture is shrunk by 1.2 per side until it fits the account's maximum picture
     * size, compressed and written to the "path" the caller gave, and the screen closes with
     * RESULT_OK (the completion step of the crop task, app/crop/BitmapCropTask). A crop error is
     * only logged and the screen stays.
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        Exception error = result.getError();
        if (error != null) {
            STWLoggerHelper.LOGGER.e(Pair.create("CropImageActivity", "onCropImageComplete"), error, "APPLICATION",
                    "Failed to crop image");
            return;
        }
        Bitmap croppedBitmap = null;
        // getMaxPictureSize is in kilobytes, compared against byte counts.
        int maxSize = STWAccountSettings.getInstance().getMaxPictureSize(this) * 1024;
        Bitmap bitmap = result.getBitmap(this);
        if (bitmap != null && !bitmap.isRecycled()) {
            // The check uses the uncompressed size, height times row bytes, not the file size.
            // Example: an ARGB_8888 bitmap of 1000x1000 takes 4,000,000 bytes. Against a limit of
            // 1024 KB (1,048,576 bytes) it passes through 833, 694 and 578 pixels per side and
            // stops at 481x481, which takes 925,444 bytes.
            while (bitmap.getHeight() * bitmap.getRowBytes() > maxSize) {
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / 1.2),
                        (int) (bitmap.getHeight() / 1.2), true);
            }
            // croppedBitmap stays null when the result bitmap is null or already recycled.
            croppedBitmap = bitmap;
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("BitmapUtil", "getBitmapInDesiredSize"), "APPLICATION",
                    "getBitmapInDesiredSize : bitmap is not valid!");
        }
        if (path != null && croppedBitmap != null) {
            // Each early return below leaves the screen open with no result set and skips the
            // release task.
            CountingOutputStream outputStream = BitmapUtil.compressBitmap(this, croppedBitmap, true);
            if (outputStream == null) {
                STWLoggerHelper.LOGGER.w(Pair.create("CropImageActivity", "onActivityResult"),
                        "SETTINGS|SETTINGS_USER", "OutputStream is null");
                return;
            }
            byte[] bytes = outputStream.getBufferedData();
            FileUtil.closeQuietly(outputStream);
            if (bytes == null) {
                STWLoggerHelper.LOGGER.w(Pair.create("CropImageActivity", "onActivityResult"),
                        "SETTINGS|SETTINGS_USER", "bytes is null");
                return;
            }
            // Written only after every null check has passed; RESULT_OK is set only on this path.
            STWIOFileHelper.getIOFileStrategy().write(bytes, path, false);
            setResult(RESULT_OK);
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("CropImageActivity", "saveOutput"), "APPLICATION",
                    "Failed to save output bitmap because mSaveUri or croppedImage is null");
        }
        // The bitmap is released once the screen is done with it.
        handler.post(new AppTaskDispatcher(croppedBitmap, 11));
        // Reached both after a write and when path or the bitmap was missing; in the second case
        // no result was set, so the caller receives the default RESULT_CANCELED.
        finish();
    }

    @Override
    public final int getActivityType() {
        return 10;
    }

    @Override
    public final boolean shouldApplyBottomPadding() {
        // The screen is full screen, so applyEdgePadding pads the whole decor view instead of
        // adding bottom padding.
        return false;
    }

    @Override
    public final void applyEdgePadding(int left, int top, int right, int bottom) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(left, top, right, bottom);
    }
}
