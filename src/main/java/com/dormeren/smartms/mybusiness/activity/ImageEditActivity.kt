/*
 * Hosts a photo editor fragment for a process form image and returns the edited result to the
 * caller. onCreate requests fullscreen with no title, then copies the intent extras into the
 * shared view model, where firstUri is the source and secondUri is the default, and finishes at
 * once if a required extra is missing. The fragment is built from those two URIs, and the select
 * and save buttons route through onClick. Saving either returns early with an empty result name
 * when the untouched default image is shown, or passes a DoodleSaveCallback to the fragment's
 * saveAsBitmap. A progress dialog shown on save is dismissed in onDestroy.
 */
package com.dormeren.smartms.mybusiness.activity

import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import app.galnelia.MyGalneLiaUtil
import app.processform.DoodleSaveCallback
import app.processform.ImageEditChangeListener
import app.processform.ImageEditResultHandler
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.BaseSecurityActivity
import databinding.ActivityImageEditBinding
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.dialog.ProgressDialogs
import photoeditor.fragment.PhotoEditorFragment
import app.process3.FormPickerViewModel

class ImageEditActivity : BaseSecurityActivity(), View.OnClickListener {

    lateinit var mBinding: ActivityImageEditBinding

    lateinit var mViewModel: FormPickerViewModel

    lateinit var mPhotoEditorFragment: PhotoEditorFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature and flags are set before super.onCreate and setContentView, because
        // Android rejects feature requests once content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        mBinding = ActivityImageEditBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        mViewModel = ViewModelProvider(this).get(FormPickerViewModel::class.java)

        val processUuid = intent.getStringExtra("process_uuid")
        val resultFileName = intent.getStringExtra("result_file_name")
        val defaultFileUri = intent.getParcelableExtra<Uri>("default_file_uri")
        val sourceFileUri = intent.getParcelableExtra<Uri>("source_file_uri")
        val sourceFileName = intent.getStringExtra("source_file_name")

        try {
            // Both URIs are assigned before the forced checks, so the view model can keep them
            // even when a missing name then aborts the screen.
            mViewModel.apply {
                secondUri = defaultFileUri
                firstUri = sourceFileUri
                title = processUuid!!
                subtitle = resultFileName!!
                // This only checks that the source file name was passed and stores nothing; a
                // missing value throws into the catch below.
                sourceFileName!!
            }
        } catch (e: Exception) {
            STWLoggerHelper.LOGGER.w(Pair.create("ImageEditViewModel", "initResolver"), "MY_BUSINESS", "Error: $e")
            finish()
            // Returning stops the fragment from being built for an activity that is already
            // finishing.
            return
        }

        mPhotoEditorFragment = PhotoEditorFragment(mViewModel.firstUri, mViewModel.secondUri)

        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, mPhotoEditorFragment)
            .commit()

        // The select button is shown when a default URI exists; it gets the click listener in
        // every case, so a shown button always reacts.
        if (mViewModel.secondUri != null) {
            mBinding.selectPhotoButton.show()
        }

        // Save starts disabled, and onClick ignores a save tap while the button is disabled.
        setSaveButtonEnabled(false)

        mBinding.selectPhotoButton.setOnClickListener(this)

        mBinding.savePhotoButton.setOnClickListener(this)

        mPhotoEditorFragment.callback = ImageEditChangeListener(this)
    }

    /**
     * The button row takes the side and bottom insets and the fragment takes only the top inset,
     * so the editor sits under the status bar and the buttons sit above the navigation bar.
     */
    override fun applyEdgePadding(left: Int, top: Int, right: Int, bottom: Int) {
        mBinding.buttonsContainer.setPadding(left, 0, right, bottom)
        mBinding.fragmentContainer.setPadding(0, top, 0, 0)
    }

    /**
     * A disabled button is also dimmed to 40% opacity so its state is visible.
     */
    fun setSaveButtonEnabled(enabled: Boolean) {
        if (enabled) {
            mBinding.savePhotoButton.isEnabled = true
            mBinding.savePhotoButton.alpha = 1.0f
        } else {
            mBinding.savePhotoButton.isEnabled = false
            mBinding.savePhotoButton.alpha = .4f
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_image_edit_select_photo_button -> {
                STWLoggerHelper.LOGGER.i(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "select photo button is clicked")
                // The image source chooser is titled with the view model's title, which onCreate
                // set from the process UUID, and its choice goes to an ImageEditResultHandler.
                MyGalneLiaUtil.showImageSourceChooser(
                    this, mViewModel.title,
                    ImageEditResultHandler(this, 0),true
                )
            }
            R.id.activity_image_edit_save_photo_button -> {
                STWLoggerHelper.LOGGER.i(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "save photo button is clicked")
                // The text editor is closed before the enabled check, so a save tap commits
                // pending text even when no save follows.
                mPhotoEditorFragment.closeTextEditor(true)
                if (mBinding.savePhotoButton.isEnabled) {
                    STWLoggerHelper.LOGGER.i(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "mSavePhotoButton is enabled")
                    ProgressDialogs.show(this, null, null, false)
                    // Disabling the button before the save starts makes repeated taps do nothing
                    // while the progress dialog is shown.
                    mBinding.savePhotoButton.isEnabled = false
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("ImageEditActivity", "onClick"),
                        "MY_BUSINESS", "isPhotoFromDefaultUri = ${mPhotoEditorFragment.defaultImageLoaded}"
                    )
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("ImageEditActivity", "onClick"),
                        "MY_BUSINESS", "haveAddedViews = ${mPhotoEditorFragment.editorView.addedViewNumber > 0}"
                    )
                    // The save is skipped only when the default image is shown with no added
                    // views: defaultImageLoaded true with addedViewNumber 0 gives true, while
                    // addedViewNumber 2 gives false and the bitmap is saved.
                    val isDefault = mPhotoEditorFragment.defaultImageLoaded && mPhotoEditorFragment.editorView.addedViewNumber <= 0
                    STWLoggerHelper.LOGGER.d(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "isDefault = $isDefault")
                    if (isDefault) {
                        STWLoggerHelper.LOGGER.d(Pair.create("ImageEditActivity", "onClick"), "MY_BUSINESS", "No need to save bitmap as result is the default bitmap")
                        // The launching intent is sent back as the result, with an empty file name
                        // and has_changes set, which tells the caller that the default image
                        // stands.
                        intent.putExtra("result_file_name", "")
                        intent.putExtra("has_changes", true)
                        setResult(RESULT_OK, intent)
                        finish()
                        return
                    }
                    mPhotoEditorFragment.saveAsBitmap(DoodleSaveCallback(this))
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        mPhotoEditorFragment.onCreateOptionsMenu(menu, menuInflater)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Dismissing first ensures that a progress dialog left open by a save does not outlive the
        // activity.
        ProgressDialogs.dismiss(this)
        super.onDestroy()
    }

    /**
     * Menu items go to the fragment first, but the result is always taken from the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        mPhotoEditorFragment.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    /**
     * The bottom inset is not applied through this hook; applyEdgePadding already gives it to the
     * button row.
     */
    override fun shouldApplyBottomPadding(): Boolean = false
}
