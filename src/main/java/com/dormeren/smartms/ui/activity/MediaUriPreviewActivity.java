/*
 * Preview for a media file given by URI, either tied to one of the app's messages or shared in
 * from outside, with a caption editor and forwarding to contacts or conversations. The MIME type
 * resolved from the URI sets attachmentType and decides which player runs: video in an ExoPlayer,
 * which pauseMedia releases after saving its position, and audio in an audio player view. In mode
 * 2 the caption comes from the intent and the editor's send controls are wired up; otherwise the
 * toolbar and caption are taken from the message that owns attachmentId. With
 * forward_from_external the screen opens a document picker instead of reading a URI. Picked
 * contacts or conversations receive the URI and caption through ConversationUseCase, and a
 * touch-blocking progress bar is shown while sending to conversations.
 */
package com.dormeren.smartms.ui.activity;

import com.dormeren.smartms.R;

import app.callback.SwitchCallbackAdapter;


import app.callbacks.NavigationClickListener;

import app.util.CommonUtil;
import app.util.DateUtils2;
import app.util.FileUtil;
import app.util.StringUtils;

import app.callbacks.BaseMediaPreviewActivity;
import app.callbacks.MediaPreviewSendListener2;
import app.callbacks.MediaUriInitTask;
import app.callbacks.MediaUriResultHandler;


import app.process.util.ProcessQueryHelper;

import app.ui.listener.InputVisibleListener;

import app.res.DrawableLoader;





import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import app.common.ProgressParamsHolder;




import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.template.security.SecureString;
import com.dormeren.smartms.messaging.usecase.ConversationUseCase;
import com.dormeren.smartms.messaging.util.AttachmentUtilKt;
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView;
import com.dormeren.smartms.ui.view.video.SmartMsExoPlayerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import java.util.Date;
import java.util.List;

