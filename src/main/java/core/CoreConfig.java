/*
 * Mutable holder for the SDK's shared state: the context, the host's callbacks and listeners,
 * feature configs and two enable flags. SdkEnvironment.sdkState holds one such object, and other
 * code reads it from there. The two layout queries read boolean resources from the context once,
 * then reuse the stored result.
 */
package core;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.STWApplicationStateListener;
import com.dormeren.smartms.lib.core.api.STWServiceListener;
import com.dormeren.smartms.lib.core.api.environment.app.ICoreUpgradeCallback;
import com.dormeren.smartms.lib.core.api.environment.database.IDatabaseUpgradeCallback;
import com.dormeren.smartms.lib.core.api.environment.link.ExternalLinkConfig;
import com.dormeren.smartms.lib.core.api.environment.migrations.IMigrationCallback;
import com.dormeren.smartms.lib.core.api.environment.push.PushConfig;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessConfiguration;

public final class CoreConfig {
    public Context context;
    /**
     * Null means the resource hasn't been read yet. It stays null until a layout query runs while
     * context is set.
     */
    public Boolean phoneFlag;
    public ICoreUpgradeCallback coreUpgradeCallback;
    public STWServiceListener serviceListener;
    public STWApplicationStateListener applicationStateListener;
    public IDatabaseUpgradeCallback databaseUpgradeCallback;
    public IMigrationCallback migrationCallback;
    public ExternalLinkConfig externalLinkConfig;
    public PushConfig pushConfig;
    public MyBusinessConfiguration myBusinessConfig;
    public Boolean tabletFlag;
    public boolean isEnabled;
    public boolean isActive;

    public boolean isPhoneLayout() {
        // On the first call with a context, the resource value is read and stored, and later calls
        // return the stored value.
        if (phoneFlag == null) {
            if (context != null) {
                phoneFlag = context.getResources().getBoolean(2131034130);
                return phoneFlag;
            }
            // With no context this returns true without storing it, so a later call after context
            // is set still reads the real resource.
            return true;
        }
        return phoneFlag;
    }

    public boolean isTabletLayout() {
        if (tabletFlag == null) {
            if (context != null) {
                tabletFlag = context.getResources().getBoolean(2131034169);
                return tabletFlag;
            }
            // Like isPhoneLayout, this answers true when there is no context, so both queries can
            // be true at once.
            return true;
        }
        return tabletFlag;
    }
}
