/*
 * Declares no-argument accessors that return the location screen's widgets by their concrete
 * layout and widget types. Implementations decide where each view comes from, and most callers
 * need no casts.
 */
package app.geolocation.map;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public interface ScreenViews {
    RecyclerView placesList();

    ProgressBar placesProgress();

    TextView placesIndicator();

    CustomFontTextView placesHeader();

    CustomFontButton shareButton();

    RelativeLayout placesContainer();

    FrameLayout mapContainer();

    ImageView markerView();

    /**
     * Only this accessor returns a plain View, so callers needing a specific widget must cast it.
     */
    View permissionView();

    ConstraintLayout contentLayout();
}
