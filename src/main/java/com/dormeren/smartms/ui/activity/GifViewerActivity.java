/*
 * Plays a GIF from the content URI in the "viewer_gif_path" extra. onCreate builds a GifDrawable
 * from that URI; a missing URI or an IOException shows an error toast and finishes. Playback
 * follows the lifecycle: onResume starts the drawable if it is not running, onStop stops it and
 * onDestroy recycles it. Without extras, no drawable is created and the image view stays empty.
 */
package com.dormeren.smartms.ui.activity;

import app.callbacks.NavigationClickListener;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dormeren.smartms.R;

import events.MainEvent;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import app.res.DrawableLoader;

/**
 * This activity contains the gif viewer
 */
public class GifViewerActivity extends BaseActivity {

    public GifImageView gifImageView;
    public GifDrawable gifDrawable;

    public Toolbar toolbar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_viewer);

        if (getIntent().getExtras() != null) {
            Uri gifPath = getIntent().getExtras().getParcelable("viewer_gif_path");
            if (gifPath == null) {
                Toast.makeText(this, R.string.gif_loading_error, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            try {
                if (null == gifDrawable) {
                    // The drawable reads the GIF through the content resolver; an unreadable URI
                    // throws IOException and leads to the catch below.
                    gifDrawable = new GifDrawable(getContentResolver(), gifPath);
                } else {
                    gifDrawable.start();
                }
            } catch (IOException e) {
                Toast.makeText(this, R.string.gif_loading_error, Toast.LENGTH_SHORT).show();
                // After this finish, onCreate continues; the toolbar is still set up, and the null
                // check further down skips attaching a drawable.
                finish();
            }
        }

        toolbar = findViewById(R.id.gif_viewer_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.gif);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable iconDrawable = DrawableLoader.getDrawable(this, R.drawable.ic_arrow_back_black);
        getSupportActionBar().setHomeAsUpIndicator(iconDrawable);

        gifImageView = findViewById(R.id.gif_viewer_image);
        setMVideoStreamingHeaderBar(findViewById(R.id.menu_layout));

        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 5));
        // A recycled drawable can no longer be drawn, so it is attached only while it is still
        // usable.
        if (null != gifDrawable && !gifDrawable.isRecycled()) {
            gifImageView.setImageDrawable(gifDrawable);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (null != gifDrawable && !gifDrawable.isRecycled()) {
            // Recycling frees the drawable's decoding resources; it cannot be drawn afterwards.
            gifDrawable.recycle();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts playback that onStop halted, and also starts the first playback after onCreate.
        if (null != gifDrawable && !gifDrawable.isRunning()) {
            gifDrawable.start();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (null != gifDrawable) {
            gifDrawable.stop();
        }
    }

    @Override
    public final void onMainEventReceived(MainEvent mainEvent) {

    }

    @Override
    public final List sidePaddingViews() {
        return List.of(findViewById(R.id.gif_viewer_toolbar), findViewById(R.id.toolbar_wrapper));
    }

    @Override
    public final int getActivityType() {
        return 33;
    }
}
