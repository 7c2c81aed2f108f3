/*
 * Previews one media attachment: video plays in an ExoPlayer view, types 3, 15 and 17 go to an
 * audio player view, and other types go through the base class's photo and GIF setup. initResolver
 * fills the attachment id, uri and type from the intent extras. For media forwarded from another
 * app it instead checks the READ_EXTERNAL_STORAGE permission and passes the activity to
 * MessageResolver.handleShareIntent; the onComplete and onError overrides then either fill those
 * fields and rerun the view setup, or hide the progress bar. startMedia and pauseMedia create and
 * release the player, carrying its position, window index and play flag between them in fields.
 * Mode 2 turns the screen into a caption-and-send composer, while other modes show the stored
 * message's caption, sender and date.
 */
package com.dormeren.smartms.ui.activity

import app.res.DrawableLoader
import app.callbacks.BaseMediaPreviewActivity
import app.callbacks.MediaPreviewSendListener
import app.ui.listener.InputVisibleListener
import app.galnelia.DateFormats
import app.util.PermissionUtil
import app.util.StringUtils
import app.process.util.ProcessQueryHelper
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Util
import app.messages.AttachmentLoaderListener
import app.messages.MessageResolver
import app.core.adapter.DelegateHolder

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.util.Pair.create
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.template.security.SecureString
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView
import com.dormeren.smartms.ui.view.video.SmartMsExoPlayerView

import java.util.Date

/**
 * Acts as its own player listener (screen-on flag and end-of-media rewind), attachment loader
 * callback and soft-input listener, so all of these events land on this one instance.
 */
class MediaPreviewActivity : BaseMediaPreviewActivity(), Player.Listener, IAttachmentLoaderCallback, AttachmentLoaderListener, InputVisibleListener {

    var player: ExoPlayer? = null

    /**
     * Saved by pauseMedia just before the player is released, and replayed into the next player
     * that startMedia builds. The starting values 0, 0 and false mean first playback begins paused
     * at the start.
     */
    var playbackPosition: Long = 0
    var currentWindowIndex: Int = 0
    var playWhenReady = false
    /** Set once the user accepted the storage permission explanation dialog (its "allow" button). */
    var permissionAllowed = false
    /** Started to forward media shared from another app ("forward_from_external" extra). */
    var isForwardFromExternal = false
    /** The toolbar title worked out in initToolbar (the sender's name, or the "me" label). */
    var toolbarTitle: String? = null
    lateinit var videoPlayerView: SmartMsExoPlayerView
    lateinit var audioPlayerView: AudioPlayerView
    lateinit var audioPlayerContainer: LinearLayout
    lateinit var progressBar: ProgressBar

    public override fun getActivityType(): Int {
        return 19
    }

    /**
     * The screen stays on only while playing. Player.STATE_ENDED (4), Player.STATE_IDLE (1) or a
     * paused player clears the flag. With no player, for example after pauseMedia released it, the
     * method returns without touching the flags or seeking.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        player?.let {
            if (playbackState == 4 || playbackState == 1 || !playWhenReady) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } ?: return

        // At the end the player rewinds and pauses, so pressing play restarts the clip. For
        // example, a 30 s clip that ends goes to position 0 with playWhenReady false, and the
        // block above has already cleared the keep-on flag.
        if (playbackState == 4) {
            player?.seekTo(0L)
            player?.playWhenReady = false
        }
    }

    override fun stopPlayersAndDismiss() {
        val extras = intent.extras
        // When the launching intent carries requestCode 1820, the caller gets RESULT_CANCELED with
        // this intent before the base dismissal runs. The intent must carry extras here.
        if (1820 == extras!!.getInt("requestCode")) {
            setResult(Activity.RESULT_CANCELED, intent)
        }
        super.stopPlayersAndDismiss()
    }

    override fun initData() {
        audioPlayerContainer = findViewById(R.id.audio_player_container)!!
        audioPlayerView = findViewById(R.id.audio_player_view)!!
        // With no attachment yet, as while a forwarded share is still loading, the container keeps
        // its layout visibility; onComplete does not call this again.
        attachment ?: return
        // These are the same three types that registerObservers hands to the audio player view.
        audioPlayerContainer.visibility = when (attachmentType) {
            3,
            15,
            17,
            -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * Only the hidden event is acted on: it closes the content editor's attachment popup so the
     * popup does not stay open without a keyboard.
     */
    override fun onSoftInputHidden() {
        STWLoggerHelper.LOGGER.i(
            create(
                MediaPreviewActivity::class.java.simpleName,
                "onSoftInputVisible",
            ),
            "ATTACHMENT",
            "Keyboard is not visible",
        )

        contentEdit.hideAttachmentPopupWindow()
    }

