/*
 * Reacts to push-to-talk floor control events for the message composer. Only a granted or taken
 * floor does real work, and both call the parent's onAudioRecordFinished with null. An owner
 * update is only logged, and every other event is ignored.
 */
package app.ui.listener;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.message.MessageContentEditView;

/**
 * Listener on PTT floor control events.
 */
public final class PttFloorListener implements PocFloorControlEventListener {

    private static final String TAG = "MessageContentEditView";

    public final MessageContentEditView parent;

    public PttFloorListener(MessageContentEditView parent) {
        this.parent = parent;
    }

    /**
     * Left empty, because a change of active PTT call needs no action in the composer.
     */
    @Override
    public final void onActivePTTCallChanged() {
    }

    @Override
    public final void onFloorControlRevoke(STWVCall call, int ssrc) {
    }

    /**
     * A granted floor passes null to onAudioRecordFinished, as a taken floor does.
     */
    @Override
    public final void onFloorControlGranted(STWVCall call, int ssrc, boolean taken) {
        parent.onAudioRecordFinished(null);
    }

    @Override
    public final void onFloorControlIdle(STWVCall call, int ssrc) {
    }

    @Override
    public final void onFloorControlDeny(STWVCall call, int ssrc) {
    }

    @Override
    public final void onFloorControlRelease(STWVCall call, int ssrc) {
    }

    @Override
    public final void onFloorControlRequest(STWVCall call, int ssrc) {
    }

    /**
     * The priority, owner and in-use priority values are not read, so every take gives the same
     * call whatever its priority.
     */
    @Override
    public final void onFloorControlTaken(STWVCall call, int ssrc, boolean priorityFlag, String owner, int inUsePriority) {
        parent.onAudioRecordFinished(null);
    }

    @Override
    public final void onFloorControlUpdated(STWVCall call, String floorOwnerURI) {
        // Only logs that the owner changed, and the floorOwnerURI value itself is not written to
        // the log.
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onFloorControlUpdated"), "VOIP", "Floor owner id updated");
    }

    @Override
    public final void onNewFloorControlStatus(STWVCall call, int status) {
    }

    @Override
    public final void onNotifyUserTalkingInOtherChannel() {

    }

}
