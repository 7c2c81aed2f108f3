/*
 * Extension config backed by a Config bundle; the camera id is read back from that bundle under
 * CAMERA_ID_KEY.
 */
package androidx.camera.extensions;

import camera.Config;
import camera.CameraId;
import camera.ExtensionConfig;
import camera.Option;

public final class b_2 implements ExtensionConfig {

    public final Config a;

    /**
     * Integer-typed option key for the extension mode, written by c_2.
     */
    public static final Option b = new Option(null,
        Integer.TYPE, "camerax.extensions.extensionMode");

    public b_2(Config config) {
        this.a = config;
    }

    @Override
    public final CameraId getCameraId() {
        return (CameraId) retrieveOption(ExtensionConfig.CAMERA_ID_KEY);
    }

    @Override
    public final Config getConfig() {
        return this.a;
    }
}
