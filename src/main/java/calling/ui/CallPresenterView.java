/*
 * Volume contract plus scrolling to a position and setting a background image from a Uri.
 */
package calling.ui;

import android.net.Uri;

public interface CallPresenterView extends AmbientVolumeContract {

    void scrollToPosition(int position, int scrollCount);

    void setBackgroundImage(Uri photo);
}
