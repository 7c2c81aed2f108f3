/*
 * Receives taps from group rows and from single-contact rows, given the tapped view.
 */
package contact.list;

import android.view.View;

public interface ContactSelectionListener {
    void onGroupItemClick(View view);

    void onSingleItemClick(View view);
}
