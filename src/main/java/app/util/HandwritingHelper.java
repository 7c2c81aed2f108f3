/*
 * Wraps the stylus handwriting APIs so that an EditText can act as a handwriting delegate and a
 * SearchBar's handwriting area can be widened.
 */
package app.util;

import android.widget.EditText;

import com.google.android.material.search.SearchBar;

public abstract class HandwritingHelper {
    public static void enableHandwritingDelegate(EditText editText) {
        editText.setIsHandwritingDelegate(true);
    }

    public static void setHandwritingOffsets(SearchBar searchBar, float leftOffset, float rightOffset) {
        // Only the left and right edges grow; top and bottom offsets stay 0, so the touch area
        // widens but does not get taller.
        searchBar.setHandwritingBoundsOffsets(leftOffset, 0.0f, rightOffset, 0.0f);
    }
}