public class MediaUriPreviewActivity
        extends BaseMediaPreviewActivity
        implements InputVisibleListener, Player.Listener {

    public static final int DEFAULT_VALUE = 0;

    public ExoPlayer player;
    public SmartMsExoPlayerView videoPlayerView;
    public AudioPlayerView audioPlayerView;

    /**
     * Playback state kept across a release. pauseMedia copies the position, window index and
     * play-when-ready flag here, and startMedia seeds the next player with them.
     */
    public boolean playWhenReady = false;
    public int currentWindowIndex;
    public long playbackPosition;
    /**
     * Last state reported by onPlaybackStateChanged. It starts at 1 (Player.STATE_IDLE), so the
     * screen is not kept on before the first report.
     */
    public int playbackState = 1;

    public LinearLayout progressContainer;
    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * Set by setAttachmentData from attachmentUri. While it is null, both the video test in
     * startMedia and the audio test in registerObservers pass.
     */
    public String mimeType;

    @Override
    public final void stopPlayersAndDismiss() {
        // When launched with requestCode extra 12, the screen reports RESULT_CANCELED, handing
        // back its own launching intent, before the base closes it.
        if(12 == getIntent().getExtras().getInt("requestCode"))
            setResult(RESULT_CANCELED, getIntent());

        super.stopPlayersAndDismiss();
    }

    @Override
    public final void initData() {
        LinearLayout controlsContainer = findViewById(R.id.bottom_controls_container);
        audioPlayerView = findViewById(R.id.audio_player_view);

        // Without a URI the controls bar keeps its layout visibility; with one, only audio types 3
        // and 15 show it.
        if (attachmentUri == null)
            return;

        controlsContainer.setVisibility(attachmentType == 3
                || attachmentType == 15
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onSoftInputHidden() {
        STWLoggerHelper.LOGGER.i(
                Pair.create("MediaUriPreviewActivity", "onSoftInputVisible"),
                "ATTACHMENT",
                "Keyboard is not visible"
        );
        // Hiding the keyboard also closes the caption editor's attachment popup.
        contentEdit.hideAttachmentPopupWindow();
    }

    @Override
    public final void setupMedia() {
        // In mode 2 a non-empty caption extra pre-fills the editor. Otherwise the caption is the
        // body of the message that owns attachmentId, shown on the video view for video or on
        // captionImage when it exists. The base setupMedia runs last, with the caption already in
        // place.
        if (mode == 2) {
            String text = getIntent().getStringExtra("extra_media_preview_caption");
            if (!StringUtils.isEmpty(text))
                contentEdit.setContentText(text);
        } else {
            BaseMessage mBaseMessage = STWMessagingManager.getInstance().getMessageByAttachmentId(this, attachmentId);
            if (mBaseMessage != null) {
                // The message is cast to MgmMessage to read its body, so a message of another
                // class throws ClassCastException here.
                String messageCaption = SecureString.createSecureString(((MgmMessage) mBaseMessage).getBody());
                if (attachmentType == 2)
                    videoPlayerView.setCaptionContentText(messageCaption);
                else if (captionImage != null)
                    captionImage.setCaptionContentText(messageCaption);
            }
        }
        super.setupMedia();
    }

    /**
     * Called by the player view whenever its playback controls show or hide: the toolbar follows
     * them, as on the other media preview screen.
     */
    public void onControlsVisibilityChanged() {
        toolbar.setVisibility(videoPlayerView.getController().getVisibility());
    }

    public final void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // Outside mode 2 the title and subtitle come from the message that owns attachmentId.
        // Without an id the method returns before any toolbar setup, so no action bar or back
        // arrow is installed.
        if (mode != 2) {
            if (attachmentId == null)
                return;
            BaseMessage mBaseMessage = STWMessagingManager.getInstance().getMessageByAttachmentId(this, attachmentId);
            if (mBaseMessage != null) {
                // Box type 1 takes the sender's contact name; any other box type takes the name
                // for the user's own phone. If a lookup yields nothing, the existing title stays.
                if (mBaseMessage.getBoxType() == 1) {
                    String senderPhoneStr = STWMessagingManager.getInstance().getMessageSender(this, mBaseMessage.getId());
                    if (!StringUtils.isEmpty(senderPhoneStr)) {
                        PhoneItem mPhoneItem = STWContactManager.getInstance().getPhoneByNumber(this, senderPhoneStr);
                        title = STWContactManager.getInstance().getDisplayName(this, mPhoneItem);
                    }
                } else {
                    PhoneItem mPhoneItem = STWAccountSettings.getInstance().getUserPhone(this);
                    if (mPhoneItem != null)
                        title = STWContactManager.getInstance().getDisplayName(this, mPhoneItem);
                }
                // serverDate is parsed as epoch milliseconds, so a non-numeric value makes
                // Long.parseLong throw.
                String serverDate = mBaseMessage.getServerDate();
                String relativeDate = DateUtils2.formatRelativeDate(this, new Date(Long.parseLong(serverDate)));
                toolbar.setSubtitle(relativeDate);
            }
        }

        STWLoggerHelper.LOGGER.d(Pair.create("MediaUriPreviewActivity", "initToolbar"), "ATTACHMENT", "ToolBarTitle = " + title);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        Drawable drawable = DrawableLoader.load(this, R.drawable.stw_ic_arrow_back_white_24dp);
        // SRC_IN replaces the icon's own colour with the resolved colour while keeping its alpha
        // shape.
        drawable.setColorFilter(ProcessQueryHelper.resolveThemeColor(this, R.attr.colorError, R.color.red), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 8));
    }

    @Override
    public final void initMediaUri() {
        videoPlayerView = findViewById(R.id.exo_player_view);
        if (attachmentUri == null)
            return;

        videoPlayerView.setVisibility(attachmentType == 2 ? View.VISIBLE : View.GONE);
        videoPlayerView.setPlaybackControllerDisplayMode(mode != 2);
    }

    @Override
    public final void startMedia() {
        // A null mimeType counts as video here. pauseMedia uses the same test, so the player built
        // here is the one that gets saved and released.
        if (attachmentUri != null && (mimeType == null || mimeType.startsWith("video/"))) {
            // The player is built once and kept until pauseMedia nulls it; only a new player
            // receives the saved position and play flag.
            if (player == null) {
                player = new ExoPlayer.Builder(this).build();
                videoPlayerView.setPlayer(player);

                player.setPlayWhenReady(playWhenReady);
                player.seekTo(currentWindowIndex, playbackPosition);
                player.addListener(this);

                videoPlayerView.setControllerVisibilityListener(new ProgressParamsHolder(this));
            }
            STWLoggerHelper.LOGGER.d(Pair.create("MediaUriPreviewActivity", "initializePlayer"), "ATTACHMENT", "uri : " + attachmentUri);
            String userAgent = Util.getUserAgent(this, "com.teamontherun");
            // DefaultDataSource reads file and content URIs directly and sends http(s) through the
            // given factory with this user agent. The -1 passed to the load policy keeps its
            // default retry behaviour, and loading is rechecked every 1048576 bytes (1 MiB).
            DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this,
                    new DefaultHttpDataSource.Factory().setUserAgent(userAgent));
            // A progressive source with the default extractors; the default DRM provider builds a
            // DRM manager only when the item carries a DRM configuration (API 18+), else none.
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                    .setDrmSessionManagerProvider(new DefaultDrmSessionManagerProvider())
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(-1))
                    .setContinueLoadingCheckIntervalBytes(1048576)
                    .createMediaSource(MediaItem.fromUri(attachmentUri));
            // resetPosition false keeps the position restored by seekTo above.
            player.setMediaSource(mediaSource, false);
            player.prepare();
        } else
            STWLoggerHelper.LOGGER.d(Pair.create("MediaUriPreviewActivity", "initializePlayer"), "ATTACHMENT", " attachment not a video type ");
    }

    @Override
    public final void registerObservers() {
        // Audio needs an attachment id: the stored attachment is looked up by that id and passed
        // along with the URI. A URI with no id returns without setting anything on the audio view
        // and without logging.
        if (attachmentUri != null && (mimeType == null || mimeType.startsWith("audio/"))) {
            if (attachmentId != null) {
                BaseAttachment attachment = STWAttachmentManager.getInstance().getAttachmentById(this, attachmentId);
                audioPlayerView.setAttachment(attachment, attachmentId, attachmentUri, false);
            }
            return;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("MediaUriPreviewActivity", "initializePlayer"), "ATTACHMENT", " attachment not a audio type ");
    }

    @Override
    public final void pauseMedia() {
        if (attachmentUri != null && (mimeType == null || mimeType.startsWith("video/"))) {
            if (player != null) {
                // The state is saved before release so the next startMedia restores it. Nulling
                // player forces a rebuild.
                playbackPosition = player.getCurrentPosition();
                currentWindowIndex = player.getCurrentWindowIndex();
                playWhenReady = player.getPlayWhenReady();
                player.release();
                player = null;
            }
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Callbacks that arrive after the player has been released are ignored.
        if (player == null)
            return;
        this.playbackState = playbackState;
        // The screen stays on only while the player is buffering or ready (states 2 and 3) with
        // play-when-ready set; idle (1) and ended (4) clear the flag.
        if (playbackState != 4 && playbackState != 1 && playWhenReady)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // At the end (state 4) the video rewinds to 0 and pauses. The resulting
        // onPlayWhenReadyChanged sees the stored state 4 and clears the keep-screen-on flag.
        if (playbackState == 4) {
            player.seekTo(0L);
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if (player == null)
            return;
        // Applies the same rule as onPlaybackStateChanged, driven by the new play flag against the
        // last stored state.
        this.playWhenReady = playWhenReady;
        if (playbackState != 4 && playbackState != 1 && playWhenReady)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (playbackState == 4) {
            player.seekTo(0L);
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public final void initEvent() {
        super.initEvent();
        // In mode 2 this screen receives keyboard visibility through onSoftInputHidden, hides the
        // editor's attachment button and sends directly through MediaPreviewSendListener2.
        if(mode == 2) {
            messageContainer.setInputVisibleListener(this);
            contentEdit.setAttachmentButtonVisibility(View.GONE);
            contentEdit.setSendDirectMode();
            contentEdit.setOnSendListener(new MediaPreviewSendListener2(this));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results count only when they are OK and carry extras. The back-to-main flag defaults to
        // false when it is absent.
        if (data != null && data.getExtras() != null && resultCode == RESULT_OK) {
            Boolean needBackToMainActivity = data.getBooleanExtra("need_back_to_main_activity",
                    false);
            STWLoggerHelper.LOGGER.d(Pair.create("MediaUriPreviewActivity", "goToMainActivity"), "MESSAGE", "needToBackToMainActivity = " + needBackToMainActivity);
            List contacts;

            switch (requestCode) {
                // Contacts picked (request 1822): a conversation with them is created or opened,
                // carrying the caption, the URI and its mimeType, and then the screen leaves. An
                // empty list or a missing URI leaves the screen open.
                case 1822:

                    contacts = data.getExtras().getParcelableArrayList("selected_contacts");
                    if (contacts != null && !contacts.isEmpty() && attachmentUri != null) {
                        ConversationUseCase.createOrOpenConversationNotSuspend(
                                this,
                                contacts,
                                contentEdit.getContentText(),
                                null,
                                attachmentUri,
                                mimeType,
                                null
                        );
                        returnToMainActivity(needBackToMainActivity);
                    }
                    break;
                // Conversations picked (request 16): the progress display starts at 0 of N and
                // blocks touches, then the ids, caption and URI go to sendToConversations.
                // MediaUriResultHandler receives the id list, a count of 0 and the back flag. For
                // example, three ids show "0 / 3".
                case 16:

                    List<Integer> selectedRoomsTGUIds = data.getExtras()
                            .getIntegerArrayList("selected_conversations");

                    if (selectedRoomsTGUIds != null && !selectedRoomsTGUIds.isEmpty() && attachmentUri != null) {
                        int selectedRoomsSize = selectedRoomsTGUIds.size();
                        showForwardProgress(true, 0, selectedRoomsSize);

                        ConversationUseCase.INSTANCE.sendToConversations(
                                this,
                                selectedRoomsTGUIds,
                                contentEdit.getContentText(),
                                null,
                                attachmentUri,
                                null,
                                mimeType,
                                true,
                                new MediaUriResultHandler(this, selectedRoomsTGUIds, 0, needBackToMainActivity)
                        );
                    }
            }

        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        STWLoggerHelper.LOGGER.d(Pair.create("MediaUriPreviewActivity", "onResume"), "ATTACHMENT", " mPermissionCallBackAllowed  " + isReady);

        // Open the document picker once when the flag is set
        if (isReady) {
            // The flag is cleared before the picker opens, so a later resume does not open it
            // again.
            isReady = false;
            openDocumentPicker();
        }
    }

    @Override
    public final void initResolver() {
        super.initResolver();
        // With no extras the base has finished the screen; nothing more is read.
        if (getIntent().getExtras() == null) return;

        // With forward_from_external the screen starts with the document picker, and the URI, id
        // and MIME type are not read on that path.
        isTotrTransfer = getIntent().getExtras().getBoolean("forward_from_external", false);

        if(isTotrTransfer) {
            openDocumentPicker();
            return;
        }

        // The id extra is optional. Without it, outside mode 2, initToolbar returns early and the
        // audio view receives nothing.
        attachmentUri = getIntent().getExtras().getParcelable("extra_media_preview_attachment_uri");
        if(getIntent().getExtras().containsKey("extra_media_preview_attachment_id"))
            attachmentId = getIntent().getExtras().getString("extra_media_preview_attachment_id");
        // setAttachmentData finishes the screen if the URI or its MIME type is missing or
        // unsupported.
        setAttachmentData();
    }

    public final void returnToMainActivity(Boolean needToBackToMainActivity) {
        STWLoggerHelper.LOGGER.i(Pair.create("MediaUriPreviewActivity", "goToMainActivity"), "MESSAGE", "mNeedBackToMainActivity = " + needToBackToMainActivity);
        // The screen always finishes; with the flag set, the main screen is brought up first.
        if(needToBackToMainActivity)
            CommonUtil.backToMainActivity(this);
        finish();
    }

    public final void openDocumentPicker() {
        String category;

        String mimeType = FileUtil.getMimeType(this, getIntent().getData());
        if (mimeType != null) {
            if (mimeType.startsWith("image/"))
                category = "IMAGE";
            else if (mimeType.startsWith("video/"))
                category = "VIDEO";
            else
                category = "AUDIO";
        } else {
            category = "FILE";
        }

        AttachmentUtilKt.INSTANCE.openDocument(this, category, attachmentPickerLauncher, new MediaUriInitTask(this, 0));
    }

    /**
     * Registered in a field initializer, during construction, which meets
     * registerForActivityResult's need to register before the activity starts. The contract
     * requests one runtime permission and returns whether it was granted; the adapter receives
     * that result.
     */
    public final ActivityResultLauncher attachmentPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            (ActivityResultCallback) new SwitchCallbackAdapter(this, 16)
    );

    public final void setAttachmentData() {
        if (attachmentUri == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MediaUriPreviewActivity","setAttachmentData"), "ATTACHMENT","attachment is null");
            finish();
            return;
        }

        mimeType = FileUtil.getMimeType(this, attachmentUri);

        if (mimeType == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MediaUriPreviewActivity", "onCreate"), "ATTACHMENT","attachment mimeType is null");
            finish();
            return;
        }

        // image/gif is tested before image/ so a GIF gets type 10 rather than 1. For example,
        // image/png gives 1, video/mp4 gives 2, audio/mpeg gives 3, and application/pdf finishes
        // the screen.
        if (mimeType.startsWith("image/gif"))
            attachmentType = 10;
        else if (mimeType.startsWith("video/"))
            attachmentType = 2;
        else if (mimeType.startsWith("audio/"))
            attachmentType = 3;
        else if (mimeType.startsWith("image/"))
            attachmentType = 1;
        else {
            STWLoggerHelper.LOGGER.w(Pair.create("MediaUriPreviewActivity", "onCreate"), "ATTACHMENT","attachment not supported by this activity!");
            finish();
        }
    }

    public final void showForwardProgress(Boolean startForward, int progress, int total) {
        // The message is the string resource followed by the counts; for example, progress 2 with
        // total 5 appends "2 / 5".
        String progressMsg = getString(R.string.sent_by_fowarded) + progress + " / " + total;

        // The views are looked up on every call, so this works without any earlier binding.
        progressBar = findViewById(R.id.progress_bar_horizontal);
        progressText = findViewById(R.id.progress_text);
        progressContainer = findViewById(R.id.forward_progress_container);

        if (startForward) {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
            progressText.setText(progressMsg);
            // FLAG_NOT_TOUCHABLE makes the window ignore all touches while forwarding runs.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            // Hiding the progress also lifts the touch block and finishes the screen, so a call
            // with false ends the forward flow.
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            finish();
        }
    }

    @Override
    public final int getActivityType() {
        return 19;
    }
}
