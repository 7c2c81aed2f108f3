/*
 * Builds three lookup tables at class initialization, mapping the ordinals of MediaType,
 * SessionType and VideoCaptureSource constants to fixed numbers. Media types get 1 to 2, and each
 * of the other two enums gets 1 to 5. The tables are built once and read through the public
 * fields.
 */
package app.voip2;

import com.dormeren.smartms.voip.MediaType;
import com.dormeren.smartms.voip.SessionType;
import com.dormeren.smartms.voip.VideoCaptureSource;

public abstract class SwitchMaps {
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$MediaType;
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$SessionType;
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$VideoCaptureSource;

    static {
        // The array length follows values().length, so any MediaType constant not listed here maps
        // to 0.
        int[] mediaTypeOrdinals = new int[MediaType.values().length];
        // Each assignment sits in its own try, so a constant missing at run time skips only that
        // one entry instead of failing class initialization.
        try {
            mediaTypeOrdinals[MediaType.AUDIO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mediaTypeOrdinals[MediaType.AUDIOVIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$voip$MediaType = mediaTypeOrdinals;
        // FREECALL through AMBIENT_LISTENING get 1 to 5 in the order listed, whatever their
        // ordinals are.
        int[] sessionTypeOrdinals = new int[SessionType.values().length];
        try {
            sessionTypeOrdinals[SessionType.FREECALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sessionTypeOrdinals[SessionType.WALKIETALKIE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sessionTypeOrdinals[SessionType.LIVESTREAM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            sessionTypeOrdinals[SessionType.CONFERENCE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            sessionTypeOrdinals[SessionType.AMBIENT_LISTENING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$voip$SessionType = sessionTypeOrdinals;
        // CAMERA gets 1 and FILE gets 5; the ordinals only decide which slot holds each number.
        int[] captureSourceOrdinals = new int[VideoCaptureSource.values().length];
        try {
            captureSourceOrdinals[VideoCaptureSource.CAMERA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            captureSourceOrdinals[VideoCaptureSource.CAMERA_UVC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            captureSourceOrdinals[VideoCaptureSource.SCREEN_SHARING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            captureSourceOrdinals[VideoCaptureSource.CANVAS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            captureSourceOrdinals[VideoCaptureSource.FILE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$voip$VideoCaptureSource = captureSourceOrdinals;
    }
}
