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
import com.dormeren.smartms.ui.view.cropImage.CropImageView;

import events.MainEvent;

import listener.CallParticipantsHolder;
import listener.FeatureLambda;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the selected image
 */
public class CropImageActivity extends BaseActivity implements
        FeatureLambda, CallParticipantsHolder, View.OnClickListener {


    public AppCompatImageView cancelButton, saveButton;
    public CropImageView cropImageView;
    public String path = null;

    public final Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before super.onCreate and setContentView, or
        // the window rejects it.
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
        // A content URI takes priority over the "path" extra. The stream is opened twice because
        // reading the EXIF data consumes one stream, and the second is used for decoding.
        if (source != null) {
            try (InputStream inputStream = getContentResolver().openInputStream(source)) {
                // Assumes extras exist whenever a URI is given; a URI with no extras makes bundle
                // null here.
                path = bundle.getString("path");

                // Stays 0 when the EXIF tag is missing, unrecognised or unreadable; for example
                // ORIENTATION_ROTATE_90 yields a 90-degree rotation.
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

                cropImageView.setImageBitmap(inputStream, orientation);

            } catch (IOException e) {
                // the image could not be read, nothing is shown
            }

        } else if (bundle != null) {
            path = bundle.getString("path");
            try (
                    InputStream inputStream = STWIOFileHelper.getIOFileStrategy().read(path)
            ) {
                // decodeStream returns null for undecodable data, and that null is passed straight
                // to the view.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                cropImageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                // the image could not be read, nothing is shown
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("CropImageActivity", "initResolver"), "APPLICATION",
                    "Extras is null!");
            // finish() does not return, so the listener setup below still runs for this closing
            // activity.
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
        // Listeners are cleared so the view does not keep a reference to the destroyed activity.
        if (cropImageView != null) {
            cropImageView.setOnSetImageUriCompleteListener(null);
            cropImageView.setOnCropImageCompleteListener(null);
        }
    }

    @Override
    public final void onResume() {
        // Registered as current before super.onResume so the application sees it as soon as it
        // resumes.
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
            // The crop runs asynchronously; its result arrives through the crop-complete listener
            // set in onCreate.
            cropImageView.getCroppedImageAsync();
        }
    }

    @Override
    public final int getActivityType() {
        return 10;
    }

    @Override
    public final boolean shouldApplyBottomPadding() {
        return false;
    }

    @Override
    public final void applyEdgePadding(int left, int top, int right, int bottom) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(left, top, right, bottom);
    }
}
