/*
 * Dialog body offering four video quality choices built from the call manager's default resolution
 * and frame rate: both at full value, only the resolution halved, only the frame rate halved, or
 * both halved. Each label puts the frame rate first, then " @ ", then the resolution. The checked
 * button follows selectedId, which is set at construction and on every setSelectedId call. Each
 * button gets a VideoQualityClickListener built with this view and its index, 0 to 3.
 */
package com.dormeren.smartms.ui.dialog;

import app.util.StringUtils;

import app.dialog.VideoQualityClickListener;

import android.content.Context;
import android.util.Size;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public class DialogForVideoQualityOptionsView extends LinearLayout {

    public static final int DEFAULT_ID = 0;

    public RadioButton defaultQualityRadioButton;
    public RadioButton lowResolutionRadioButton;
    public RadioButton lowFrameRateRadioButton;
    public RadioButton resolutionAndLowFrameRateRadioButton;

    public CustomFontTextView defaultQualityLabel;
    public CustomFontTextView lowResolutionLabel;
    public CustomFontTextView lowFrameRateLabel;
    public CustomFontTextView resolutionAndLowFrameRateLabel;

    public int selectedId;
    public View rootView;

    /**
     * Inflates nothing, so every button and label field stays null; setSelectedId needs the
     * two-argument constructor.
     */
    public DialogForVideoQualityOptionsView(Context context) {
        super(context);

    }


    public DialogForVideoQualityOptionsView(Context context, int selectedId) {
        super(context);

        rootView = inflate(context, R.layout.dialog_advanced_video_settings, this);

        defaultQualityRadioButton = (RadioButton) findViewById(R.id.default_qulity);
        lowResolutionRadioButton = (RadioButton) findViewById(R.id.all_avaible_qualities);
        lowFrameRateRadioButton = (RadioButton) findViewById(R.id.low_frame_rate);
        resolutionAndLowFrameRateRadioButton = (RadioButton) findViewById(R.id.low_resolution_and_frame_rate);

        defaultQualityLabel = (CustomFontTextView) findViewById(R.id.default_quality_label);
        lowResolutionLabel = (CustomFontTextView) findViewById(R.id.all_available_qualities_label);
        lowFrameRateLabel = (CustomFontTextView) findViewById(R.id.low_frame_rate_label);
        resolutionAndLowFrameRateLabel = (CustomFontTextView) findViewById(R.id.low_resolution_and_frame_rate_label);

        // Resolution and frame rate are read once here, so later changes in the call manager do
        // not update the labels.
        final Size videoResolutionDefault = STWCallManager.getInstance().getVideoResolutionDefault();

        // For a default of 1280 by 720 at 30, normalResStr is "1280x720" and normalFpsStr is
        // "30fps".
        final String normalResStr = videoResolutionDefault.getWidth() + "x" + videoResolutionDefault.getHeight();
        final String normalFpsStr = STWCallManager.getInstance().getVideoFramerateDefault() + "fps";
        // Halving uses integer division, so odd values round down: 1280x720 becomes 640x360, and a
        // rate of 15 becomes "7fps".
        final String decresedResStr = videoResolutionDefault.getWidth() / 2 + "x" + videoResolutionDefault.getHeight() / 2;
        final String decresedFpsStr = STWCallManager.getInstance().getVideoFramerateDefault() / 2 + "fps";

        final String defaultQualityStr = StringUtils.join(normalFpsStr, " @ ", normalResStr);
        // This text goes to lowResolutionLabel: full frame rate with halved resolution, for
        // example "30fps" with "640x360".
        final String allAvailableQualityStr = StringUtils.join(normalFpsStr, " @ ", decresedResStr);
        // Halved frame rate with full resolution, for example "15fps" with "1280x720".
        final String lowFrameRateStr = StringUtils.join(decresedFpsStr, " @ ", normalResStr);
        final String frameRateAndResolutionStr = StringUtils.join(decresedFpsStr, " @ ", decresedResStr);

        defaultQualityLabel.setText(defaultQualityStr);
        lowResolutionLabel.setText(allAvailableQualityStr);
        lowFrameRateLabel.setText(lowFrameRateStr);
        resolutionAndLowFrameRateLabel.setText(frameRateAndResolutionStr);

        // setSelectedId assigns this field again, so this line does not change the result.
        this.selectedId = selectedId;
        // Must come after the button lookups above, since it calls setChecked on all four buttons.
        setSelectedId(selectedId);

        // Listener indices match the cases in setSelectedId: 0 is the default quality, 1 halves
        // resolution, 2 halves frame rate, and 3 halves both.
        defaultQualityRadioButton.setOnClickListener(new VideoQualityClickListener(this, 0));
        lowResolutionRadioButton.setOnClickListener(new VideoQualityClickListener(this, 1));
        lowFrameRateRadioButton.setOnClickListener(new VideoQualityClickListener(this, 2));
        resolutionAndLowFrameRateRadioButton.setOnClickListener(new VideoQualityClickListener(this, 3));

    }

    public RadioButton getDefaultQualityRadioButton() {
        return defaultQualityRadioButton;
    }

    public RadioButton getLowFrameRateRadioButton() {
        return lowFrameRateRadioButton;
    }

    public RadioButton getLowResolutionRadioButton() {
        return lowResolutionRadioButton;
    }

    public RadioButton getResolutionAndLowFrameRateRadioButton() {
        return resolutionAndLowFrameRateRadioButton;
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Clears all four buttons first, so at most one ends up checked whatever their layout
     * grouping. An id outside 0 to 3 leaves none checked but is still stored.
     */
    public void setSelectedId(int selectedId) {
        defaultQualityRadioButton.setChecked(false);
        lowResolutionRadioButton.setChecked(false);
        lowFrameRateRadioButton.setChecked(false);
        resolutionAndLowFrameRateRadioButton.setChecked(false);
        this.selectedId = selectedId;
        switch (selectedId) {
            case 0:
                defaultQualityRadioButton.setChecked(true);
                break;

            case 1:
                lowResolutionRadioButton.setChecked(true);
                break;

            case 2:
                lowFrameRateRadioButton.setChecked(true);
                break;

            case 3:
                resolutionAndLowFrameRateRadioButton.setChecked(true);
                break;

            default:
                break;
        }

    }
}
