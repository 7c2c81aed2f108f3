/*
 * Shows a captured photo or plays a captured video, chosen by the shared CameraConfig capture
 * mode, with back, retake, delete and share buttons wired to listeners. onCreate reads the file
 * path from the intent extras, inflates the binding and sets up either the photo view or the video
 * view with its MediaController and listeners. A separate MediaPlayer is rebuilt by
 * initMediaPlayer on every resume. onPause saves the position of whatever mediaPlayer currently
 * holds, and onDestroy releases only the player this class created.
 */
package com.dormeren.smartms.lib.pelvara.internal.presentation

import app.callbacks.BackPressedHandler

import logging.AppLogger

import app.camera2.PlaceholderCameraViewModel

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.MediaController

import androidx.lifecycle.ViewModelProvider

import app.camera.PreviewButtonListener
import app.camera.PreviewPrepareListener
import app.camera.PlayerErrorListener
import app.camera.PlaybackCompletionListener
import app.dispatch2.CallbackDispatcher
import app.camera4.CameraConfig
import imaging.ImagePreDrawListener

import androidx.appcompat.app.AppCompatActivity

class SWPreviewActivity : AppCompatActivity() {
    private lateinit var mediaController: MediaController
    /**
     * Playback position in milliseconds, taken in onPause; it keeps its last value when the player
     * was not playing at pause time.
     */
    var savedPosition = 0
    lateinit var binding: ActivitySwPreviewBinding
    var filePath: String? = null
    var viewModel: PlaceholderCameraViewModel? = null
    var ratio = 0f
    var mediaPlayer: MediaPlayer? = null
    /** The idle player initMediaPlayer made; the video view's own player (stored in mediaPlayer once prepared) is left to the video view. */
    private var ownPlayer: MediaPlayer? = null
    private var backCallback: BackPressedHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.info("SWPreviewPhotoActivity", "onCreate is launched")

        viewModel = ViewModelProvider(
            viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras
        ).get(PlaceholderCameraViewModel::class.java)
        binding = ActivitySwPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // When this is null, the photo branch skips loading an image.
        filePath = intent.extras?.getString("file_path_arg")

        //Default config if config is null
        if (CameraConfig.instance == null) CameraConfig.instance = CameraConfig()

        // The !! holds because the line above assigns a default instance when none exists. A mode
        // other than 49 or 50 sets up neither view, leaving only the buttons and back handler
        // active.
        val captureMode = CameraConfig.instance!!.captureMode
        // 49 shows the captured photo, 50 plays the captured video
        if (captureMode == 49) {
            setPhotoVisible(true)
            binding.videoView.visibility = View.GONE
            val path = filePath
            if (path != null) {
                val photoView = binding.photoView
                // Load the image once the view has been measured
                photoView.viewTreeObserver.addOnPreDrawListener(ImagePreDrawListener(path, photoView))
            }
        } else if (captureMode == 50) {
            setPhotoVisible(false)
            binding.videoView.visibility = View.VISIBLE
            mediaController = MediaController(this)

            // onResume always follows onCreate, so it calls initMediaPlayer again and the player
            // created here is released and replaced right away.
            initMediaPlayer()
            binding.videoView.setVideoPath(filePath)

            mediaController.setAnchorView(binding.videoView)
            binding.videoView.setMediaController(mediaController)
            binding.videoView.setHideOrShowPanelCallback(CallbackDispatcher(this,2))

            binding.videoView.setOnPreparedListener(PreviewPrepareListener(this,1))
            binding.videoView.setOnCompletionListener(PlaybackCompletionListener(0))
        }

        binding.backButton.setOnClickListener(PreviewButtonListener(this,0))
        binding.retakeButton.setOnClickListener(PreviewButtonListener(this,1))
        binding.deleteButton.setOnClickListener(PreviewButtonListener(this,2))
        binding.shareButton.setOnClickListener(PreviewButtonListener(this,3))

        backCallback = BackPressedHandler(this,13)
        // Registering with this activity as lifecycle owner ties the callback to it; onDestroy
        // also removes it explicitly.
        onBackPressedDispatcher.addCallback(this, backCallback!!)
    }

    override fun onPause() {
        super.onPause()
        // Only a playing player is paused and its position saved, so pausing while stopped or
        // unprepared leaves savedPosition unchanged.
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            savedPosition = mediaPlayer!!.currentPosition
            mediaPlayer!!.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        backCallback?.remove()
        ownPlayer?.release()
        ownPlayer = null
    }

    override fun onResume() {
        super.onResume()
        initMediaPlayer()
    }

    /**
     * Shows or hides the photo view together with the delete button, so in video mode the delete
     * button is hidden.
     */
    fun setPhotoVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        binding.photoView.visibility = visibility //set photoview
        binding.deleteButton.visibility = visibility //set delete button
    }

    fun initMediaPlayer() {
        // Assigning a default here keeps the !! below from throwing if the shared instance is null
        // when this runs.
        if (CameraConfig.instance == null) CameraConfig.instance = CameraConfig()
        // In photo mode no player is made, so mediaPlayer stays null and onPause does nothing.
        if (CameraConfig.instance!!.captureMode == 50) {
            // Releases the player the previous call made, never the video view's own player.
            ownPlayer?.release()
            ownPlayer = MediaPlayer()
            mediaPlayer = ownPlayer
            mediaPlayer!!.setOnPreparedListener(PreviewPrepareListener(this,0))
            mediaPlayer!!.setOnErrorListener(PlayerErrorListener(0))
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
