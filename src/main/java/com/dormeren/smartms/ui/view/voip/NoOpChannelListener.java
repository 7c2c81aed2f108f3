package com.dormeren.smartms.ui.view.voip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import channels.ChannelListener;

/**
 * The push buttons' fallback channel listener: ignores every floor / flood / session event, so
 * that the channel-event calls always find a listener (the same fallback McpttPushButton sets
 * inline when none was given).
 */
public final class NoOpChannelListener implements ChannelListener {

    @Override
    public void onFloorTaken(@NonNull String currentUserTalkerAlias) {
    }

    @Override
    public void onFloorTakenFailure(@NonNull String message) {
    }

    @Override
    public void onFloorIdle(@NonNull String lastUserTalkerAlias) {
    }

    @Override
    public void onFloorReleasedFailure(@NonNull String message) {
    }

    @Override
    public void onFloodAck() {
    }

    @Override
    public void onFloodCancel(@NonNull String session) {
    }

    @Override
    public void onRemovedFromFloodList() {
    }

    @Override
    public void onFloodNotify(int queuePosition, int queueSize) {
    }

    @Override
    public void onReceivingAudioPacket() {
    }

    @Override
    public void onSessionEnded() {
    }

    @Override
    public void onNetworkStatsReported(@Nullable String session, int kpiQuality) {
    }
}
