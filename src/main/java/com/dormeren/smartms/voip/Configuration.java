/*
 * Collects the native VoIP stack's process-wide settings behind static methods; most of them call
 * native setters and getters directly, and a few keep state in Java. setApplicationContext has to
 * run before the context-dependent helpers. It stores the context that getAudioManager,
 * checkPermission and requestPermission read, passes the package name, attribution tag, asset
 * manager and FIPS library to native code, and then initializes the audio helpers. A permission
 * request goes from requestPermission to an optional PermissionRequesterInterface, and its result
 * comes back through OnRequestPermissionResultCallback. setGlobalConfiguration sends each entry of
 * a key-value map either to MbmsGroupCallSession or to the native configuration store.
 */
package com.dormeren.smartms.voip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Size;

import com.dormeren.smartms.mbms.MbmsGroupCallSession;
import com.dormeren.smartms.voip.audio.CaptureEffect;
import com.dormeren.smartms.voip.audio.Io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

public class Configuration {

    /**
     * Implemented by the app to show the platform permission prompt. requestPermission hands the
     * callback over and does not wait, so the implementation must call the callback when the
     * result is known, or the caller never hears back.
     */
    public interface PermissionRequesterInterface {
        void requestPermission(String permission, OnRequestPermissionResultCallback callback);
    }

    public interface OnRequestPermissionResultCallback {
        void onRequestPermissionResult(String permission, int grantResult);
    }

    public interface CallIdGeneratorInterface {
        String getCallId();
    }

    /**
     * Holds whatever context setApplicationContext last received and is null before that. While it
     * is null, getAudioManager returns null, checkPermission returns false and requestPermission
     * skips its grant check.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context sApplicationContext = null;
    /**
     * Stays null until setPermissionRequester is called. Until then requestPermission answers
     * denied for any permission that is not already granted.
     */
    private static PermissionRequesterInterface sPermissionRequester = null;

    static {
        // Loads the native library when the class initializes, so that it is present before any
        // native method below runs.
        UA.loadLibrary();
    }

    public native static boolean enableAudioPlayDenoise(boolean flag);

    public native static boolean enableAudioCaptureDenoise(boolean flag);

    public native static boolean enableAudioPanning(boolean flag);

    public native static boolean enableAudioPanningPartial(boolean flag);

    /**
     * The Android platform capture effects go through the Java CaptureEffect class, unlike the
     * native denoise and panning switches above. The boolean returned is whatever CaptureEffect
     * reports.
     */
    public static boolean enableAndroidAcousticEchoCanceler(boolean enable) {
        return CaptureEffect.enableAcousticEchoCanceler(enable);
    }

    public static boolean enableAndroidAutomaticGainControl(boolean enable) {
        return CaptureEffect.enableAutomaticGainControl(enable);
    }

    public static boolean enableAndroidNoiseSuppressor(boolean enable) {
        return CaptureEffect.enableNoiseSuppressor(enable);
    }

    public native static boolean setAudioBluetooth(boolean enable);

    public native static boolean setAudioCaptureAgc(int level);

    public native static boolean setAudioPlayAgc(int level);

    public native static boolean setAudioCaptureDevice(int device);

    public native static boolean setAudioPlayDevice(int device);

    public native static boolean setAudioCaptureGain(int gain);

    public native static boolean setAudioPlayGain(int gain);

    /**
     * setApplicationContext fills this in from the context, and also the attribution tag below
     * when the context has one.
     */
    public native static boolean setAudioOboePackageName(String packageName);

    public native static boolean setAudioOboeAttributionTag(String attributionTag);

    public native static boolean setAudioOboeDefaultSampleRate(int sampleRate);

    public native static boolean setAudioOboeDefaultFramesPerBurst(int framesPerBurst);

    @Deprecated
    public static boolean setAudioApiCaptureDefault(Io api) {
        return setAudioIoCaptureDefault(api);
    }

    public native static boolean setAudioIoCaptureDefault(Io api);

    @Deprecated
    public static boolean setAudioApiPlayDefault(Io api) {
        return setAudioIoPlayDefault(api);
    }

    public native static boolean setAudioIoPlayDefault(Io api);

    @Deprecated
    public static boolean setAudioApiCapturePoc(Io api) {
        return setAudioIoCapturePoc(api);
    }

    public native static boolean setAudioIoCapturePoc(Io api);

    @Deprecated
    public static boolean setAudioApiPlayPoc(Io api) {
        return setAudioIoPlayPoc(api);
    }

    public native static boolean setAudioIoPlayPoc(Io io);

    public native static boolean setAudioSampleRate(int sampleRate);

    public native static boolean setAudioPlayUsageDefault(int usage);

    public native static boolean setAudioPlayUsagePoc(int usage);

    public native static boolean setAudioPlayContentTypeDefault(int contentType);

