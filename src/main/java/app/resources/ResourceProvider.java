package app.resources;

import android.content.res.Resources;

import core.SdkEnvironment;

/**
 * Gives the SDK's configuration code the application's resources (default SIP and VoIP log levels,
 * stack names, ports).
 */
public final class ResourceProvider {
    private static final ResourceProvider INSTANCE = new ResourceProvider();

    private ResourceProvider() {
    }

    public static ResourceProvider getInstance() {
        return INSTANCE;
    }

    public Resources getResources() {
        return SdkEnvironment.sdkState.context.getResources();
    }
}
