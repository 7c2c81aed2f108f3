/*
 * Hosts an ExoPlayer on screen. The constructor inflates a layout, reads styled attributes,
 * inserts a SurfaceView or TextureView into the aspect-ratio content frame, and finds or creates
 * the playback control view. setPlayer moves the video output and a shared PlayerViewListener from
 * the old player to the new one and, when the controller is in use, hands the controller the
 * player. Touch, trackball and key events go through maybeShowController, which uses the player's
 * state to choose between a timed and an indefinite controller display. updateArtwork hides
 * artwork while a video track is selected and otherwise shows a metadata picture or the default
 * bitmap.
 */
package com.dormeren.smartms.ui.view.video;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;

import app.config3.AttrIds;
import app.player.ControlVisibilityListener;
import app.player.PlayerViewListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.util.Assertions;

/**
 * Optional parts of the inflated layout (content frame, shutter, artwork, subtitles, controller)
 * stay null when the layout lacks them, and useArtwork and useController can only be true when
 * their view exists.
 */
public class SmartMsExoPlayerView extends FrameLayout {

    public final ImageView artworkView;
    public final AspectRatioFrameLayout contentFrame;
    public final View shutterView;
    public final View surfaceView;
    public final SubtitleView subtitleView;
    public final SmartMsPlaybackControlView controller;
    public final PlayerViewListener componentListener;
    public final FrameLayout overlayFrameLayout;
    /**
     * Bitmap shown by updateArtwork when no metadata picture is found; decoded from the artwork
     * resource attribute or replaced through setDefaultArtwork.
     */
    public Bitmap defaultArtwork;
    /**
     * Attached player or null; setPlayer detaches the listener and video output from it before
     * replacing it.
     */
    public ExoPlayer player;
    /**
     * Timeout used when the controller is shown for a limited time; forced to 0 when no controller
     * was found.
     */
    public int controllerShowTimeoutMs;
    public boolean controllerAutoShow;
    public boolean controllerHideOnTouch;
    public boolean useArtwork;
    /**
     * Kept false whenever controller is null, which lets code that checks this flag dereference
     * controller directly.
     */
    public boolean useController;

    public SmartMsExoPlayerView(Context context) {
        this(context, null);
    }

