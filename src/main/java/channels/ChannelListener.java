package channels;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Floor and flood events of an MCPTT channel session, as a push button hears them
 * (BasePushButtonView.channelListener; McpttPushButton sets a no-op one when none is given).
 */
public interface ChannelListener {

    void onFloorTaken(@NonNull String currentUserTalkerAlias);

    void onFloorTakenFailure(@NonNull String message);

    void onFloorIdle(@NonNull String lastUserTalkerAlias);

    void onFloorReleasedFailure(@NonNull String message);

    void onFloodAck();

    void onFloodCancel(@NonNull String session);

    void onRemovedFromFloodList();

    void onFloodNotify(int queuePosition, int queueSize);

    void onReceivingAudioPacket();

    void onSessionEnded();

    void onNetworkStatsReported(@Nullable String session, int kpiQuality);
}