    override fun setupMedia() {
        // Mode 2 prefills the editor with a caption passed in the intent. Other modes look up the
        // stored message that owns the attachment and show its body: in the video view for type 2,
        // otherwise in captionImage when that view exists.
        if (mode == 2) {
            val caption = intent.getStringExtra("extra_media_preview_caption")
            if (!StringUtils.isEmpty(caption)) {
                contentEdit.setContentText(caption)
            }
        } else {
            val message = STWMessagingManager.getInstance().getMessageByAttachmentId(this, attachmentId)
            message?.let {
                // The message is cast to MgmMessage to read its body, which is wrapped in a
                // SecureString before either caption view receives it.
                val _body = (it as MgmMessage).body
                val body = SecureString.createSecureString(_body)
                if (attachmentType == 2) {
                    videoPlayerView.setCaptionContentText(body)
                } else {
                    captionImage?.setCaptionContentText(body)
                }
            }
        }
        // The base setup runs last, after the caption text has been placed.
        super.setupMedia()
    }

    override fun initEvent() {
        super.initEvent()
        // Composer mode: keyboard events come back to onSoftInputHidden, the attachment and record
        // buttons are hidden, send is enabled for direct sending with a caption hint, and pressing
        // send goes to a MediaPreviewSendListener built on this activity.
        if (mode == 2) {
            messageContainer.setInputVisibleListener(this)
            contentEdit.setAttachmentButtonVisibility(View.GONE)
            contentEdit.sendDirect = true
            contentEdit.updateSendButtonIcons()
            contentEdit.sendButton.isEnabled = true
            contentEdit.setRecordButtonVisibility(false)
            contentEdit.editText.setHint(R.string.media_preview_add_caption)
            contentEdit.setOnSendListener(MediaPreviewSendListener(this))
        }
    }