    public native static boolean setAudioPlayContentTypePoc(int contentType);

    public native static boolean setAudioSourceDefault(int source);

    public native static boolean setAudioSourcePoC(int source);

    public native static boolean setVideoCameraId(int cameraId);

    public native static boolean setUserVideoResolution(Size resolution);

    public native static Size getUserVideoResolution();

    public native static boolean setUserVideoFramerate(int videoFramerate);

    public native static int getUserVideoFramerate();

    public native static Size getVideoResolution();

    public native static int getVideoFramerate();

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    /**
     * appContext must be non-null, because its package name is read first. The Oboe package name
     * and attribution tag are set first; the tag is set only on API 30 (R) and later, and only
     * when the context has one. The asset manager reaches native code before the FIPS step, which
     * reads assets and writes fips.so into the cache directory. The audio utilities and capture
     * effects are initialized last.
     */
    public static void setApplicationContext(Context appContext) {
        sApplicationContext = appContext;
        setAudioOboePackageName(appContext.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String attributionTag = appContext.getAttributionTag();
            if (attributionTag != null) {
                setAudioOboeAttributionTag(attributionTag);
            }
        }
        setAssetManager(sApplicationContext.getAssets());
        configureFipsCryptography(sApplicationContext.getAssets(), sApplicationContext.getCacheDir().getAbsolutePath());
        // Init audio utility
        com.dormeren.smartms.voip.audio.Utils.init();

        // Init audio effects
        CaptureEffect.init();
    }

    /**
     * Chooses the FIPS library by ABI, testing arm64-v8a first, so a device that lists both
     * arm64-v8a and armeabi-v7a gets the 64-bit copy. The matching asset is copied to dir/fips.so,
     * and the library's SHA-256 fingerprint is passed with dir to the native overload. On any
     * other ABI nothing is copied or configured.
     */
    private static void configureFipsCryptography(AssetManager assetManager, String dir) {
        // Check the ABI to know which FIPS will be needed (embed right FIPS file for the ABI), and set the library fingerprint
        try {
            if (Arrays.stream(Build.SUPPORTED_ABIS).anyMatch("arm64-v8a"::equals)) {
                getFileFromAssets(assetManager, "arm64-v8a/fips.so", dir + "/fips.so");
                // Provide FIPS file fingerprint
                configureFipsCryptography("20:AD:84:8B:8C:36:BE:62:A8:12:43:B7:08:0E:61:38:97:A2:EA:3F:90:0E:06:1E:31:F1:EA:B6:83:C5:AB:E3", dir);
            } else if (Arrays.stream(Build.SUPPORTED_ABIS).anyMatch("armeabi-v7a"::equals)) {
                getFileFromAssets(assetManager, "armeabi-v7a/fips.so", dir + "/fips.so");
                // Provide FIPS file fingerprint
                configureFipsCryptography("DA:78:7A:7D:D9:9E:77:BA:5E:15:1A:78:5C:86:37:25:EB:EF:BE:A9:A4:EC:C6:AD:71:BD:B1:A2:93:EF:4A:2A", dir);
            }
        } catch (IOException e) {
            /* If the file can not be written, the FIPS fingerprint is not set */
            Log.dbg("Fail to configure ossl fips provider:" + e.getMessage());
        }
    }

    public static void setPermissionRequester(PermissionRequesterInterface permissionRequester) {
        sPermissionRequester = permissionRequester;
    }

