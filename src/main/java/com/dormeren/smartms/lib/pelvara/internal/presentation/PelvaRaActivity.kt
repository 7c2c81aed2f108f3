/*
 * Runs a camera screen that first asks for camera permission, and in video mode microphone
 * permission, then starts the photo or video camera through PelvaRaCameraViewModel according to
 * CameraConfig.instance.captureMode. The activity is the listener for its own widgets and turns
 * their clicks into view model calls. Flows from the view model are collected in lifecycleScope
 * and written back into the widgets. Captured files are named from CameraConfig and opened in
 * SWPreviewActivity, and coming back from it starts the camera again. binding, viewModel,
 * orientationListener and activityResultLauncher are only set in onCreate, so the other members
 * depend on it having run.
 */
package com.dormeren.smartms.lib.pelvara.internal.presentation

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.view.ScaleGestureDetector
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import app.camera4.CameraConfig
import app.contacts4.CugSyncManager
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.CameraListener
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.CameraSwitchClickListener
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.CameraSwitchListener
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.FlashSwitchClickListener
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.RecordVideoListener
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.SettingsListener
import com.dormeren.smartms.lib.pelvara.api.exception.ConfigurationException
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import logging.AppLogger
import orientation.OrientationListener2
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.ActivityResultLauncher
import android.content.Intent
import android.widget.Toast
import com.dormeren.smartms.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// media action values of the camera configuration
private const val MEDIA_ACTION_PHOTO = 49
private const val MEDIA_ACTION_VIDEO = 50
// zoom ratio change of one zoom button click (the zoom is shown to one decimal)
private const val ZOOM_STEP = 0.1f

