package S5;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetPreview;

import app.databinding.VideoStreamingHeaderBinding;

/**
 * View binding of the table widget preview screen (layout activity_mybusiness_table_preview,
 * MyBusinessTableWidgetPreviewActivity builds it view by view), under the field names its readers
 * use: the four scroll arrows, the two scroll views, the toolbar, the table preview and the
 * included video streaming header.
 */
public final class PlacesBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    /** Left arrow: shown while the table can still scroll to the start. */
    @NonNull
    public final AppCompatImageView progressBar;
    /** The horizontal scroll view around the table. */
    @NonNull
    public final HorizontalScrollView parentLayout;
    /** Right arrow: shown while the table can still scroll to the end. */
    @NonNull
    public final AppCompatImageView mapPlaceLayout;
    /** Up arrow: shown while the table can still scroll up. */
    @NonNull
    public final AppCompatImageView dividerNearby;
    /** The vertical scroll view around the table. */
    @NonNull
    public final ScrollView textNearby;
    /** The toolbar: the activity's support action bar, titled with the table's label. */
    @NonNull
    public final Toolbar shareButton;
    /** Down arrow: shown while the table can still scroll down. */
    @NonNull
    public final AppCompatImageView placeList;
    /** The table preview itself. */
    @NonNull
    public final TableWidgetPreview textTip;
    /** The included video streaming header bar. */
    @NonNull
    public final VideoStreamingHeaderBinding mapImageView;
    /** Which screen's layout this binding was made for (2: the table preview). */
    public final int kind;

    public PlacesBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView leftArrow,
            @NonNull HorizontalScrollView horizontalScroll, @NonNull AppCompatImageView rightArrow,
            @NonNull AppCompatImageView upArrow, @NonNull ScrollView verticalScroll,
            @NonNull Toolbar toolbar, @NonNull AppCompatImageView downArrow,
            @NonNull TableWidgetPreview tablePreview, @NonNull VideoStreamingHeaderBinding header,
            int kind) {
        this.rootView = rootView;
        this.progressBar = leftArrow;
        this.parentLayout = horizontalScroll;
        this.mapPlaceLayout = rightArrow;
        this.dividerNearby = upArrow;
        this.textNearby = verticalScroll;
        this.shareButton = toolbar;
        this.placeList = downArrow;
        this.textTip = tablePreview;
        this.mapImageView = header;
        this.kind = kind;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
