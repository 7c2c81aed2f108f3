/*
 * Builds the extension config for one camera with the mode fixed at 5. It creates a capabilities
 * object for that mode and initializes it with the camera info. It then fills a mutable options
 * bundle with the mode, a session processor config, the camera id from construction, enabled true
 * and priority 1. The bundle is wrapped in b_2.
 */
package androidx.camera.extensions;

import camera.CameraId;
import camera.CameraInfo;
import camera.ExtensionConfig;
import camera.ExtensionConfigProvider;
import camera.MutableOptionsBundle;

import events.EventBus;

import app.dispatch6.PellaNor;

import extender.ExtensionsCapabilities;
import extender.SessionProcessorConfig;

import android.content.Context;

import androidx.camera.extensions.internal.sessionprocessor.w_2;

public final class c_2 implements ExtensionConfigProvider {

    public final EventBus b;
    public final int c;
    public final CameraId d;

    public c_2(final EventBus provider, CameraId cameraId) {
        this.b = provider;
        // the extension mode is fixed
        this.c = 5;
        this.d = cameraId;
    }

    @Override
    public final ExtensionConfig createConfig(CameraInfo cameraInfo, Context context) {
        ExtensionsCapabilities extendersImpl =
                PellaNor.createStorage(this.c);
        // Initialization happens before createSessionProcessor below uses the same object.
        extendersImpl.initialize(cameraInfo);
        SessionProcessorConfig sessionProcessorConfig =
                new SessionProcessorConfig(this.c, extendersImpl);

        MutableOptionsBundle create = MutableOptionsBundle.create();
        int mode = this.c;
        create.insertOption(b_2.b, mode);
        create.insertOption(ExtensionConfig.SESSION_CONFIG_KEY, sessionProcessorConfig);
        create.insertOption(ExtensionConfig.CAMERA_ID_KEY, this.d);
        create.insertOption(ExtensionConfig.IS_ENABLED_KEY, Boolean.TRUE);
        create.insertOption(ExtensionConfig.PRIORITY_KEY, 1);
        w_2 sessionProcessor = extendersImpl.createSessionProcessor(context);
        // The processor key is set only when one was created, so readers of the bundle must allow
        // it to be absent.
        if (sessionProcessor != null) {
            create.insertOption(ExtensionConfig.SESSION_PROCESSOR_KEY, sessionProcessor);
        }
        return new b_2(create);
    }
}
