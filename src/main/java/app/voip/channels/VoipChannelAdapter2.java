/*
 * RecyclerView adapter that shows the channels list as ChannelItemView rows. onCreateViewHolder
 * builds a full-width view wrapped in a ChannelViewHolder that shares the adapter's listener.
 * onBindViewHolder gives that view its channel and moves its call-manager listeners to the
 * channel's "group:" session. Item ids come from each channel's session id. The channels list may
 * be null and is assigned directly by callers, so every method checks positions against it.
 */
package app.voip.channels;

import app.util.ListUtils;

import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.VoipChannelItem;
import com.dormeren.smartms.ui.view.channel.ChannelItemView;

import java.util.ArrayList;

public final class VoipChannelAdapter2 extends RecyclerView.Adapter {

    //#endregion

    //#region metier

    @Nullable
    public final ChannelClickListener listener;

    //#endregion

    //#region Constructeur & initialisation

    public ArrayList<VoipChannelItem> channels = null;
    /**
     *
     * @param activity L'activité hôte.
     * @param listener Gestionnaire des evenements utilisateur sur les items.
     */
    public VoipChannelAdapter2(@NonNull final Context activity, @Nullable final ChannelClickListener listener) {
        // Stable ids make getItemId the identity RecyclerView uses across updates, so it must
        // return the same value for a channel each time.
        setHasStableIds(true);
        this.listener = listener;
    }

    //#endregion

    //#region Gestion des items

    @Override
    public long getItemId(int position) {
        VoipChannelItem voipChannelItem = null;
        // An empty list or out-of-range position falls back to the default id instead of throwing.
        // For example, position 5 with 3 channels returns super.getItemId(5).
        if (ListUtils.isNotEmpty(channels) && position >= 0 && position < channels.size()) {
            voipChannelItem = channels.get(position);
        }
        return voipChannelItem == null
                ?
                super.getItemId(position)
                :
                voipChannelItem.getChannelSessionId();
    }

    /**
     * Liaison entre l'élément de données à la position spécifiée et sa vue.
     * @param viewHolder Le support de la vue a mettre à jour
     * @param position La position de l'item
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates ChannelViewHolder instances.
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) viewHolder;

        VoipChannelItem channelItem = null;
        if (ListUtils.isNotEmpty(channels) && position >= 0 && position < channels.size()) {
            channelItem = channels.get(position);
        }
        // When there is no channel, the method only logs, and a recycled view keeps whatever
        // channel it showed before.
        if (channelItem == null)
        {
        	STWLoggerHelper.LOGGER.d(Pair.create("VoIPChannelRecyclerAdapter", "onBindViewHolder"), "THREAD", "voipChannelItem is null");
        	return;
        }
        
        channelViewHolder.channelView.setSessionHolderId("group:" + channelItem.getChannelSessionId());
        channelViewHolder.channelView.setChannelItem(channelItem);

        // Re-register the view for the session events of the newly bound channel
        ChannelItemView channelView = channelViewHolder.channelView;
        // The id is the same "group:" + session id format that ChannelViewHolder uses to look up
        // the call. For example, session 42 gives "group:42".
        String sessionHolderId = "group:" + channelItem.getChannelSessionId();
        // A recycled view may still be registered for its previous channel. Unregistering first
        // keeps it from receiving events from two sessions.
        if (channelView.registeredForEvents) {
            STWCallManager.getInstance().unregisterForSessionEvents(null, channelView.sessionListener,
                    channelView.callListener, channelView.participantListener);
        }
        STWCallManager.getInstance().registerForSessionEvents(null, channelView.sessionListener,
                channelView.callListener, channelView.participantListener, sessionHolderId);
        // Setting the flag only after registering means the next bind of this view unregisters
        // before registering again.
        channelView.registeredForEvents = true;
    }
	//#endregion
    
    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows.
        return !ListUtils.isNotEmpty(channels) ? 0 : channels.size();
    }

    //#region Gestion des viewHolder

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int arg1) {
        Context context = parentViewGroup.getContext();

        final ChannelItemView horizontalListItemView = new ChannelItemView(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width row whose height fits
        // its content.
        horizontalListItemView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        // Every holder gets the same listener, which may be null; clicks are then ignored.
        return new ChannelViewHolder(horizontalListItemView, this.listener);
    }

    //#endregion

}
