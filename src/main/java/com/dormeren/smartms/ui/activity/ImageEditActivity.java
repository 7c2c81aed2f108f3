/*
 * Hosts a photo editing fragment full screen, lets the user pick an image from the gallery or
 * camera when no default image is given, and saves the edited result as an attachment of a
 * process. onCreate copies the intent extras into fields, builds the fragment from the source,
 * default and a temporary attachment URI, and wires both buttons to onClick. A picked image comes
 * back through onActivityResult and is loaded by the attachment manager, which reports to
 * onComplete or onError; onComplete decodes the image and hands the bitmap to the fragment. Saving
 * renders the editor to a bitmap, through the filter view when it is shown, then stores the image
 * and its thumbnail under the process, returns the result file name to the caller and finishes.
 */
package com.dormeren.smartms.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dormeren.smartms.lib.camera.configuration.SwCameraLibConfiguration;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api.mybusiness.STWAddAttachmentCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.ui.view.photoeditor.view.ImageFilterView;
import com.dormeren.smartms.ui.view.photoeditor.view.PhotoEditorView;
import com.teamontherun.R;

import events.MainEvent;
import dialogs.DialogHelper;
import com.dormeren.smartms.ui.view.photoeditor.view.PhotoEditorListener;
import app.shared.core.ui.view.photoeditor.PhotoEditorRenderer;
import app.shared.core.ui.view.photoeditor.PhotoEditorSaveAction;
import app.shared.core.ui.view.photoeditor.SwOnSaveBitmap;
import app.shared.core.ui.view.photoeditor.filter.FilterSaveAction;
import photoeditor.fragment.PhotoEditorFragment;
import app.shared.core.util.AttachmentUtils;
import app.util.BitmapUtil;
import app.util.StringUtils;

/**
 * Screen that lets the user draw on an image and saves the result as an attachment of a process.
 */
@SuppressLint("RestrictedApi")
public class ImageEditActivity extends BaseActivity implements IAttachmentLoaderCallback, View.OnClickListener {

    /** The intent that opens this editor with the extras onCreate reads. */
    public static Intent buildIntent(Context context, Uri defaultFileUri, Uri sourceFileUri, String sourceFileName,
                                     String processUuid, String resultFileName) {
        // Uses the same extra keys that onCreate reads back: the URIs go in as Parcelables and the
        // rest as strings. Passing a null defaultFileUri is what makes the select photo button
        // visible and clickable.
        return new Intent(context, ImageEditActivity.class)
                .putExtra("default_file_uri", defaultFileUri)
                .putExtra("source_file_uri", sourceFileUri)
                .putExtra("source_file_name", sourceFileName)
                .putExtra("process_uuid", processUuid)
                .putExtra("result_file_name", resultFileName);
    }

    /**
     * Created in onCreate and read by almost every other method, so those methods rely on onCreate
     * having run first.
     */
    public PhotoEditorFragment photoEditorFragment;
    public FloatingActionButton selectPhotoButton;
    public FloatingActionButton savePhotoButton;

    /**
     * Filled from the intent extras in onCreate. Each one stays null when the intent is null or
     * the extra is absent.
     */
    public String processUuid;
    public Uri sourceFileUri;
    public Uri defaultFileUri;
    public String sourceFileName;
    public String resultFileName;

    @Override
    public int getActivityType() {
        return 5;
    }

    /**
     * Closes the progress dialog by the tag this class uses for every dismiss. The load callbacks
     * onComplete and onError call it.
     */
    public void dismissProgressDialog() {
        DialogHelper.dismissDialog(this, "PROGRESS_STANDARD_DIALOG_FRAGMENT");
    }


