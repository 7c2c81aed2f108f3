/*
 * Serves TeloSystem device callbacks while MainManager reports the application alive. Selecting
 * the PTT menu fetches the active call's title and state as a pair and passes that pair unchanged
 * to the TeloSystem manager to draw. The sure and back actions are not acted on.
 */
package app.main;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.VoipCallUtil;

import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.telosystem.api.ITeloSystemManagerCallback;
import com.dormeren.smartms.lib.telosystem.api.STWTeloSystemManager;

public final class TeloSystemCallbackHandler implements ITeloSystemManagerCallback {

    public final MainManager mainManager;

    public TeloSystemCallbackHandler(MainManager mainManager) {
        this.mainManager = mainManager;
    }

    @Override
    public final boolean shouldHandleActions() {
        return MainManager.isApplicationAlive();
    }

    @Override
    public final void onPTTMenuSelected() {
        // first holds the group name and second the channel state, as the log line below shows.
        Pair<String, String> data = VoipCallUtil.getActiveCallTitleAndState();
        String groupName = data.first;
        String channelState = data.second;
        LOGGER.d(create("MainManager", "onPTTMenuSelected"), "HARDWARE", " groupName = " + groupName + " ,channelState = " + channelState);
        STWTeloSystemManager.getInstance().drawText(MainApplication.getContext(), data);
    }

    @Override
    public final void onSureActionReceived() {

    }

    @Override
    public final void onBackActionReceived() {

    }
}