    public SmartMsExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartMsExoPlayerView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor preview no player parts are built: every final view field is set to
        // null and only a logo on the edit-mode background is added.
        if (isInEditMode()) {
            contentFrame = null;
            shutterView = null;
            surfaceView = null;
            artworkView = null;
            subtitleView = null;
            controller = null;
            componentListener = null;
            overlayFrameLayout = null;
            ImageView logo = new ImageView(context);
            logo.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.exo_edit_mode_logo));

            logo.setBackgroundColor(
                    ContextCompat.getColor(
                    context, R.color.exo_edit_mode_background_color));
            addView(logo);
            return;
        }

        // Defaults for when attrs is null or an attribute is absent; for surfaceType, 2 gives a
        // TextureView, 0 gives no surface, and any other value gives a SurfaceView.
        boolean controllerAutoShow = true;
        boolean controllerHideOnTouch = true;
        int controllerShowTimeoutMs = 5000;
        int artworkId = 0;
        boolean useArtwork = true;
        boolean useController = true;
        int surfaceType = 1;
        int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
        if (attrs != null) {
            // Values are read by index from the AttrIds.AVATAR_ATTRS array, so each index must
            // match that array's order; recycle in finally releases the TypedArray even if a read
            // throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    AttrIds.AVATAR_ATTRS, 0, 0);
            try {
                useArtwork = a.getBoolean(
                        28,
                        useArtwork);
                artworkId = a.getResourceId(
                        6,
                        artworkId);
                useController = a.getBoolean(
                        29,
                        useController);
                surfaceType = a.getInt(
                        24,
                        surfaceType);
                resizeMode = a.getInt(
                        14,
                        resizeMode);
                controllerShowTimeoutMs = a.getInt(
                        22,
                        controllerShowTimeoutMs);
                controllerHideOnTouch = a.getBoolean(
                        8,
                        controllerHideOnTouch);
                controllerAutoShow = a.getBoolean(
                        2,
                        controllerAutoShow);
            } finally {
                a.recycle();
            }
        }

        // Inflation must come first, because every findViewById below searches the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.exo_custom_player_view, this);
        // One listener instance per view; setPlayer adds it to and removes it from players.
        componentListener = new PlayerViewListener(this);
        // Lets child views such as the controller take focus before this layout does.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        // Content frame.
        contentFrame =
                (AspectRatioFrameLayout) findViewById(R.id.exo_content_frame);
        if (contentFrame != null) {
            contentFrame.setResizeMode(resizeMode);
        }

        // Shutter view.
        shutterView = findViewById(R.id.exo_shutter);

        // Hide these views of the layout.
        View firstHiddenView = findViewById(2131362828);
        View secondHiddenView = findViewById(2131362837);
        View hiddenFrame = (FrameLayout) findViewById(2131362823);
        // These lookups have no null check, so the inflated layout must contain all three views.
        firstHiddenView.setVisibility(GONE);
        secondHiddenView.setVisibility(GONE);
        hiddenFrame.setVisibility(GONE);

        // Create a surface view and insert it into the content frame, if there is one.
        if (contentFrame != null && surfaceType != 0) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            surfaceView = surfaceType == 2
                    ? new TextureView(context) : new SurfaceView(context);
            surfaceView.setLayoutParams(params);
            // Index 0 puts the surface first among the frame's children, so the others draw on top
            // of the video.
            contentFrame.addView(surfaceView, 0);
        } else {
            surfaceView = null;
        }

        overlayFrameLayout = findViewById(R.id.exo_overlay);

        // Artwork view.
        artworkView = findViewById(R.id.exo_artwork);
        // Artwork is only enabled when the layout has an artwork view, which lets
        // setArtworkFromBitmap use artworkView without a null check.
        this.useArtwork = useArtwork && artworkView != null;
        if (artworkId != 0) {
            // Decoded once here; a failed decode leaves defaultArtwork null, and updateArtwork
            // then treats it as no default.
            defaultArtwork = BitmapFactory.decodeResource(context.getResources(), artworkId);
        }

        // Subtitle view.
        subtitleView = findViewById(R.id.exo_subtitles);
        if (subtitleView != null) {
            // Subtitle style and text size follow the user's system caption settings.
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
        }

        // Playback Control view.
        SmartMsPlaybackControlView customController = findViewById(R.id.exo_controller);
        View controllerPlaceholder = findViewById(R.id.exo_controller_placeholder);
        // A controller found in the layout is used as is; otherwise a placeholder is replaced by a
        // new controller at the same child index with the same layout params; with neither,
        // controller stays null.
        if (customController != null) {
            this.controller = customController;
        } else if (controllerPlaceholder != null) {
            // Pass attrs only as playback attributes, not as the view's own attributes.
            this.controller = new SmartMsPlaybackControlView(context, null, 0, attrs);
            controller.setLayoutParams(controllerPlaceholder.getLayoutParams());
            ViewGroup parent = ((ViewGroup) controllerPlaceholder.getParent());
            int controllerIndex = parent.indexOfChild(controllerPlaceholder);
            parent.removeView(controllerPlaceholder);
            parent.addView(controller, controllerIndex);
        } else {
            this.controller = null;
        }
        // Without a controller the timeout is 0 and useController below becomes false.
        this.controllerShowTimeoutMs = controller != null ? controllerShowTimeoutMs : 0;
        this.controllerHideOnTouch = controllerHideOnTouch;
        this.controllerAutoShow = controllerAutoShow;
        this.useController = useController && controller != null;
        if (controller != null) {
            // The controller starts hidden until a player change or an input event shows it.
            controller.hide();
        }

    }

    public AspectRatioFrameLayout getContentFrame() {
        return contentFrame;
    }

    public SmartMsPlaybackControlView getController() {
        return controller;
    }

    public boolean getControllerAutoShow() {
        return controllerAutoShow;
    }

    public boolean getControllerHideOnTouch() {
        return controllerHideOnTouch;
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    public Bitmap getDefaultArtwork() {
        return defaultArtwork;
    }

    public FrameLayout getOverlayFrameLayout() {
        return overlayFrameLayout;
    }

    public boolean getPlaybackControllerDisplayMode() {
        // Reports display mode as true when there is no controller.
        return controller == null || controller.inDisplayMode;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public View getShutterView() {
        return shutterView;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public View getSurfaceView() {
        return surfaceView;
    }

    public boolean getUseArtwork() {
        return useArtwork;
    }

    public boolean getUseController() {
        return useController;
    }

    /**
     * Returns the same view as getSurfaceView.
     */
    public View getVideoSurfaceView() {
        return surfaceView;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP always triggers performClick, whatever the controller state.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            super.performClick();
        }
        // Only ACTION_DOWN is handled and consumed: a hidden controller is shown with showForever
        // true, and a visible one hides only if controllerHideOnTouch is set; every other action
        // returns false.
        if (useController && player != null) {
            int actionMasked = event.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                if (!controller.isVisible()) {
                    maybeShowController(true);
                } else if (controllerHideOnTouch) {
                    controller.hide();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent ev) {
        // Any trackball motion shows the controller when it is in use and a player is attached.
        if (!useController || player == null) {
            return false;
        }
        maybeShowController(true);
        return true;
    }

    public void setCaptionContentText(CharSequence text) {
        // Caption text is forwarded only when a controller exists; otherwise it is dropped.
        if (controller != null) {
            controller.setCaptionContentText(text);
        }
    }


    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        // Requires a controller; Assertions.checkState fails when it is null, as in the setters
        // below that check it.
        Assertions.checkState(controller != null);
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        Assertions.checkState(controller != null);
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    public void setControllerVisibilityListener(
            ControlVisibilityListener listener) {
        Assertions.checkState(controller != null);
        controller.setVisibilityListener(listener);
    }

    public void setDefaultArtwork(Bitmap defaultArtwork) {
        // Compared by reference, so passing the current bitmap again skips the artwork refresh.
        if (this.defaultArtwork != defaultArtwork) {
            this.defaultArtwork = defaultArtwork;
            updateArtwork();
        }
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        Assertions.checkState(controller != null);
        controller.setFastForwardIncrementMs(fastForwardMs);
    }

    public void setPlaybackControllerDisplayMode(boolean displayMode) {
        if (controller != null) {
            controller.setInDisplayMode(displayMode);

            // Both modes set a zero show timeout; they differ only in whether a touch on the view
            // hides the controller.
            if (displayMode) {
                setControllerHideOnTouch(true);
                setControllerShowTimeoutMs(0);
            } else {
                setControllerHideOnTouch(false);
                setControllerShowTimeoutMs(0);
            }
        }
    }

    public void setPlayer(ExoPlayer player) {
        // Passing the player that is already attached does nothing.
        if (this.player == player) {
            return;
        }
        // The exact-class checks match how the constructor created surfaceView, so the old
        // player's output is cleared with the same view type it was set with.
        if (this.player != null) {
            this.player.removeListener(componentListener);
            if (surfaceView != null && surfaceView.getClass() == TextureView.class) {
                this.player.clearVideoTextureView((TextureView) surfaceView);
            } else if (surfaceView!=null && surfaceView.getClass() == SurfaceView.class) {
                this.player.clearVideoSurfaceView((SurfaceView) surfaceView);
            }
        }
        this.player = player;
        // With the controller off, the new player is not given to it; setUseController(true)
        // passes the current player later.
        if (useController) {
            controller.setPlayer(player);
        }
        if (shutterView != null) {
            shutterView.setVisibility(VISIBLE);
        }
        if (player != null) {
            if (surfaceView != null && surfaceView.getClass() == TextureView.class) {
                player.setVideoTextureView((TextureView) surfaceView);
            } else if (surfaceView!=null && surfaceView.getClass() == SurfaceView.class) {
                player.setVideoSurfaceView((SurfaceView) surfaceView);
            }
            player.addListener(componentListener);
            player.addListener(componentListener);
            // false means the controller appears only if it is already shown without a timeout or
            // the player's state calls for an indefinite display.
            maybeShowController(false);
            updateArtwork();
        } else {
            // With no player, the controller is hidden and the artwork is set to transparent so no
            // old bitmap stays referenced.
            if (controller != null) {
                controller.hide();
            }
            if (artworkView != null) {
                artworkView.setImageResource(android.R.color.transparent);
                artworkView.setVisibility(INVISIBLE);
            }
        }
    }

    public void setRepeatToggleModes(int repeatToggleModes) {
        Assertions.checkState(controller != null);
        controller.setRepeatToggleModes(repeatToggleModes);
    }

    public void setResizeMode(
            @AspectRatioFrameLayout.ResizeMode int resizeMode) {
        // Requires a content frame in the inflated layout.
        Assertions.checkState(contentFrame != null);
        contentFrame.setResizeMode(resizeMode);
    }

    public void setRewindIncrementMs(int rewindMs) {
        Assertions.checkState(controller != null);
        controller.setRewindIncrementMs(rewindMs);
    }

    public void setShowMultiWindowTimeBar(boolean showMultiWindowTimeBar) {
        Assertions.checkState(controller != null);
        controller.setShowMultiWindowTimeBar(showMultiWindowTimeBar);
    }

    public void setUseArtwork(boolean useArtwork) {
        // Enabling requires an artwork view; an actual change refreshes the artwork at once.
        Assertions.checkState(!useArtwork || artworkView != null);
        if (this.useArtwork != useArtwork) {
            this.useArtwork = useArtwork;
            updateArtwork();
        }
    }

    public void setUseController(boolean useController) {
        // Enabling requires a controller; disabling hides it and detaches the player from it.
        Assertions.checkState(!useController || controller != null);
        if (this.useController == useController) {
            return;
        }
        this.useController = useController;
        if (useController) {
            controller.setPlayer(player);
        } else if (controller != null) {
            controller.hide();
            controller.setPlayer(null);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only an exact SurfaceView receives the same visibility; a TextureView is left unchanged.
        if (surfaceView != null && surfaceView.getClass() == SurfaceView.class) {
            surfaceView.setVisibility(visibility);
        }
    }

    /**
     * Shows the controller if it is in use and {@code showForever} is set,
     * it is already showing without a timeout, or the player state asks for
     * it to stay. In the last case no show timeout is applied.
     */
    public final void maybeShowController(boolean showForever) {
        if (!useController) {
            return;
        }

        // A visible controller with a timeout of 0 or less counts as already shown indefinitely,
        // so a later call keeps it that way.
        boolean wasShowingIndefinitely = controller.isVisible()
                && controller.getShowTimeoutMs() <= 0;
        // With no player attached the controller is shown indefinitely.
        boolean shouldShowIndefinitely = true;
        if (player != null) {
            int playbackState = player.getPlaybackState();
            // Example: with auto-show on, a state other than 1 or 4 and playWhenReady true gives a
            // timed show; playWhenReady false, or either of those two states, gives an indefinite
            // one.
            if (!controllerAutoShow
                    || playbackState != 1 && playbackState != 4 && player.getPlayWhenReady()) {
                shouldShowIndefinitely = false;
            }
        }
        // Example: a touch during playback passes showForever true, so the controller shows with
        // controllerShowTimeoutMs, 5000 by default.
        if (showForever || wasShowingIndefinitely || shouldShowIndefinitely) {
            controller.setShowTimeoutMs(
                    shouldShowIndefinitely ? 0 : controllerShowTimeoutMs);
            // show() makes a hidden controller visible, tells its visibility listeners, refreshes
            // every control and, even when it was already visible, restarts the hide timer with
            // the timeout just set.
            controller.show();
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // During an ad, focus goes to the overlay and the event bypasses the controller.
        if ((player != null) && player.isPlayingAd()) {
            overlayFrameLayout.requestFocus();
            return super.dispatchKeyEvent(event);
        } else {
            maybeShowController(true);
        }
        // The controller gets the first chance at media keys; keys it does not handle fall through
        // to normal dispatch.
        return useController && controller.dispatchMediaKeyEvent(event)
                || super.dispatchKeyEvent(event);
    }

    /**
     * Shows the given bitmap as artwork if it has a positive size.
     *
     * @return True if the artwork was displayed. False otherwise.
     */
    public final boolean setArtworkFromBitmap(Bitmap bitmap) {
        // Null and zero-sized bitmaps are rejected. Example: a 640x480 bitmap sets the content
        // frame's aspect ratio to 1.333.
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                if (contentFrame != null) {
                    contentFrame.setAspectRatio((float) bitmapWidth / bitmapHeight);
                }
                // artworkView is not null-checked here; updateArtwork calls this only when
                // useArtwork is true, which requires an artwork view.
                artworkView.setImageBitmap(bitmap);
                artworkView.setVisibility(VISIBLE);
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the artwork while a video track is selected. Otherwise shows the
     * artwork from the track metadata if artwork is enabled and available,
     * else the default artwork, else clears the artwork view.
     */
    public final void updateArtwork() {
        if (player == null) {
            return;
        }
        // The selection array is indexed by renderer, so index i pairs with getRendererType(i).
        TrackSelectionArray trackGroupArray = player.getCurrentTrackSelections();
        for (int i = 0; i < trackGroupArray.length; i++) {
            if (player.getRendererType(i) == 2 && trackGroupArray.get(i) != null) {
                // Hide artwork if video rendered and current track groups still have at least one
                // track to play.
                if (artworkView != null) {
                    artworkView.setImageResource(android.R.color.transparent); // Clears any bitmap reference.
                    artworkView.setVisibility(INVISIBLE);
                }
                return;
            }
        }
        // With no selected video track the shutter is made visible before artwork is chosen.
        if (shutterView != null) {
            shutterView.setVisibility(VISIBLE);
        }
        if (useArtwork) {
            // The metadata of every selected format is searched in renderer order; the first
            // picture that is decoded and shown ends the method.
            for (int i = 0; i < trackGroupArray.length; i++) {
                TrackSelection trackSelection =
                        trackGroupArray.get(i);
                if (trackSelection != null) {
                    for (int j = 0; j < trackSelection.length(); j++) {
                        Metadata metadata =
                                trackSelection.getFormat(j).metadata;
                        if (metadata != null) {
                            boolean hasArtworkFromMetadata = false;
                            for (int l = 0; l < metadata.length(); l++) {
                                try {
                                    Metadata.Entry element = metadata.get(l);
                                    // An entry that is not an ApicFrame throws ClassCastException
                                    // here, which is logged before the next entry is tried.
                                    ApicFrame albumArt = (ApicFrame) element;
                                    // If decodeByteArray returns null, the result stays false and
                                    // the search moves on to the next format.
                                    hasArtworkFromMetadata = setArtworkFromBitmap(BitmapFactory.decodeByteArray(albumArt.pictureData, 0, albumArt.pictureData.length));
                                    // Only the first entry that can be read is used.
                                    break;
                                } catch (Exception e) {
                                    STWLoggerHelper.LOGGER.e(Pair.create("SmartMsExoPlayerView", "setArtworkFromMetadata"), "ATTACHMENT", e.getMessage());
                                }
                            }
                            if (hasArtworkFromMetadata) {
                                return;
                            }
                        }
                    }
                }
            }
            // Falls back to the default artwork when no metadata picture was shown.
            if (setArtworkFromBitmap(defaultArtwork)) {
                return;
            }
        }
        // Reached when artwork is off or neither source gave a usable bitmap.
        if (artworkView != null) {
            artworkView.setImageResource(android.R.color.transparent); // Clears any bitmap reference.
            artworkView.setVisibility(INVISIBLE);
        }
    }

}
