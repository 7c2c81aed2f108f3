/*
 * Base callbacks plus handing the participant list adapter to the view.
 */
package calling.ui;

import viewholders.ParticipantListAdapter;

public interface AmbientVolumeContract extends BaseCallback {
    void setUpAdapter(ParticipantListAdapter participantListAdapter);
}
