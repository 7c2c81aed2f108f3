/*
 * Reports the device's media codecs to native code with one nativeAddMediaCodec call per codec and
 * supported MIME type. init walks MediaCodecList.ALL_CODECS at most once per process, guarded by
 * sDone under the class lock. It skips any type whose capabilities support secure-playback.
 */
package com.dormeren.smartms.voip;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

class MediaCodec {

    private static native boolean nativeAddMediaCodec(String name, boolean isEncoder, String mime, int[] colorFormats, boolean isHardwareAccelerated, boolean isVendor, int maxInstances, String canonicalName);

    private static boolean sDone = false;

    static {
        UA.loadLibrary();
    }

    private MediaCodec() {
        throw new IllegalStateException("Utility class");
    }

    private static synchronized void init() {
        if (sDone) return;

        MediaCodecList mediaList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        for (MediaCodecInfo codecInfo : mediaList.getCodecInfos()) {
            for(String type : codecInfo.getSupportedTypes()) {
                android.media.MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(type);
                int maxInstances = caps.getMaxSupportedInstances();
                boolean isHardwareAcceleratedCodec = false;
                // Below API 29 (Q) these properties are not read, so codecs are reported as not
                // hardware-accelerated, as vendor codecs, and with a null canonical name.
                boolean isVendorCodec = true;
                String canonicalName = null;
                if (!(caps.isFeatureSupported("secure-playback"))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        isHardwareAcceleratedCodec = codecInfo.isHardwareAccelerated();
                        isVendorCodec = codecInfo.isVendor();
                        // Only an alias gets a canonical name; every other codec is reported with
                        // null.
                        if (codecInfo.isAlias()) {
                            canonicalName = codecInfo.getCanonicalName();
                        }
                    }
                    nativeAddMediaCodec(codecInfo.getName(), codecInfo.isEncoder(), type, caps.colorFormats, isHardwareAcceleratedCodec, isVendorCodec, maxInstances, canonicalName);
                }
            }
        }

        // Set only after the full scan, so if an exception stops the scan partway, sDone stays
        // false and a later call scans again.
        sDone = true;
    }
}
