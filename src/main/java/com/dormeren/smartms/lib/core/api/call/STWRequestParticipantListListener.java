package com.dormeren.smartms.lib.core.api.call;

import android.util.SparseArray;

import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import java.util.List;

/**
 * Both overloads must be implemented; the two arrays are keyed by STWParticipantState.
 */
public interface STWRequestParticipantListListener {

    /**
     * Method to give participants list.
     *
     * @param participantsList the list of participants arranged by state (ongoing session participants)
     */
    @Deprecated
    void onParticipantListReceived(SparseArray<List<PhoneItem>> participantsList);

    /**
     * Method to give participants list.
     *
     * @param participantsList the list of participants arranged by state (ongoing session participants)
     * @param forwardList      the list of the forward URIs of the participants arranged by state
     */
    void onParticipantListReceived(SparseArray<List<PhoneItem>> participantsList, SparseArray<List<String>> forwardList);

}
