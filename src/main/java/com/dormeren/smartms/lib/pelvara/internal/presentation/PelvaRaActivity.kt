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
import api.Api
import app.camera2.CameraViewModel
import app.camera4.CameraConfig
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
import util.DbUtil

// media action values of the camera configuration
private const val MEDIA_ACTION_PHOTO = 49
private const val MEDIA_ACTION_VIDEO = 50

class PelvaRaActivity: AppCompatActivity(), CameraSwitchListener,
CameraSwitchClickListener, SettingsListener, CameraListener, FlashSwitchClickListener, RecordVideoListener
{

    lateinit var binding: ActivityPelvaRaBinding
    lateinit var viewModel: CameraViewModel
    lateinit var orientationListener: OrientationListener2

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

    fun updateFlashModeVisibility(isVisible: Boolean) {
        when (isVisible) {
            true -> binding.flashModeView.visibility = View.VISIBLE
            false -> binding.flashModeView.visibility = View.GONE
        }
    }

    fun setControlsVisibility(isVisible: Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.flashModeView.visibility = visibility
        binding.settingsView.visibility = visibility
        binding.cameraSwitch.visibility = visibility
    }

    fun startCameraByMediaAction() {
        viewModel.initCameraExecutor()
        if (CameraConfig.instance == null) {
            CameraConfig.instance = CameraConfig()
        }
        when (CameraConfig.instance!!.captureMode) {
            MEDIA_ACTION_PHOTO -> viewModel.startCameraPhoto(baseContext, binding.viewFinder, this)
            MEDIA_ACTION_VIDEO -> viewModel.startVideoCamera(baseContext, binding.viewFinder, this)
        }
    }

    fun initZoomControl() {
        binding.zoomControlView.setZoomRatioRange(CameraViewModel.getMaxZoomRatio(), viewModel.minZoomRatio)
        binding.zoomControlView.initZoomSlider()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.debug("PelvaRaActivity", "onCreate executed")

        //create/prepare the view model once
        val factory = defaultViewModelProviderFactory
        val extras = defaultViewModelCreationExtras
        val vmStore = viewModelStore
        viewModel = ViewModelProvider(vmStore, factory, extras)[CameraViewModel::class.java]

        //bind the xml views
        binding = ActivityPelvaRaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Request permissions
        val permissions = ArrayList<String>()
        if (ContextCompat.checkSelfPermission(this, CAMERA) != PERMISSION_GRANTED) {
            permissions.add(CAMERA)
        }
        val mediaAction = DbUtil.getConfig().mediaAction
        if (mediaAction == MEDIA_ACTION_VIDEO) {
            if (ContextCompat.checkSelfPermission(this,
                    RECORD_AUDIO
                ) != PERMISSION_GRANTED
            ) {
                permissions.add(RECORD_AUDIO)
            }
        }
        if (!permissions.isEmpty()) {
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

        val flashmode = DbUtil.getConfig().flashMode
        binding.flashModeView.updateFlashIcon(flashmode, this)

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
        AppLogger.i("PelvaRaActivity", "initViews media Action is " + DbUtil.getConfig().mediaAction)
        when (DbUtil.getConfig().mediaAction) {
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
                binding.takePhotoView.visibility = View.INVISIBLE
            }
        }

        lifecycleScope.launch {
            viewModel.flashMode.collect { flashMode ->
                binding.flashModeView.updateFlashUI(flashMode = flashMode)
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

        var zoom = 1.0f
        val detector = ScaleGestureDetector(this, object: ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                zoom *= detector.scaleFactor
                viewModel.setZoom(zoom)
                return true
            }
        })
        val listener = View.OnTouchListener { _, event -> detector.onTouchEvent(event) }
        binding.viewFinder.setOnTouchListener(listener)

        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            startCameraByMediaAction()
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.debug("PelvaRaActivity", "onDestroy is executed")
        viewModel.stopCamera()
        orientationListener.disable()
    }

    override fun onPause() {
        super.onPause()
        AppLogger.i("PelvaRaActivity", "onPause executed")
        val apiCache = Api.cache
        if (apiCache==null)  throw ConfigurationException("Api not yet configured, try to configure it in the Application")
        val listOfAvailableChannels = apiCache.channelState.arrayOfChannels.active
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
}
