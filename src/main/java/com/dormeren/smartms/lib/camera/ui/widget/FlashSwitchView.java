/*
 * Round button that shows the flash mode with one of three icons and, on each click, advances the
 * mode and pushes it to the hosting activity and its camera controller. The mode lives in
 * flashMode, and updateIcon maps it to an icon after every change, whether from a click or from
 * setFlashMode. Only clicks reach the activity; setFlashMode changes the icon alone. The view is
 * its own click listener, set in the constructor, which also swaps the dark circle background for
 * the shutter ring.
 */
package com.dormeren.smartms.lib.camera.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.camera.logger.Logger;
import com.dormeren.smartms.lib.camera.ui.activity.BaseActivity;

import com.dormeren.smartms.R;
import internal.platform.core.camera.lib.engine.control.flash.FlashModeController;

/**
 * Widget that displays the flash mode switch UI
 */

public class FlashSwitchView extends AppCompatImageButton implements View.OnClickListener {

    public Drawable flashOnIcon;
    public Drawable flashOffIcon;
    public Drawable flashAutoIcon;

    public int flashMode = 67;
    public FlashSwitchListener flashSwitchListener;

    public FlashSwitchView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * This constructor calls super without a defStyleAttr; the three icons are loaded once here
     * and reused by every updateIcon call.
     */
    public FlashSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        flashOnIcon = ContextCompat.getDrawable(context, R.drawable.ic_flash_on
        );
        flashOffIcon = ContextCompat.getDrawable(context, R.drawable.ic_flash_off
        );
        flashAutoIcon = ContextCompat.getDrawable(context, R.drawable.ic_flash_auto
        );

        setBackgroundResource(R.drawable.circle_frame_background_dark
        );
        setOnClickListener(this);

        // With the starting mode 67 this shows the auto icon.
        updateIcon();
    }

    public final void updateIcon() {
        if (65 == flashMode) {
            setImageDrawable(flashOffIcon);
        } else if (66 == flashMode) {
            setImageDrawable(flashOnIcon);
        } else {
            setImageDrawable(flashAutoIcon);
        }
    }

    public int getFlashMode() {
        return flashMode;
    }

    @Override
    public void onClick(@Nullable View view) {
        // Cycle auto -> off -> on -> auto
        if (67 == flashMode) {
            flashMode = 65;
        } else if (65 == flashMode) {
            flashMode = 66;
        } else if (66 == flashMode) {
            flashMode = 67;
        }

        updateIcon();
        if (null != flashSwitchListener) {
            // The listener is always the hosting activity
            BaseActivity activity = (BaseActivity) flashSwitchListener;
            // Each case writes the same mode to the activity field and to the controller, so both
            // match this view after a click.
            switch (flashMode) {
                case 65:
                    activity.flashMode = 65;
                    ((FlashModeController) activity.cameraController).setFlashMode(65);
                    break;
                case 66:
                    activity.flashMode = 66;
                    ((FlashModeController) activity.cameraController).setFlashMode(66);
                    break;
                case 67:
                    activity.flashMode = 67;
                    ((FlashModeController) activity.cameraController).setFlashMode(67);
                    break;
                default:
                    Logger.error("BaseActivity", "onFlashModeChanged: Unsupported mode.");
                    break;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            setAlpha(1f);
        } else {
            setAlpha(0.5f);
        }
    }

    /**
     * Does not notify the listener or the controller.
     */
    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
        updateIcon();
    }

    public void setFlashSwitchListener(@NonNull FlashSwitchListener flashSwitchListener) {
        this.flashSwitchListener = flashSwitchListener;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        super.setOnClickListener(listener);

        setBackgroundResource(R.drawable.ic_camera_shutter_ring
        );
    }

    /**
     * Has no methods; it only types the object that onClick casts to BaseActivity.
     */
    public interface FlashSwitchListener {
    }
}
