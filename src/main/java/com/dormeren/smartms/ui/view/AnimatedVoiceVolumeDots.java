/*
 * Lights a row of nine paired dot views according to a volume level. Each pair is tied to one
 * threshold. setVolumeLevel enables a pair when the level is above its threshold and disables it
 * otherwise, so the number of lit pairs grows with the level. All dots start out disabled.
 */
package com.dormeren.smartms.ui.view;

import com.dormeren.smartms.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AnimatedVoiceVolumeDots extends LinearLayout {

    /**
     * The three arrays are index-aligned: threshold i controls entry i of both id arrays, so all
     * three must keep the same length.
     */
    public final int[] volumeThresholds = {0, 11, 22, 33, 44, 55, 66, 77, 88};

    public final int[] FIRST_VIEW_ID = {R.id.dot_vv_1,
            R.id.dot_vv_3,
            R.id.dot_vv_5,
            R.id.dot_vv_7,
            R.id.dot_vv_9,
            R.id.dot_vv_11,
            R.id.dot_vv_13,
            R.id.dot_vv_15,
            R.id.dot_vv_17};

    public final int[] SECOND_VIEW_ID = {R.id.dot_vv_2,
            R.id.dot_vv_4,
            R.id.dot_vv_6,
            R.id.dot_vv_8,
            R.id.dot_vv_10,
            R.id.dot_vv_12,
            R.id.dot_vv_14,
            R.id.dot_vv_16,
            R.id.dot_vv_18};

    public AnimatedVoiceVolumeDots(Context context) {
        this(context, null);
    }

    public AnimatedVoiceVolumeDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedVoiceVolumeDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.loading_voice_volume_layout, this);
        for (int i = 0; i < FIRST_VIEW_ID.length; i++) {
            findViewById(FIRST_VIEW_ID[i]).setEnabled(false);
            findViewById(SECOND_VIEW_ID[i]).setEnabled(false);
        }
    }

    /**
     * The comparison is strict: level 0 lights nothing, 11 lights only pair 0, 12 lights pairs 0
     * and 1, and anything above 88 lights all nine. Every pair is set on each call, so a lower
     * level turns off pairs that were lit before.
     */
    public final void setVolumeLevel(int volumeLevel) {
        for (int i = 0; i < volumeThresholds.length; i++) {
            int threshlod = volumeThresholds[i];
            if (volumeLevel > threshlod) {
                findViewById(FIRST_VIEW_ID[i]).setEnabled(true);
                findViewById(SECOND_VIEW_ID[i]).setEnabled(true);
            } else {
                findViewById(FIRST_VIEW_ID[i]).setEnabled(false);
                findViewById(SECOND_VIEW_ID[i]).setEnabled(false);
            }
        }
    }
}