class PelvaRaActivity: AppCompatActivity(), CameraSwitchListener,
CameraSwitchClickListener, SettingsListener, CameraListener, FlashSwitchClickListener, RecordVideoListener
{

    lateinit var binding: ActivityPelvaRaBinding
    lateinit var viewModel: PelvaRaCameraViewModel
    lateinit var orientationListener: OrientationListener2

    /** Opens the preview of a captured photo or video (SWPreviewActivity); set in onCreate. */
    lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    // Registered as a field initializer, so the registration happens while the activity is being
    // constructed, before it is started, as the Activity Result API requires. The callback reads
    // binding, which onCreate sets before the request is launched.
    val permissionLauncher =
    // REQUEST MULTIPLE PERMISSIONS
    registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        if (permissions.values.all { it }) {
            //permission granted
            startCameraByMediaAction()
        } else {
            //permission denied
            binding.takePhotoView.isEnabled = false
        }
    }

    // Driven by the hasFlashUnit flow, so a lens without a flash unit hides the flash button.
    fun updateFlashModeVisibility(isVisible: Boolean) {
        when (isVisible) {
            true -> binding.flashModeView.visibility = View.VISIBLE
            false -> binding.flashModeView.visibility = View.GONE
        }
    }

    // The flash button is written both here and by updateFlashModeVisibility, so whichever flow
    // emits last decides its visibility.
    fun setControlsVisibility(isVisible: Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.flashModeView.visibility = visibility
        binding.settingsView.visibility = visibility
        binding.cameraSwitch.visibility = visibility
    }

    fun startCameraByMediaAction() {
        // Called on every camera start, which happens after permissions, after a lens switch and
        // after returning from the preview, so the view model must accept repeated calls.
        viewModel.initCameraExecutor()
        if (CameraConfig.instance == null) {
            CameraConfig.instance = CameraConfig()
        }
        // A captureMode that matches neither constant starts no camera at all.
        when (CameraConfig.instance!!.captureMode) {
            MEDIA_ACTION_PHOTO -> viewModel.startCameraPhoto(baseContext, binding.viewFinder, this)
            MEDIA_ACTION_VIDEO -> viewModel.startVideoCamera(baseContext, binding.viewFinder, this)
        }
    }

    fun initZoomControl() {
        // Only reached from the cameraReady collector, so the zoom ratios are read after the
        // camera has reported ready.
        binding.zoomControlView.setZoomRatioRange(PelvaRaCameraViewModel.maxZoomRatio, viewModel.minZoomRatio)
        binding.zoomControlView.initZoomSlider()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.debug("PelvaRaActivity", "onCreate executed")

        //create/prepare the view model once
        val factory = defaultViewModelProviderFactory
        val extras = defaultViewModelCreationExtras
        val vmStore = viewModelStore
        // Uses the activity's own ViewModelStore, so the same PelvaRaCameraViewModel survives a
        // configuration change while the activity is re-created.
        viewModel = ViewModelProvider(vmStore, factory, extras)[PelvaRaCameraViewModel::class.java]

        //bind the xml views
        binding = ActivityPelvaRaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Request permissions
        val permissions = ArrayList<String>()
        if (ContextCompat.checkSelfPermission(this, CAMERA) != PERMISSION_GRANTED) {
            permissions.add(CAMERA)
        }
        // Read before startCameraByMediaAction can create a default CameraConfig, so with no
        // config yet this is null and RECORD_AUDIO is not requested.
        val mediaAction = CameraConfig.instance?.captureMode
        if (mediaAction == MEDIA_ACTION_VIDEO) {
            if (ContextCompat.checkSelfPermission(this,
                    RECORD_AUDIO
                ) != PERMISSION_GRANTED
            ) {
                permissions.add(RECORD_AUDIO)
            }
        }
        if (!permissions.isEmpty()) {
            // Only the missing permissions are requested; the camera then starts from
            // permissionLauncher's callback instead of here.
            permissionLauncher.launch(permissions.toTypedArray())
        } else {
            //start Camera ,permissions is already granted
            startCameraByMediaAction()
            AppLogger.i("PelvaRaActivity", "requestPermissions : Permissions already granted, initialize camera")
        }

        //initialize views
        binding.cameraSwitch.setOnCameraSwitchClickListener(this)
        binding.flashModeView.setOnFLashSwitchClickListener(this)
        binding.settingsView.setOnSettingsClickListener(this)
        binding.takePhotoView.setOnTakePhotoClickListener(this)
        binding.zoomControlView.setOnZoomControlListener(this)
        binding.captureVideoView.setOnRecordVideoViewListener(this)

        // Sets the icon from the current value right away, before the flashMode collector below
        // first runs.
        val flashmode = viewModel.flashMode.value
        binding.flashModeView.updateFlashIcon(flashmode, this)

        // Rotates only the flash, settings, photo and video controls with the device angle; the
        // camera switch rotation comes from cameraSwitchRotation instead.
        orientationListener = OrientationListener2(
            this,
            orientationListener = { angle ->
                binding.run {
                    flashModeView.rotation = angle.toFloat()
                    settingsView.rotation = angle.toFloat()
                    takePhotoView.rotation = angle.toFloat()
                    captureVideoView.rotation = angle.toFloat()
                }
            }
        )
        orientationListener.enable()

        //events handling
        AppLogger.i("PelvaRaActivity", "initViews media Action is " + CameraConfig.instance?.captureMode)
        // With a null config, neither branch runs and both capture controls keep the visibility
        // from the layout.
        when (CameraConfig.instance?.captureMode) {
            MEDIA_ACTION_PHOTO -> {
                binding.captureVideoView.visibility = View.GONE
                binding.takePhotoView.visibility = View.VISIBLE
            }
            MEDIA_ACTION_VIDEO -> {
                binding.captureVideoView.visibility = View.VISIBLE
                binding.captureVideoView.run {
                    durationLabel.text = ""
                    statusLabel.text = ""
                }
                // INVISIBLE rather than GONE keeps the photo button's space in the layout.
                binding.takePhotoView.visibility = View.INVISIBLE
            }
        }

        // Each collector is cancelled with lifecycleScope when the activity is destroyed, so none
        // needs stopping in onDestroy.
        lifecycleScope.launch {
            viewModel.flashMode.collect { flashMode ->
                binding.flashModeView.updateFlashIcon(flashMode, this@PelvaRaActivity)
            }
        }

        lifecycleScope.launch {
            viewModel.hasFlashUnit.collect { hasFlashUnit ->
                updateFlashModeVisibility(hasFlashUnit)
            }
        }

        lifecycleScope.launch {
            viewModel.controlsVisible.collect { visible ->
                setControlsVisibility(visible)
            }
        }

        lifecycleScope.launch {
            viewModel.cameraReady.collect { ready ->
                if (ready) initZoomControl()
            }
        }

        lifecycleScope.launch {
            viewModel.zoomChanged.collect { zoom ->
                val val_zoom = (zoom * 10.0).roundToInt() / 10.0
                binding.zoomControlView.run {
                    zoomSlider.value = val_zoom.toFloat()
                    zoomLabel.text = "${val_zoom}x"
                }
            }
        }

        lifecycleScope.launch {
            viewModel.videoDuration.collect { duration ->
                binding.captureVideoView.durationLabel.text = duration
            }
        }

        lifecycleScope.launch {
            viewModel.videoStatus.collect { status ->
                binding.captureVideoView.statusLabel.text = status
            }
        }

        lifecycleScope.launch {
            viewModel.cameraSwitchRotation.collect { rotation ->
                binding.cameraSwitch.rotation = rotation
            }
        }

        // Pinch zoom keeps its own running product of scale factors starting at 1.0, e.g. factors
        // 1.5 then 2.0 give 3.0; it does not read zoomChanged.
        var zoom = 1.0f
        val detector = ScaleGestureDetector(this, object: ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                zoom *= detector.scaleFactor
                viewModel.setZoom(zoom)
                return true
            }
        })
        // Returns the detector's result, so the view finder consumes only the touches the detector
        // handles.
        val listener = View.OnTouchListener { _, event -> detector.onTouchEvent(event) }
        binding.viewFinder.setOnTouchListener(listener)

        // The preview's result is ignored; whatever it returns, the camera is started again for
        // the next capture.
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            startCameraByMediaAction()
        }

        // Back always closes this screen and is never passed on to another callback.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.debug("PelvaRaActivity", "onDestroy is executed")
        // Stops the camera before the orientation listener, and both are torn down only here.
        viewModel.stopCamera()
        orientationListener.disable()
    }

    override fun onPause() {
        super.onPause()
        AppLogger.i("PelvaRaActivity", "onPause executed")
        val apiCache = CugSyncManager.instance
        // Pausing without a configured CugSyncManager throws instead of returning.
        if (apiCache==null)  throw ConfigurationException("Api not yet configured, try to configure it in the Application")
        // A non-null recording value is taken to mean a recording is running; it is stopped only
        // when the screen is in video mode.
        val listOfAvailableChannels = apiCache.getChannelState().cameraRecordingManager.recording
        if (listOfAvailableChannels!=null) {
            if (CameraConfig.instance == null) {
                CameraConfig.instance = CameraConfig()
            }
            if (CameraConfig.instance!!.captureMode == MEDIA_ACTION_VIDEO) {
                AppLogger.debug("PelvaRaActivity", "there is a video in recording")
                //stop recording
                binding.captureVideoView.reset()
                viewModel.stopRecordingVideo()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.debug("PelvaRaActivity", "onResume executed")
    }

    /**
     * A new file in the configured output directory, named by the configured date pattern
     * (CameraUtil sets "yyyy-MM-dd-HH-mm-ss_SSS"), or null without a usable directory.
     */
    private fun newOutputFile(extension: String): File? {
        val config = CameraConfig.instance ?: return null
        // An empty output directory gives null, and both capture paths then show the camera error
        // toast.
        if (config.outputDirectory.isEmpty()) return null
        val name = try {
            // An invalid date pattern throws IllegalArgumentException, and the name falls back to
            // the digits of System.currentTimeMillis().
            SimpleDateFormat(config.fileName, Locale.US).format(Date())
        } catch (e: IllegalArgumentException) {
            System.currentTimeMillis().toString()
        }
        // The extension is appended after the formatted name, e.g. name plus ".jpg" for a photo.
        return File(config.outputDirectory, name + extension)
    }

    /** Shows the captured media in SWPreviewActivity, as BaseCameraActivity.launchPreview does. */
    private fun openPreview(filePath: String) {
        val intent = Intent(applicationContext, SWPreviewActivity::class.java)
        // The preview reads the path and capture mode under these two extra keys.
        intent.putExtra("file_path_arg", filePath)
        intent.putExtra("media_action_arg", CameraConfig.instance?.captureMode)
        activityResultLauncher.launch(intent)
    }

    private fun showCameraError() {
        Toast.makeText(this, resources.getString(R.string.camera_error_message), Toast.LENGTH_SHORT).show()
    }

    /** Back and front camera swap; the camera is started again with the other lens. */
    override fun onCameraSwitchClick() {
        // The lens is switched first so that the restart below binds the other camera.
        viewModel.switchLensFacing()
        startCameraByMediaAction()
    }

    override fun onFlashModeChangeClick() {
        viewModel.changeFlashMode()
    }

    /** No camera settings screen stands in the tree; the click is only logged. */
    override fun onSettingsClick() {
        AppLogger.i("PelvaRaActivity", "onSettingsClick : no camera settings screen")
    }

    override fun onTakePhotoClick() {
        val file = newOutputFile(".jpg")
        if (file == null) {
            showCameraError()
            return
        }
        // A successful capture opens the saved path in the preview; a failure shows the error
        // toast instead.
        viewModel.takePhoto(this, file, { path -> openPreview(path) }, { showCameraError() })
    }

    override fun onZoomInClick() {
        zoomBy(ZOOM_STEP)
    }

    override fun onZoomOutClick() {
        zoomBy(-ZOOM_STEP)
    }

    /**
     * A slider move (targetZoom set away from currentZoom) zooms to that value, a button click
     * one step from the camera's current zoom; kept within the slider's range.
     */
    private fun zoomBy(step: Float) {
        val zoomView = binding.zoomControlView
        // If targetZoom is 3.0 and currentZoom is 2.0, the zoom goes to 3.0; if they are equal and
        // zoomChanged holds 2.0, a zoom-in click gives 2.1.
        val target = if (zoomView.targetZoom != zoomView.currentZoom) {
            zoomView.targetZoom
        } else {
            viewModel.zoomChanged.value + step
        }
        // Clamped to the slider range, so with valueTo 8.0 a step from 7.95 lands on 8.0 and not
        // 8.05.
        val zoom = target.coerceIn(zoomView.zoomSlider.valueFrom, zoomView.zoomSlider.valueTo)
        // Setting both fields to the same value makes the next button click count as a step and
        // not as a slider move.
        zoomView.currentZoom = zoom
        zoomView.targetZoom = zoom
        viewModel.setZoom(zoom)
    }

    /** Starts a recording, or stops the running one; a finished recording opens its preview. */
    override fun onRecordVideoClick() {
        // The same button both starts and stops recording; the stop path never creates a new file.
        if (viewModel.isRecording) {
            viewModel.stopRecordingVideo()
            return
        }
        val file = newOutputFile(".mp4")
        if (file == null) {
            showCameraError()
            return
        }
        // Without a config, 0L is passed as the size limit. When the recording finishes, the
        // widget is reset before its preview opens.
        viewModel.startRecordingVideo(this, file, CameraConfig.instance?.maxFileSize ?: 0L) { path ->
            binding.captureVideoView.reset()
            openPreview(path)
        }
    }
}
