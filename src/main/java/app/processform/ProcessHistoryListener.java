/*
 * Holds a reference to the history activity for the SelectableItem contract and declares no
 * members of its own.
 */
package app.processform;

import adapter.SelectableItem;
import com.dormeren.smartms.mybusiness.activity.ProcessHistoryActivity;

public final class ProcessHistoryListener implements SelectableItem {

    public final ProcessHistoryActivity activity;

    public ProcessHistoryListener(ProcessHistoryActivity activity) {
        this.activity = activity;
    }

}