    /**
     * Returns null until setApplicationContext has run. After that it asks the stored context for
     * AUDIO_SERVICE on every call, so nothing is cached.
     */
    public static AudioManager getAudioManager() {
        if(sApplicationContext == null) return null;
        return (AudioManager) sApplicationContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns false both when the permission is denied and when no context has been set yet, so a
     * caller cannot tell those two cases apart.
     */
    public static boolean checkPermission(String permission) {
        return (sApplicationContext != null) && (sApplicationContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * There are three outcomes. If a context is set and the permission is already granted, the
     * callback fires immediately on the calling thread with PERMISSION_GRANTED. Otherwise, if no
     * requester is set, a warning is logged and the callback fires immediately with
     * PERMISSION_DENIED. Otherwise the request and the callback go to the requester, which decides
     * when the result arrives. When no context is set, the grant check is skipped.
     */
    public static void requestPermission(String permission, OnRequestPermissionResultCallback callback) {
        if (sApplicationContext != null && sApplicationContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onRequestPermissionResult(permission, PackageManager.PERMISSION_GRANTED);
        } else if (sPermissionRequester == null) {
            Log.wng("No Permission requester set, could not request permission '" + permission + "\"");
            callback.onRequestPermissionResult(permission, PackageManager.PERMISSION_DENIED);
        } else {
            sPermissionRequester.requestPermission(permission, callback);
        }
    }

    public native static boolean initCrashReporting(String resourceDir);

    private native static int nativeGetAudioApiCaptureDefault();

    /**
     * Converts the native integer code to an Io constant through Io.fromValue; the three getters
     * below do the same for the default play slot and the two PoC slots.
     */
    public static Io getAudioIoCaptureDefault() {
        return Io.fromValue(nativeGetAudioApiCaptureDefault());
    }

    private native static int nativeGetAudioApiPlayDefault();

    public static Io getAudioIoPlayDefault() {
        return Io.fromValue(nativeGetAudioApiPlayDefault());
    }

    private native static int nativeGetAudioApiCapturePoc();

    public static Io getAudioIoCapturePoc() {
        return Io.fromValue(nativeGetAudioApiCapturePoc());
    }

    private native static int nativeGetAudioApiPlayPoc();

    public static Io getAudioIoPlayPoc() {
        return Io.fromValue(nativeGetAudioApiPlayPoc());
    }

    public native static boolean enableBurstRecording(boolean enable, String directory, byte[] data);

    public native static boolean enableTransportLog(boolean enable);

    public native static boolean enablePocAutoAnswer(boolean enable);

    public native static boolean enableNativeVideoDecoder(boolean enable);

    public native static boolean enableNativeVideoEncoder(boolean enable);

    public native static boolean enableHardwareCodec(boolean enable);

    public native static boolean enableACamera(boolean enable);

    public native static boolean forceTcpFallback(boolean enable);

    public native static boolean setAssetManager(AssetManager sAssetManager);

    /**
     * Set the Call-Id generator for INVITE, REGISTER and SUBSCRIBE requests "identifier"
     *
     * @param idGenerator an interface in order to call the getCallId method
     */
    public native static boolean setCallIdGenerator(CallIdGeneratorInterface idGenerator);

    /**
     * Entries are applied one at a time, in the map's iteration order. The three MBMS middleware
     * keys are handled in Java and enable their middleware only when the value is exactly "true",
     * which is case-sensitive, so "True" disables it; a null value for one of these keys throws
     * NullPointerException. Every other key goes to the native setConfigurationValue, whose
     * boolean result is discarded, so an unknown key or a rejected value is not reported to the
     * caller.
     */
    public static void setGlobalConfiguration(Map<String, String> configuration) {
        for (Map.Entry<String, String> param : configuration.entrySet()) {
            String key = param.getKey();
            String value = param.getValue();
            switch (key) {
                case "voip_mcptt_mbms_middleware_android_enabled":
                    MbmsGroupCallSession.enableAndroid(value.equals("true"));
                    break;
                case "voip_mcptt_mbms_middleware_qualcomm_enabled":
                    MbmsGroupCallSession.enableQualcomm(value.equals("true"));
                    break;
                case "voip_mcptt_mbms_middleware_mcop_enabled":
                    MbmsGroupCallSession.enableMcop(value.equals("true"));
                    break;
                default:
                    setConfigurationValue(key, value);
                    break;
            }
        }
    }

    private native static boolean setConfigurationValue(String key, String value);

    /**
     * Set the User-Agent prefix of the UA instance
     *
     * @param userAgentPrefix the User-Agent prefix
     */
    public native static boolean setUserAgentPrefix(String userAgentPrefix);

    /**
     * Set the default CA to perform secure communication
     *
     * @param caFileData     CA file data
     * @param caFileName     CA file name
     * @param certificateDir CA directory
     */
    public native static boolean setDefaultCa(String caFileData, String caFileName, String certificateDir);

    /**
     * Set the secret
     *
     * @param secret     secret data
     */
    public native static boolean setSecret(byte[] secret);

    /**
     * EnableFips enables FIPS cryptographic functions.
     *
     * @param flag true to enable FIPS cryptographics.
     */
    private native static boolean enableFipsCryptography(boolean flag);

    /**
     * ConfigureFipsCryptography configures FIPS cryptographic functions.
     *
     * @param fingerprint Specifies the SHA256 fingerprint of the library (fips.so)
     * @param dir is the location of the folder where the library (fips.so) is placed.
     */
    private native static boolean configureFipsCryptography(String fingerprint, String dir);

    public native static boolean isNativeEncoderSupported();

    public native static boolean isNativeDecoderSupported();

    public native static boolean setFakeMicFilePath(String filePath);

    /**
     * Deletes any existing file at filePath, then copies the named asset into it 1024 bytes at a
     * time; read returns -1 at end of stream, which ends the loop. Try-with-resources closes both
     * streams even when a read or write throws, and the IOException is passed on to
     * configureFipsCryptography, which logs it.
     */
    private static File getFileFromAssets(AssetManager assetManager, String fileName, String filePath) throws IOException {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

        try (OutputStream outputStream = new FileOutputStream(file)) {
            try (InputStream inputStream = assetManager.open(fileName)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }
        }
        return file;
    }

}