    override fun initResolver() {
        super.initResolver()
        // With no extras the base has finished the screen; nothing more is read.
        intent.extras ?: return
        isForwardFromExternal =
            intent.extras!!.getBoolean("forward_from_external", false)
        // A forwarded share leaves attachment null until the loader reports back, which is why
        // initData and initMediaUri return early on a null attachment.
        if (isForwardFromExternal) {
            checkReadExternalStoragePermission()
        } else {
            // The attachment parcelable in the extras is copied into the id, uri and type fields.
            // If the extra is missing, a warning is logged and the screen finishes.
            attachment = intent.extras!!.getParcelable("extra_media_preview_attachment") as BaseAttachment?

            attachment?.let {
                attachmentId = it.attachmentId
                attachmentUri = it.attachmentUri
                attachmentType = it.attachmentType
            } ?: run {
                STWLoggerHelper.LOGGER.w(
                    create(
                        MediaPreviewActivity::class.java.simpleName,
                        "onCreate",
                    ),
                    "ATTACHMENT",
                    "attachment is null",
                )
                finish()
                return
            }

            // Only types 2, 3, 15, 1, 10 and 17 are handled. Any other type leaves through the
            // back dispatcher, so registered back callbacks run as they would for a normal back
            // press.
            if (attachment != null && attachment!!.attachmentType != 2
                && attachment!!.attachmentType != 3 && attachment!!.attachmentType != 15
                && attachment!!.attachmentType != 1 && attachment!!.attachmentType != 10
                && attachment!!.attachmentType != 17) {
                STWLoggerHelper.LOGGER.w(
                    create(
                        MediaPreviewActivity::class.java.simpleName,
                        "onCreate",
                    ),
                    "ATTACHMENT",
                    "attachment not supported by this activity!",
                )
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    override fun initView() {
        super.initView()
        progressBar = findViewById(R.id.player_progress_view)!!
        // The spinner covers loading of a forwarded share; onComplete (for types 2, 1 and 10) and
        // onError hide it again.
        if (isForwardFromExternal) {
            progressBar.visibility = View.VISIBLE
        }
    }

    override fun initToolbar() {
        toolbar = findViewById(R.id.toolbar_activity_media_preview)
        // get and set the title of the toolbar
        if (mode != 2) {
            // With no attachment id, the method returns here, before the title, subtitle and
            // action-bar setup below.
            if (attachmentId == null)
                return

            val baseMessage =
                STWMessagingManager.getInstance().getMessageByAttachmentId(this, attachmentId)
            baseMessage?.let {
                // For boxType 1 the title is the contact display name looked up from the sender
                // number; an empty sender leaves the title unset. For any other box type, the
                // title is the display name for the account's own phone number, if one is stored.
                if (baseMessage.boxType == 1) {
                    val sender = STWMessagingManager.getInstance().getMessageSender(this, baseMessage.id)
                    if (!StringUtils.isEmpty(sender)) {

                        val phoneByNumber = STWContactManager.getInstance().getPhoneByNumber(this, sender)
                        toolbarTitle = STWContactManager.getInstance().getDisplayName(this, phoneByNumber)
                    }
                } else {
                    val userPhone =
                        STWAccountSettings.getInstance().getUserPhone(this)

                    userPhone?.let {
                        toolbarTitle =
                            STWContactManager.getInstance().getDisplayName(this, it)
                    }
                }

                // serverDate is turned into a Long and used as epoch milliseconds for the Date
                // shown as the subtitle.
                val date = DateFormats.formatDate(this@MediaPreviewActivity, Date(it.serverDate.toLong()))
                toolbar.subtitle = date
            }
        }

        STWLoggerHelper.LOGGER.d(
            create(
                MediaPreviewActivity::class.java.simpleName,
                "initToolbar",
            ),
            "ATTACHMENT",
            "ToolBarTitle = $toolbarTitle",
        )
        // In mode 2 nothing above sets toolbarTitle, so the title is whatever the field already
        // held, null unless something else assigned it.
        toolbar.title = toolbarTitle

        setSupportActionBar(toolbar)
        // The back arrow is tinted with the theme's ic_tint_color attribute, with black as the
        // fallback colour. Tapping it goes through the same back dispatcher as the system back
        // key.
        val upArrow = DrawableLoader.getDrawable(this@MediaPreviewActivity, R.drawable.vc_arrow_back_24)
        upArrow.setColorFilter(
            ProcessQueryHelper.resolveThemeColor(
                this@MediaPreviewActivity,
                R.attr.ic_tint_color,
                R.color.black,
            ), PorterDuff.Mode.SRC_IN,
        )
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.show()
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    override fun initMediaUri() {
        videoPlayerView = findViewById(R.id.activity_media_preview_video_view)!!
        attachment ?: return
        // Only type 2 shows the video view. onComplete calls this again once a forwarded
        // attachment has loaded, so the visibility then follows the loaded type.
        videoPlayerView.visibility = if (attachmentType == 2) View.VISIBLE else View.GONE
        // The playback controller display mode is true when viewing (any mode but 2) and false in
        // the composer.
        videoPlayerView.setPlaybackControllerDisplayMode(mode != 2)
    }

    override fun registerObservers() {

        val currentAttachment = attachment

        // Audio types are bound to the audio player view together with their attachment id and a
        // false flag; every other type is only logged.
        if (currentAttachment != null && (currentAttachment.attachmentType == 3
                    || currentAttachment.attachmentType == 15
                    || currentAttachment.attachmentType == 17)
        ) {
            audioPlayerView.setAttachment(
                currentAttachment,
                currentAttachment.attachmentId,
                false,
            )
        } else {
            STWLoggerHelper.LOGGER.d(
                create(
                    MediaPreviewActivity::class.java.simpleName,
                    "initializePlayer",
                ),
                "ATTACHMENT",
                " attachment not a audio type ",
            )
        }
    }

    override fun onComplete(attachment: BaseAttachment?) {
        STWLoggerHelper.LOGGER.d(
            create(
                MediaPreviewActivity::class.java.simpleName,
                "onSetAttachment",
            ),
            "CONTACT",
            "onSetAttachment result == $attachment",
        )
        // Only types 2, 1 and 10 are accepted. A null or other-typed result is logged and ignored,
        // which leaves the progress bar showing. The accepted attachment replaces the fields
        // before the view setup below reads them.
        if (attachment != null && (attachment.attachmentType == 2 || attachment.attachmentType == 1 || attachment.attachmentType == 10)) {
            progressBar.visibility = View.GONE
            this.attachment = attachment
            attachmentId = attachment.attachmentId
            attachmentUri = attachment.attachmentUri
            attachmentType = attachment.attachmentType
            // The setup runs in order: video view visibility, caption visibility, photo, GIF,
            // display measuring, and finally playback. A loaded type-2 attachment therefore ends
            // with a visible video view and a prepared player.
            initMediaUri()
            updateCaptionVisibility()
            initPhoto()
            initGif()
            measureDisplay()
            startMedia()
        }

    }

    override fun onError(error: MessagingError?) {
        error as MessagingError
        STWLoggerHelper.LOGGER.w(
            create(
                MediaPreviewActivity::class.java.simpleName,
                "onAttachmentLoadingError",
            ),
            "CONTACT",
            " error loading attachment ",
        )
        progressBar.visibility = View.GONE
        // Only error code 27 shows the file-size toast and closes the screen. Any other code
        // leaves the screen open with the spinner hidden.
        if (error.code == 27) {
            STWLoggerHelper.LOGGER.w(
                create(
                    MediaPreviewActivity::class.java.simpleName,
                    "onAttachmentLoadingError",
                ),
                "MESSAGE",
                "File size limit reached",
            )
            Toast.makeText(this, R.string.message_file_size_limit_reached, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 800 is the request code used by checkReadExternalStoragePermission.
        if (requestCode == 800) {
            STWLoggerHelper.LOGGER.d(
                create(
                    MediaPreviewActivity::class.java.simpleName,
                    "onRequestPermissionsResult",
                ),
                "MESSAGE",
                "Request permission: READ_EXTERNAL_STORAGE_FOR_SHARE",
            )
            // When the permission is granted, the same share handling runs that
            // checkReadExternalStoragePermission starts when the permission is already held.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                STWLoggerHelper.LOGGER.d(
                    create(
                        MediaPreviewActivity::class.java.simpleName,
                        "onRequestPermissionsResult",
                    ),
                    "MESSAGE",
                    "Read external storage permission granted for share",
                )
                MessageResolver.handleShareIntent(this, this, this)
            } else if (permissions.isNotEmpty() && !shouldShowRequestPermissionRationale(permissions[0])) {
                STWLoggerHelper.LOGGER.d(
                    create(
                        MediaPreviewActivity::class.java.simpleName,
                        "onRequestPermissionsResult",
                    ),
                    "MESSAGE",
                    "Show read external storage permission Dialog",
                )
                // A denial where no rationale may be shown, for example "don't ask again", opens a
                // dialog pointing to settings. Its text is the "manage" variant on Android 11 (API
                // 30) and above.
                val permission =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        getString(R.string.settings_external_storage_permission_manage)
                    else getString(R.string.settings_external_storage_permission)
                // DelegateHolder's permission-dialog role: "allow" sets permissionAllowed, "deny"
                // finishes this screen.
                PermissionUtil.showRequestPermissionDialog(
                    this, arrayOf(
                        permission,
                    ), 0, DelegateHolder(this, 0)
                )
            } else {
                // A denial where a rationale could still be shown, or an empty result, closes the
                // screen.
                finish()
            }
        }
    }


    override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.v(
            create(
                MediaPreviewActivity::class.java.simpleName,
                "onResume",
            ),
            "ATTACHMENT",
            " mPermissionCallBackAllowed  $isReady",
        )
        // isReady and permissionAllowed are consumed once, so returning from elsewhere re-checks the
        // permission a single time rather than on every resume.
        if (isReady || permissionAllowed) {
            isReady = false
            permissionAllowed = false
            checkReadExternalStoragePermission()
        }
    }


    override fun startMedia() {

        // Nothing happens for non-video types. For video, an existing player is reused, but the
        // media source is set and prepared again on every call.
        if (attachment != null && attachmentType == 2) {

            if (player == null) {
                player = ExoPlayer.Builder(this).build()
                    .also { exoPlayer ->
                        videoPlayerView.setPlayer(exoPlayer)
                        exoPlayer.playWhenReady = playWhenReady
                        // A freshly built player resumes from the values pauseMedia saved, so a
                        // video paused at 12 s while playing comes back playing at 12 s.
                        exoPlayer.seekTo(currentWindowIndex, playbackPosition)
                        exoPlayer.addListener(this)
                        // The toolbar mirrors the controller's visibility, so the two show and
                        // hide together.
                        videoPlayerView.setControllerVisibilityListener { toolbar.visibility = videoPlayerView.controller.visibility }
                    }
            }
            val uri = attachmentUri
            STWLoggerHelper.LOGGER.d(
                create(
                    MediaPreviewActivity::class.java.simpleName,
                    "initializePlayer",
                ), "ATTACHMENT", "uri : $uri"
            )

            // The user agent goes into the HTTP data source, which DefaultDataSource uses for
            // network uris; local file and content uris are read without it.
            val userAgent = Util.getUserAgent(this, "com.example.mediaviewer")
            // Passing -1 to the load-error policy selects its default minimum retry count.
            val dataSourceFactory = DefaultDataSource.Factory(this, DefaultHttpDataSource.Factory().setUserAgent(userAgent))
            // A progressive source with the default extractors; the default DRM provider builds a
            // DRM manager only when the item carries a DRM configuration (API 18+), else none. The
            // continue-loading interval is 1048576 bytes (1 MiB).
            val downloaderFactory = ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory())
                .setDrmSessionManagerProvider(DefaultDrmSessionManagerProvider())
                .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(-1))
                .setContinueLoadingCheckIntervalBytes(1048576)
                .createMediaSource(MediaItem.fromUri(uri))
            player?.let {
                // The source is set without resetting, so the position restored above is kept.
                it.setMediaSource(downloaderFactory, false)
                it.prepare()
            }

        } else {
            STWLoggerHelper.LOGGER.d(
                create(
                    MediaPreviewActivity::class.java.simpleName,
                    "initializePlayer",
                ),
                "ATTACHMENT",
                " attachment not a video type ",
            )
        }
    }

    override fun pauseMedia() {
        if (attachment != null && attachmentType == 2) {
            player?.let {
                // The position, window index and play flag are captured before release because the
                // released player can no longer report them.
                playbackPosition = it.currentPosition
                currentWindowIndex = it.currentWindowIndex
                playWhenReady = it.playWhenReady
                it.release()
                // Clearing the reference makes the next startMedia build a new player, and makes
                // onPlayerStateChanged ignore any late events.
                player = null
            }
        }
    }

    /**
     * Both branches end in MessageResolver.handleShareIntent: directly when the permission is
     * held, otherwise after a request whose result is handled under code 800 in
     * onRequestPermissionsResult.
     */
    fun checkReadExternalStoragePermission() {
        if (!PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            STWLoggerHelper.LOGGER.i(
                create(
                    MediaPreviewActivity::class.java.simpleName,
                    "handleCheckReadExternalStoragePermission",
                ),
                "ATTACHMENT",
                "Read external storage permission not granted",
            )
            STWLoggerHelper.LOGGER.d(
                create(
                    MediaPreviewActivity::class.java.simpleName,
                    "handleCheckReadExternalStoragePermission",
                ),
                "ATTACHMENT",
                "Request read external storage for marshmallow device",
            )
            PermissionUtil.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                800,
            )
        } else {
            MessageResolver.handleShareIntent(this, this, this)
        }
    }

    /**
     * These player callbacks are deliberately left empty; only onPlayerStateChanged reacts to the
     * player.
     */
    override fun onEvents(player: Player, events: Player.Events) {}
    override fun onTracksChanged(tracks: Tracks) {}
    override fun onLoadingChanged(isLoading: Boolean) {}
    override fun onRepeatModeChanged(repeatMode: Int) {}
}
