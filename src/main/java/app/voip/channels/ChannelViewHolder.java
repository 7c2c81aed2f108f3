package app.voip.channels;

import app.settings.CustomChannelFragment;

import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.VoipChannelItem;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.channel.ChannelItemView;

/**
 * Un {@link RecyclerView.ViewHolder} qui bind un element {@link ChannelItemView} contenant les informations
 * d'un canal.
 */
public final class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    //#region Proprietes publiques

    /**
     * L'élément cliquable des channels
     */
    public final ChannelItemView channelView;

    //#endregion

    //#region Proprietes privees

    public final ChannelClickListener listener;

    //#endregion

    //#region Constructeur & initialisation

    /**
     * Créé une nouvelle instance de {@link ChannelViewHolder}.
     *
     * @param itemView L'élément cliquable pour un item du Recyclerview.
     * @param listener Gestionnaire des evenements utilisateur sur un item. Peut être nulle.
     */
    public ChannelViewHolder(@NonNull ChannelItemView itemView, @Nullable ChannelClickListener listener) {
        // Holds a channel row view and forwards clicks on it.
        super(itemView);
        this.channelView = itemView;
        this.listener = listener;

        // The holder itself handles both click kinds for the row.
        channelView.setOnClickListener(this);
        channelView.setOnLongClickListener(this);
    }

    //#endregion

    //#region OnClick

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing.
        if (listener != null) {
            getAdapterPosition();
            // Throws ClassCastException if the listener is not a CustomChannelFragment.
            CustomChannelFragment fragment = (CustomChannelFragment) listener;
            // The cast holds because the listeners are set on the ChannelItemView in the
            // constructor.
            VoipChannelItem channelItem = ((ChannelItemView) v).getChannelItem();
            if (channelItem == null) {
                STWLoggerHelper.LOGGER.d(Pair.create("CustomChannelFragment", "onVoIPChannelClicked"),
                        "VOIP|VOIP_Channel", "voipChannelItem value : item null");
            } else {
                // Picking a channel closes the channel picker overlay when it is open.
                if (fragment.overlayVisible) fragment.toggleOverlay();
                Long sessionId = channelItem.getChannelSessionId();
                // Only an active channel has a call that can be brought to the front
                if (channelItem.getActiveChannel() == 1) {
                    // Call ids use the same "group:" prefix as the session holder id set when
                    // binding.
                    STWVCall call = STWCallManager.getInstance().getCallWithID("group:" + sessionId);
                    // An active channel may still have no call registered under this id, so null
                    // is skipped.
                    if (call != null) {
                        STWCallManager.getInstance().setActiveCall(call);
                    }
                }
            }
        }
    }

    //#endregion

    //#region OnLongClick


    @Override
    public boolean onLongClick(View view) {
        // Returns true even without a listener, so the long press is always consumed and no click
        // follows.
        if (listener != null) {
            getAdapterPosition();
        }
        return true;
    }

    //#endregion
}
