/*
 * Bit flags for the VoIP features that are switched on, combined with | into one int. Setting flag
 * = true in the IntDef makes lint accept such combinations wherever the annotation is used. One
 * example is the deprecated int form of onVoipFeatureChanged.
 */
package com.dormeren.smartms.lib.core.api.call;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(flag = true, value = {VoipFeatureActivated.NO_VOIP_FEATURE_ACTIVATED, VoipFeatureActivated.WALKIE_TALKIE_FEATURE_ACTIVATED,
        VoipFeatureActivated.VOIP_FEATURE_ACTIVATED, VoipFeatureActivated.SHARE_VIDEO_STREAMING_FEATURE_ACTIVATED,
        VoipFeatureActivated.VIDEO_FEATURE_ACTIVATED, VoipFeatureActivated.CALL_OUT_FEATURE_ACTIVATED,
        VoipFeatureActivated.CELLULAR_CALL_FEATURE_ACTIVATED, VoipFeatureActivated.CONFERENCE_CALL_FEATURE_ACTIVATED,
        VoipFeatureActivated.DIRECT_MODE_FEATURE_ALLOWED, VoipFeatureActivated.SHARE_VIDEO_STREAMING_TO_DISPATCHERS_FEATURE_ACTIVATED})
@Retention(RetentionPolicy.SOURCE)
public @interface VoipFeatureActivated {
    // Zero means no bit is set. No constant here uses the value 1, so the lowest flag is 2.
    int NO_VOIP_FEATURE_ACTIVATED = 0; //000000000
    int WALKIE_TALKIE_FEATURE_ACTIVATED = 2; // 000000010
    int VOIP_FEATURE_ACTIVATED = 4; //000000100
    int SHARE_VIDEO_STREAMING_FEATURE_ACTIVATED = 8; //000001000
    // Example: walkie-talkie plus video is 2 | 16 = 18. Testing (18 & VIDEO_FEATURE_ACTIVATED)
    // gives 16, which is nonzero, so video is on.
    int VIDEO_FEATURE_ACTIVATED = 16; //000010000
    int CALL_OUT_FEATURE_ACTIVATED = 32; //000100000
    int CELLULAR_CALL_FEATURE_ACTIVATED = 64; //001000000
    int CONFERENCE_CALL_FEATURE_ACTIVATED = 128; //010000000
    int SHARE_VIDEO_STREAMING_TO_DISPATCHERS_FEATURE_ACTIVATED = 256; //100000000
    // 512 is the highest bit, a tenth binary digit beyond the nine-digit masks above.
    int DIRECT_MODE_FEATURE_ALLOWED = 512; // 1000000000
}
