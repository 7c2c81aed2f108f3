/*
 * Loads VoIP channels as two lists, recent channels and all channels, unfiltered when query is
 * empty or filtered by query. It then sorts both by rank and returns Pair(query, Pair(recent,
 * all)). rank places each channel in a priority level from its active state and its group's
 * contact settings, and ChannelComparator calls back into rank for every comparison.
 */
package app.messaging4;

import app.util.StringUtils;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.VoipChannelItem;

import java.util.Collections;
import java.util.List;

import logging.LogHelper;

public final class VoipChannelTaskLoader extends androidx.loader.content.AsyncTaskLoader<Object> {
    public final String query;

    public VoipChannelTaskLoader(Context context, String query) {
        super(context);
        this.query = query;
    }

    @Override
    public final Object loadInBackground() {
        String query = this.query;
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        delegate.i(Pair.create("ChannelFragmentTaskLoader", "loadInBackground"), "VOIP|VOIP_Channel", " Start Init Data : ");
        Context context = getContext();
        List channelsByLastTransmission;
        List allChannels;
        if (StringUtils.isEmpty(query)) {
            boolean multiChannel = STWCallManager.getInstance().isMultiChannelAllowed(context);
            // In browse mode the multi-channel setting is passed for both flags of each call,
            // unless the boolean resource read below selects true and false for the full list.
            channelsByLastTransmission = STWCallManager.getInstance().getRecentVoipChannels(context, multiChannel, multiChannel);
            if (LogHelper.readBoolean(2131034178)) {
                allChannels = STWCallManager.getInstance().getAllVoipChannels(context, true, false);
            } else {
                allChannels = STWCallManager.getInstance().getAllVoipChannels(context, multiChannel, multiChannel);
            }
        } else {
            channelsByLastTransmission = STWCallManager.getInstance().getRecentChannelListBySelection(context, query);
            allChannels = STWCallManager.getInstance().getAllChannelListBySelection(context, query);
        }
        delegate.d(Pair.create("ChannelFragmentTaskLoader", "loadInBackground"), "VOIP|VOIP_Channel", " is search mode : " + (!StringUtils.isEmpty(query)));
        // Collections.sort is stable, so channels with equal rank keep the order the call manager
        // returned.
        Collections.sort(allChannels, new ChannelComparator(this, 0));
        Collections.sort(channelsByLastTransmission, new ChannelComparator(this, 1));
        return Pair.create(query, Pair.create(channelsByLastTransmission, allChannels));
    }

    /**
     * Lower values sort first. A null item gives -1, and a channel with getActiveChannel() == 1 in
     * an auto-connecting group that does not deny transmission gives 1. Other active channels give
     * 2, or 3 when their group denies transmission, and every inactive channel gives 4. Automatic
     * connection counts only when multi-channel is allowed. Example: an active channel whose group
     * denies transmission scores 3 even with automatic connection set.
     */
    public final int rank(VoipChannelItem channelItem) {
        boolean isGroupAutomaticConnection = false;
        if (channelItem == null) {
            return -1;
        }
        String groupId = String.valueOf(channelItem.getChannelSessionId());
        Context context = getContext();
        ContactItem deniedGroup = STWContactManager.getInstance().getContactByGroupId(context, groupId);
        boolean isGroupDenyTransmission = deniedGroup != null && deniedGroup.isGroupDenyTransmission();
        if (STWCallManager.getInstance().isMultiChannelAllowed(context)) {
            ContactItem contactByGroupId = STWContactManager.getInstance().getContactByGroupId(context, groupId);
            if (contactByGroupId != null && contactByGroupId.isGroupAutomaticConnection()) {
                isGroupAutomaticConnection = true;
            }
        }
        if (isGroupAutomaticConnection && !isGroupDenyTransmission) {
            return channelItem.getActiveChannel() == 1 ? 1 : 4;
        }
        if (channelItem.getActiveChannel() == 1) {
            return isGroupDenyTransmission ? 3 : 2;
        }
        return 4;
    }
}