    /**
     * This method initialize PhotoEditorFragment
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to come before the layout is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image_edit);

        Intent intent = this.getIntent();
        if (intent != null){
            String processUuid = intent.getStringExtra("process_uuid");
            String resultFileName = intent.getStringExtra("result_file_name");
            Uri defaultFileUri = intent.getParcelableExtra("default_file_uri");
            Uri sourceFileUri = intent.getParcelableExtra("source_file_uri");
            String sourceFileName = intent.getStringExtra("source_file_name");

            this.processUuid = processUuid;
            this.sourceFileUri = sourceFileUri;
            this.defaultFileUri = defaultFileUri;
            this.sourceFileName = sourceFileName;
            this.resultFileName = resultFileName;
        }

        // The temporary URI is looked up from the process manager by process and source file name.
        // When the intent was null, both arguments are still null here.
        Uri tempFileUri = STWProcessManager.getInstance().getAttachmentFileUri(this.processUuid, this.sourceFileName);
        this.photoEditorFragment = new PhotoEditorFragment(this.sourceFileUri, this.defaultFileUri, tempFileUri);


        FragmentManager fragmentManager =  this.getSupportFragmentManager();

        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commit only schedules the replace, so the fragment's views are not guaranteed to exist
        // when the following lines run.
        fragmentTransaction.replace(R.id.activity_image_edit_fragment, this.photoEditorFragment).commit();

        this.selectPhotoButton = findViewById(R.id.activity_image_edit_select_photo_button);

        // With a default image the picker is hidden, and the listener below is not attached
        // either, so the select path in onClick cannot be reached.
        if (this.defaultFileUri != null)
            this.selectPhotoButton.hide();

        this.savePhotoButton = findViewById(R.id.activity_image_edit_save_photo_button);

        // The save button starts disabled and dimmed. In this class only setSaveButtonEnabled and
        // the two save error paths turn it back on.
        this.setSaveButtonEnabled(false);

        if (this.defaultFileUri == null)
            this.selectPhotoButton.setOnClickListener(this);

        this.savePhotoButton.setOnClickListener(this);

        // Init listener for photoEditorFragment
        this.photoEditorFragment.photoEditorListener = new PhotoEditorListener(this);
    }

    @Override
    public void onComplete(@Nullable BaseAttachment attachment) {
        // Receives the result of loadImageAttachment started in onActivityResult. A null
        // attachment only closes the dialog. A null URI closes the dialog and logs a warning,
        // leaving the editor unchanged. Otherwise the image is decoded and set on the fragment.
        STWLoggerHelper.LOGGER.d(Pair.create("ImageEditActivity", "onSetAttachment"), "MY_BUSINESSWIDGET", "onSetAttachment");
        if (attachment == null) {
            dismissProgressDialog();
            return;
        }

        STWLoggerHelper.LOGGER.d(Pair.create("ImageEditActivity", "onSetAttachment"), "MY_BUSINESSWIDGET", "onSetAttachment , result = " + attachment.toString());
        DialogHelper.dismissDialog(this, "PROGRESS_STANDARD_DIALOG_FRAGMENT");
        Uri attachmentUri = attachment.getAttachmentUri();
        if (attachmentUri == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ImageEditActivity", "onSetAttachment"), "MY_BUSINESS", "AttachmentUri is empty");
            return;
        }
        Bitmap bitmap = BitmapUtil.decodeBitmap(this, attachmentUri);
        this.photoEditorFragment.setPhotoBitmap(bitmap, false, false);
    }

    @Override
    public void onError(@NonNull com.dormeren.smartms.lib.core.api.Error error) {
        // A load error only closes the progress dialog, and the editor keeps whatever image it
        // already had.
        MessagingError businessError = (MessagingError) error;
        dismissProgressDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // The fragment adds its items first, and the value returned is the one from super.
        this.photoEditorFragment.onCreateOptionsMenu(menu, this.getMenuInflater());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // The fragment's own return value is not used, so whether the item counts as handled is
        // decided by super alone.
        this.photoEditorFragment.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        STWLoggerHelper.LOGGER.i(Pair.create("ImageEditActivity", "onActivityResult"), "MY_BUSINESS", "resultCode = " + resultCode);

        // Any request code other than the two below is ignored after logging.
        switch (requestCode) {
            // gallery
            case 1807: {
                // Only the gallery branch checks data for null. The camera branch passes data on
                // unchecked, and both branches give the loader the same camera output path
                // argument.
                if (data == null) {
                    STWLoggerHelper.LOGGER.w(Pair.create("ImageEditActivity", "onActivityResult"), "MY_BUSINESS", "data null ");
                    return;
                }

                STWLoggerHelper.LOGGER.d(Pair.create("ImageEditActivity", "onActivityResult"), "MY_BUSINESS", "Request code: REQUEST_CODE_GALLERY");

                if (resultCode == Activity.RESULT_OK) {
                    DialogHelper.showProgressDialog(this, null, null, false);
                    // The progress dialog shown here is closed in onComplete or onError, which the
                    // loader calls back on this activity.
                    STWAttachmentManager.getInstance().loadImageAttachment(this, data, SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), false, this);
                }else
                    STWLoggerHelper.LOGGER.w(Pair.create("ImageEditActivity", "onActivityResult"), "MY_BUSINESS", "ResultCode not equals to RESULT_OK for REQUEST_CODE_GALLERY");
                break;
            }
            // camera
            case 1806: {
                STWLoggerHelper.LOGGER.d(Pair.create("ImageEditActivity", "onActivityResult"), "MY_BUSINESS", "Request code: REQUEST_CODE_CAMERA");
                if (resultCode == Activity.RESULT_OK) {
                    DialogHelper.showProgressDialog(this, null, null, false);
                    STWAttachmentManager.getInstance().loadImageAttachment(this, data, SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), false, this);
                }else
                    STWLoggerHelper.LOGGER.d(Pair.create("ImageEditActivity", "onActivityResult"), "MY_BUSINESS", "ResultCode not equals to RESULT_OK for REQUEST_CODE_CAMERA");
                break;
            }
        }
    }

    /**
     * This method handles events on listen to clicks on selectPhotoButton or savePhotoButton
     * @param view
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(@NonNull View view) {
        // The select button only has this listener when no default URI was given.
        if (view.getId() == R.id.activity_image_edit_select_photo_button) {
            STWLoggerHelper.LOGGER.i(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "select photo button is clicked");
            // select photo
            AttachmentUtils.openImagePicker(this);
        }
        else if (view.getId() == R.id.activity_image_edit_save_photo_button) {

            STWLoggerHelper.LOGGER.i(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "save photo button is clicked");

            // Runs on every tap of the save button, even when the enabled check below then skips
            // the save.
            this.photoEditorFragment.prepareForSave();

            // Saving is gated on the button state, and the button is disabled right away. A second
            // tap while a save is running therefore does nothing. The button is turned back on
            // only when a save fails, because a successful save finishes the activity.
            if (this.savePhotoButton.isEnabled()){

                STWLoggerHelper.LOGGER.i(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "mSavePhotoButton is enabled");
                DialogHelper.showProgressDialog(this, null, null, false);
                this.savePhotoButton.setEnabled(false);
                STWLoggerHelper.LOGGER.i(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "isPhotoFromDefaultUri = " + this.photoEditorFragment.isPhotoFromDefaultUri);
                STWLoggerHelper.LOGGER.i(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "haveAddedViews = " + (this.photoEditorFragment.photoEditorView.getAddedViewNumber() > 0));

                // True only for an unedited default image. For example, a default image with 0
                // added views gives true and finishes without writing anything. The same image
                // with 2 added views, or any image picked from the gallery, gives false and is
                // rendered and stored.
                final boolean isDefault = (this.photoEditorFragment.isPhotoFromDefaultUri && !(this.photoEditorFragment.photoEditorView.getAddedViewNumber() > 0));
                STWLoggerHelper.LOGGER.d(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "isDefault = " + isDefault);

                if (isDefault) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "No need to save bitmap as result is the default bitmap");
                    // The result is the launching intent itself, so the caller also gets back the
                    // original extras, with result_file_name overwritten.
                    Intent resultIntent = this.getIntent();
                    // An empty name tells the caller that no file was written by this activity,
                    // while has_changes is still set to true.
                    resultIntent.putExtra("result_file_name", "");
                    resultIntent.putExtra("has_changes", true);
                    setResult(Activity.RESULT_OK, resultIntent);

                    finish();
                    return;
                }

                // Called by PhotoEditorSaveAction once the editor has been rendered. onBitmapReady
                // stores the image, and onFailure restores the button and dialog so the user can
                // retry.
                SwOnSaveBitmap onSaveBitmap = new SwOnSaveBitmap() {
                    @Override
                    public void onBitmapReady(@NonNull Bitmap saveBitmap) {

                        STWLoggerHelper.LOGGER.d(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "get the new edited doodle view into bitmap");

                        // The full-size image is stored under resultFileName inside the process.
                        // The thumbnail and the activity result are only handled once this call
                        // reports success. If it reports an error, the error is logged and the
                        // save button is enabled again.
                        STWProcessManager.getInstance().addAttachment(ImageEditActivity.this, processUuid, saveBitmap, resultFileName, new STWAddAttachmentCallback(){

                            @Override
                            public void onError(@NonNull com.dormeren.smartms.lib.core.api.Error error) {
                                MyBusinessError myBusinessError = (MyBusinessError) error;
                                STWLoggerHelper.LOGGER.w(Pair.create("ImageEditActivity", "onError"), "MY_BUSINESS", "An error occurred while saving Image: " + myBusinessError.getMessage());
                                // addAttachment calls back on its own worker thread.
                                ImageEditActivity.this.runOnUiThread(() -> {
                                    savePhotoButton.setEnabled(true);
                                    DialogHelper.dismissDialog(ImageEditActivity.this, "PROGRESS_STANDARD_DIALOG_FRAGMENT");
                                });
                            }

                            @Override
                            public void onSuccess(@NonNull String filePath) {
                                // An empty resultFileName gives an empty thumbnail name. Otherwise
                                // the text after the last dot is taken as the extension and ".ext"
                                // is removed before the name is passed to getThumbnailFileName.
                                // For example, "photo.jpg" becomes "photo". A name without a dot
                                // is passed on unchanged.
                                boolean isImageThumbnailFile = StringUtils.isEmpty(ImageEditActivity.this.resultFileName);
                                // thumbnail name is derived from the result file name without its extension
                                String thmbPath = isImageThumbnailFile ?  "" : AttachmentUtils.getThumbnailFileName(ImageEditActivity.this.resultFileName.replace("." + ( StringUtils.isEmpty(ImageEditActivity.this.resultFileName) ? "" : (ImageEditActivity.this.resultFileName.lastIndexOf(".") == -1 ? "" : ImageEditActivity.this.resultFileName.substring(ImageEditActivity.this.resultFileName.lastIndexOf(".") + 1, ImageEditActivity.this.resultFileName.length()))), ""));

                                // When createThumbnail returns null, no thumbnail is stored. The
                                // thumbnail save has no callback, so this method neither waits for
                                // it nor learns whether it worked.
                                Bitmap finalSaveBitmap = BitmapUtil.createThumbnail(saveBitmap);
                                if (finalSaveBitmap != null) {
                                    STWProcessManager.getInstance().addAttachment(ImageEditActivity.this, processUuid, finalSaveBitmap, thmbPath, null);
                                }
                                STWLoggerHelper.LOGGER.d(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "thumbnail is saved");
                                // The caller receives the requested resultFileName, not the
                                // filePath reported by addAttachment.
                                String imagePath = ImageEditActivity.this.resultFileName;

                                Intent resultIntent = ImageEditActivity.this.getIntent();
                                resultIntent.putExtra("result_file_name", imagePath);
                                resultIntent.putExtra("has_changes", true);
                                ImageEditActivity.this.setResult(RESULT_OK, resultIntent);

                                ImageEditActivity.this.finish();
                            }
                        });

                        // Logged as soon as addAttachment has been called, before its callback has
                        // reported anything.
                        STWLoggerHelper.LOGGER.d(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "bitmap is saved ");
                    }

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        STWLoggerHelper.LOGGER.i(Pair.create("ImageEditActivity", "onFailure"), "MY_BUSINESS", "failure save into bitmap, Exception = " + e);
                        // Enabling the button again lets the user retry after the editor could not
                        // be rendered into a bitmap.
                        savePhotoButton.setEnabled(true);
                        DialogHelper.dismissDialog(ImageEditActivity.this, "PROGRESS_STANDARD_DIALOG_FRAGMENT");
                    }
                };

                // save the edited photo into a bitmap, going through the filter view when it is shown
                PhotoEditorFragment fragment = this.photoEditorFragment;
                STWLoggerHelper.LOGGER.i(Pair.create("PhotoEditorFragment", "saveAsBitmap"), "MY_BUSINESS", "saveAsBitmap");
                // Goes from the fragment through its view and renderer to the editor view whose
                // filter and source views are read below.
                PhotoEditorView photoEditorView = fragment.photoEditorView;
                STWLoggerHelper.LOGGER.d(Pair.create("PhotoEditorView", "saveAsBitmap"), "CUSTOM_VIEW", "saveAsBitmap");
                PhotoEditorRenderer photoEditorRenderer = photoEditorView.photoEditorRenderer;
                PhotoEditorView editorView = photoEditorRenderer.editorView;
                // Wraps the renderer and onSaveBitmap. It is either called directly with the
                // source bitmap or handed to the filter view through FilterSaveAction.
                PhotoEditorSaveAction saveAction = new PhotoEditorSaveAction(photoEditorRenderer, onSaveBitmap);
                STWLoggerHelper.LOGGER.d(Pair.create("PhotoEditorView", "saveFilter"), "CUSTOM_VIEW", "saveFilter");
                // With the filter view shown, the bitmap is not taken here. The listener and the
                // saveRequested flag are set before requestRender, so the render that was asked
                // for finds both already in place.
                if (editorView.imageFilterView.getVisibility() == View.VISIBLE) {
                    STWLoggerHelper.LOGGER.d(Pair.create("PhotoEditorView", "saveFilter"), "CUSTOM_VIEW", "mImageFilterView is visible");
                    ImageFilterView imageFilterView = editorView.imageFilterView;
                    FilterSaveAction filterSaveAction = new FilterSaveAction(editorView, saveAction);
                    STWLoggerHelper.LOGGER.e(Pair.create("ImageFilterView", "saveBitmap"), "ImageFilterView", "saveBitmap");
                    imageFilterView.saveListener = filterSaveAction;
                    imageFilterView.saveRequested = true;
                    imageFilterView.requestRender();
                } else {
                    STWLoggerHelper.LOGGER.d(Pair.create("PhotoEditorView", "saveFilter"), "CUSTOM_VIEW", "mImageFilterView is not visible");
                    // Without a visible filter, the source view's current bitmap is passed
                    // straight on, in the same call.
                    saveAction.onBitmapReady(editorView.imageSourceView.getBitmap());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Closes any progress dialog left by a load or save that has not finished, before the
        // activity is torn down.
        DialogHelper.dismissDialog(this, "PROGRESS_STANDARD_DIALOG_FRAGMENT");
        super.onDestroy();
    }

    /**
     * The enabled state and the opacity are changed together: full opacity when enabled, 0.4 when
     * disabled.
     */
    public void setSaveButtonEnabled(final boolean enabled) {
        if (enabled){
            this.savePhotoButton.setEnabled(true);
            this.savePhotoButton.setAlpha(1f);
        }else{
            this.savePhotoButton.setEnabled(false);
            this.savePhotoButton.setAlpha(0.4f);
        }
    }
    @Override
    public void onMainEventReceived(@Nullable MainEvent mainEvent){}
}
