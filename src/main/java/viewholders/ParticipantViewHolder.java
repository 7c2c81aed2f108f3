/*
 * Holder that also keeps its item view under its concrete VoIPParticipantItemView type, so binding
 * code needs no cast.
 */
package viewholders;

import com.dormeren.smartms.call.common.adapter.VoIPParticipantItemView;

public final class ParticipantViewHolder extends BaseViewHolder {

    public final VoIPParticipantItemView participantView;

    public ParticipantViewHolder(VoIPParticipantItemView itemView) {
        super(itemView);
        participantView = itemView;
    }

}
