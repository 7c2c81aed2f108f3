/*
 * Keeps each permission callback from the SDK in the main manager's shared set and asks the user
 * for the permissions. While the application is in the foreground with a current activity, it asks
 * through PermissionUtil. Otherwise it shows a ChannelRestorePermissionNotification listing the
 * permissions.
 */
package app.main;

import logging.LogHelper;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.CommonUtil;
import app.util.PermissionUtil;
import app.notification3.ChannelRestorePermissionNotification;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.call.STWRequestPermissionCallBack;
import com.dormeren.smartms.lib.core.api.call.STWRequestPermissionListener;

import java.util.HashSet;
import text.StringFormatter;

/**
 * Implementation of {@link STWRequestPermissionListener} which asks the user for the permissions requested by the SDK,
 * directly when the application is in the foreground or through a notification otherwise.
 */
public final class PermissionRequestListener implements STWRequestPermissionListener {
    /**
     * Holds the permissionCallbacks set that this listener creates and fills.
     */
    public final MainManager manager;

    /**
     * Set the {@link MainManager} manager.
     *
     * @param manager Main manager
     */
    public PermissionRequestListener(@NonNull MainManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCheckRequestPermission(String[] permissions, STWRequestPermissionCallBack STWRequestPermissionCallBack) {
        // An empty request is dropped before its callback is stored, so that callback is never
        // kept.
        if (permissions.length == 0) {
            return;
        }
        // The set is created on first use. Because it is a HashSet, a callback added twice is kept
        // once.
        if (this.manager.permissionCallbacks == null) {
            this.manager.permissionCallbacks = new HashSet<>();
        }
        this.manager.permissionCallbacks.add(STWRequestPermissionCallBack);

        boolean isApplicationFront = CommonUtil.isApplicationInForeground(MainApplication.getContext());
        LogHelper.logValue("isApplicationFront = ", isApplicationFront, LOGGER,
                Pair.create("MainManager", "startChannelAlreadyForceClosed"), "VOIP");
        // Being in the foreground is not enough; with no current activity the notification path is
        // taken. The request code passed is 96.
        if (isApplicationFront && MainApplication.getInstance().getCurrentActivity() != null) {
            PermissionUtil.requestPermissions(MainApplication.getInstance().getCurrentActivity(),
                    permissions, 96);
        } else {
            new ChannelRestorePermissionNotification(MainApplication.getContext(), permissions).showNotification();
        }
    }
}
