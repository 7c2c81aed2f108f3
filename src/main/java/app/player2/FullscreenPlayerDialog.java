/*
 * Shows an existing player view, and its control view when there is one, in a full-screen dialog
 * by moving them between their original parent and the dialog's own FrameLayout. onStart records
 * the player view's parent, detaches both views from it, adds them to the container and switches
 * the fullscreen button to its exit icon and description. onStop reverses each step and then
 * clears the recorded parent, so it relies on onStart having run first. A back press first runs
 * Dialog's own handling and then the supplied callback.
 */
package app.player2;

import app.callbacks.BackPressedHandler;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.brentvatne.exoplayer.ExoPlayerView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.dormeren.smartms.R;

import androidx.activity.OnBackPressedCallback;

public final class FullscreenPlayerDialog extends Dialog {

    public final ExoPlayerView playerView;

    public final PlayerControlView controlView;

    public final FrameLayout container;

    public final OnBackPressedCallback backPressedCallback;

    /**
     * Holds the player view's parent only between onStart and onStop; it is null before the first
     * start and after each stop.
     */
    public FrameLayout parentLayout;

    public FullscreenPlayerDialog(Context context, ExoPlayerView playerView, PlayerControlView controlView, BackPressedHandler backPressedHandler) {
        // The platform's black full-screen theme without a title bar lets the container cover the
        // whole screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.controlView = controlView;
        this.playerView = playerView;
        this.backPressedCallback = backPressedHandler;
        this.container = new FrameLayout(context);
        // The container and both moved views use match-parent params from createLayoutParams, so
        // they fill the dialog.
        this.setContentView(this.container, createLayoutParams());
    }


    /**
     * Returns a new params object on each call, so no two views share one params instance.
     */
    public static FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        return layoutParams;
    }

    @Override
    public final void onBackPressed() {
        // Dialog's default back handling runs first, then the supplied callback gets the same back
        // press.
        super.onBackPressed();
        this.backPressedCallback.handleOnBackPressed();
    }

    @Override
    public final void onStart() {
        ExoPlayerView exoPlayerView1 = playerView;
        // The cast requires the player view's current parent to be a FrameLayout. Any other parent
        // type throws ClassCastException, and a view with no parent makes the next line throw
        // NullPointerException.
        parentLayout = (FrameLayout) exoPlayerView1.getParent();
        // A view can have only one parent, so it must be removed here before addView, which would
        // otherwise throw IllegalStateException.
        parentLayout.removeView(exoPlayerView1);

        container.addView(exoPlayerView1, createLayoutParams());
        PlayerControlView playerControlView = controlView;
        // Without a control view only the player view moves, and the icon swap is skipped.
        if (playerControlView != null) {
            ImageButton imageButton = playerControlView.findViewById(R.id.exo_fullscreen_icon);
            imageButton.setImageResource(R.drawable.ic_baseline_fullscreen_exit_24);
            imageButton.setContentDescription(getContext().getString(R.string.exo_controls_fullscreen_exit_description));
            // The control view is taken from the same parentLayout as the player view. It is added
            // to the container after the player view, so the FrameLayout draws it on top.
            parentLayout.removeView(playerControlView);
            container.addView(playerControlView, createLayoutParams());
        }
        // super.onStart runs only after both views have been moved.
        super.onStart();
    }

    @Override
    public final void onStop() {
        ExoPlayerView exoPlayerView = playerView;
        container.removeView(exoPlayerView);

        // The player view goes back to the remembered parent with match-parent params and is
        // appended at the end of its child list.
        parentLayout.addView(exoPlayerView, createLayoutParams());
        PlayerControlView playerControlView = controlView;
        if (playerControlView != null) {
            ImageButton imageButton = playerControlView.findViewById(R.id.exo_fullscreen_icon);
            imageButton.setImageResource(R.drawable.ic_baseline_fullscreen_24);
            imageButton.setContentDescription(getContext().getString(R.string.exo_controls_fullscreen_description));
            container.removeView(playerControlView);
            // Added back after the player view, so it keeps the same stacking as in the dialog.
            parentLayout.addView(playerControlView, createLayoutParams());
        }

        // Asks the parent to measure and lay out again now that its children have returned.
        parentLayout.requestLayout();
        // Cleared so the dialog keeps no reference to the parent between showings. A second onStop
        // without a new onStart would therefore hit a null parent.
        parentLayout = null;
        super.onStop();
    }
}
