/*
 * Full-screen preview for a media attachment passed by URI in the intent extras. The extras'
 * media_type sets attachmentType: video plays in an ExoPlayer and audio goes to an audio player
 * view. initResolver reads the URI and type and finishes the screen on a missing URI or an
 * unsupported type. initData and initMediaUri then show the bottom controls only for audio and the
 * video view only for video. startMedia builds the player lazily, and pauseMedia saves the
 * position, window and play flag before releasing it, so the next startMedia resumes at the same
 * point. The player callbacks keep the screen on only while video is buffering or playing, and
 * rewind it to the start, paused, when it ends.
 */
package com.dormeren.smartms.ui.activity;

import com.dormeren.smartms.R;

import app.callbacks.BaseMediaPreviewActivity;


import app.callbacks.NavigationClickListener;


import app.process.util.ProcessQueryHelper;

import app.res.DrawableLoader;









import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem;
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
import java.util.UUID;

public class MBMediaPreviewActivity
        extends BaseMediaPreviewActivity
        implements Player.Listener {

    /**
     * Bottom controls bar, made visible in initData only for attachment types 3 (audio) and 15.
     */
    public LinearLayout controlsContainer;
    public ExoPlayer player;
    public SmartMsExoPlayerView videoPlayerView;
    public AudioPlayerView audioPlayerView;

    /**
     * Playback state kept across a release. pauseMedia copies the position, window index and
     * play-when-ready flag here, and startMedia seeds a new player with them. A pause at 42 s
     * therefore resumes at 42 s.
     */
    public boolean playWhenReady = false;
    public int currentWindowIndex;
    public long playbackPosition;
    /**
     * Last state reported by onPlaybackStateChanged. It starts at 1 (Player.STATE_IDLE), so the
     * keep-screen-on check stays off until the player reports buffering or ready.
     */
    public int playbackState = 1;

    @Override
    public final int getActivityType() {
        return 71;
    }

    @Override
    public final void initData() {
        controlsContainer = findViewById(R.id.bottom_controls_container);
        audioPlayerView = findViewById(R.id.audio_player_view);

        // Audio types 3 and 15 use the bottom controls; every other type hides them.
        controlsContainer.setVisibility(attachmentType == 3
                || attachmentType == 15
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void initResolver() {
        super.initResolver();
        // With no extras the base has finished the screen; nothing more is read.
        if (getIntent().getExtras() == null) return;
        attachmentUri = getIntent().getExtras().getParcelable("extra_media_preview_attachment_uri");
        // A missing URI ends the screen here, before any type is read.
        if (attachmentUri ==null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MBMediaPreviewActivity","onCreate"), "ATTACHMENT","attachment or uri is null");
            finish();
            return;
        }
        // No id is read from the extras, so each launch gets a random one; registerObservers
        // passes it to the audio view.
        attachmentId = UUID.randomUUID().toString();

        // media_type maps image to 1, video to 2 and audio to 3. Any other value leaves
        // attachmentType unchanged, and the check below then decides whether the screen stays.
        String mediaType = getIntent().getExtras().getString("media_type");
        if(FileDataItem.FileMediaType.TYPE_IMAGE.getType().equals(mediaType))
            attachmentType = 1;
        else if(FileDataItem.FileMediaType.TYPE_VIDEO.getType().equals(mediaType))
            attachmentType = 2;
        else if(FileDataItem.FileMediaType.TYPE_AUDIO.getType().equals(mediaType))
            attachmentType = 3;

        title = getIntent().getExtras().getString("extra_media_preview_title");
        // Only types 1, 2, 3, 10 and 15 are accepted; anything else finishes the screen, and
        // nothing further runs in this method.
        if(attachmentType != 2
                && attachmentType != 3
                && attachmentType != 15
                && attachmentType != 1
                && attachmentType != 10) {
            STWLoggerHelper.LOGGER.w(Pair.create("MBMediaPreviewActivity","onCreate"), "ATTACHMENT","attachment not supported by this activity!");
            finish();
        }
    }

    @Override
    public final void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        STWLoggerHelper.LOGGER.d(Pair.create("MBMediaPreviewActivity", "initToolbar"), "ATTACHMENT", "ToolBarTitle = " + title);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        Drawable drawable = DrawableLoader.load(this, R.drawable.stw_ic_arrow_back_white_24dp);
        // SRC_IN replaces the icon's own colour with the resolved colour while keeping the icon's
        // alpha shape.
        drawable.setColorFilter(ProcessQueryHelper.resolveThemeColor(this, R.attr.colorError, R.color.red), PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 6));
    }


    @Override
    public final void initMediaUri() {
        videoPlayerView = findViewById(R.id.exo_player_view);

        videoPlayerView.setVisibility(attachmentType == 2 ? View.VISIBLE : View.GONE);
        videoPlayerView.setPlaybackControllerDisplayMode(mode != 2);
    }

    @Override
    public final void startMedia() {
        // Only video builds a player; every other type only logs.
        if (attachmentType == 2) {
            // The player is built once and reused until pauseMedia releases it and nulls it. The
            // saved position and play flag are applied only when a new player is made.
            if (player == null) {
                player = new ExoPlayer.Builder(this).build();
                videoPlayerView.setPlayer(player);

                player.setPlayWhenReady(playWhenReady);
                player.seekTo(currentWindowIndex, playbackPosition);
                player.addListener(this);

                // The toolbar follows the player controls' visibility.
                videoPlayerView.setControllerVisibilityListener(
                        () -> toolbar.setVisibility(videoPlayerView.getController().getVisibility()));
            }
            Uri uri = attachmentUri;
            STWLoggerHelper.LOGGER.d(Pair.create("MBMediaPreviewActivity", "initializePlayer"), "ATTACHMENT", "uri : " + uri);
            // HTTP loads carry a user agent built from this context and the fixed name;
            // DefaultDataSource reads local file and content URIs itself.
            String userAgent = Util.getUserAgent(this, "com.teamontherun");
            DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this,
                    new DefaultHttpDataSource.Factory().setUserAgent(userAgent));
            // A progressive source with the default extractors; the default DRM provider builds a
            // DRM manager only when the item carries a DRM configuration (API 18+), else none.
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                    .setDrmSessionManagerProvider(new DefaultDrmSessionManagerProvider())
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(-1))
                    .setContinueLoadingCheckIntervalBytes(1048576)
                    .createMediaSource(MediaItem.fromUri(uri));
            // resetPosition false keeps the seekTo done above, so a resumed video starts at
            // playbackPosition instead of zero. The -1 passed to the load policy keeps its default
            // retry behaviour, and loading is rechecked every 1048576 bytes (1 MiB).
            player.setMediaSource(mediaSource, false);
            player.prepare();
        } else
            STWLoggerHelper.LOGGER.d(Pair.create("MBMediaPreviewActivity", "initializePlayer"), "ATTACHMENT", " attachment not a video type ");
    }

    @Override
    public final void registerObservers() {
        // Audio reaches the audio view when either the stored attachment or the URI is present.
        // Types 3 and 15 return after that hand-off; every other path falls through to the log.
        if (attachment != null || attachmentUri != null) {
            if(attachmentType == 3
                    || attachmentType == 15) {
                audioPlayerView.setAttachment(attachment, attachmentId, attachmentUri, false);
                return;
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("MBMediaPreviewActivity", "initializePlayer"), "ATTACHMENT", " attachment not a audio type ");
    }

    @Override
    public final void pauseMedia() {
        if (attachmentType == 2) {
            if (player != null) {
                // The state is saved before release so the next startMedia can restore it. Nulling
                // player makes startMedia build a fresh player.
                playbackPosition = player.getCurrentPosition();
                currentWindowIndex = player.getCurrentWindowIndex();
                playWhenReady = player.getPlayWhenReady();
                player.release();
                player = null;
            }
        }
    }

    @Override
    public final void onEvents(Player eventPlayer, Player.Events events) {
        //do nothing
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
        //do nothing
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        //do nothing
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Callbacks that arrive after pauseMedia has released the player are ignored.
        if(player == null)
            return;
        this.playbackState = playbackState;
        // The screen stays on only while the player is buffering or ready (states 2 and 3) with
        // play-when-ready set; idle (1) and ended (4) clear the flag. For example, state 3 with
        // playWhenReady true adds the flag, and a later pause clears it through
        // onPlayWhenReadyChanged.
        if (playbackState != 4 && playbackState != 1 && playWhenReady)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // At the end (state 4) the video rewinds to 0 and pauses, so pressing play restarts it.
        // setPlayWhenReady(false) fires onPlayWhenReadyChanged, and because the stored state is
        // still 4, that callback clears the keep-screen-on flag.
        if (playbackState == 4) {
            player.seekTo(0L);
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if(player == null)
            return;
        // Applies the same rule as onPlaybackStateChanged, here driven by the new play flag
        // against the last stored state.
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
}
