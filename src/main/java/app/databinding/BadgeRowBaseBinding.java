package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.BadgerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Base binding of the three-tab switch row (BadgeRowBinding): the left, center and right tabs with
 * their texts, and the badge of the left tab.
 */
public abstract class BadgeRowBaseBinding extends ViewDataBinding {
    public final CustomFontTextView centerTabText;
    public final LinearLayout centerTab;
    public final CustomFontTextView leftTabText;
    public final BadgerView leftBadge;
    public final LinearLayout leftTab;
    public final CustomFontTextView rightTabText;
    public final LinearLayout rightTab;

    public BadgeRowBaseBinding(Object bindingComponent, View root, CustomFontTextView centerTabText,
            LinearLayout centerTab, CustomFontTextView leftTabText, BadgerView leftBadge, LinearLayout leftTab,
            CustomFontTextView rightTabText, LinearLayout rightTab) {
        super(bindingComponent, root, 0);
        this.centerTabText = centerTabText;
        this.centerTab = centerTab;
        this.leftTabText = leftTabText;
        this.leftBadge = leftBadge;
        this.leftTab = leftTab;
        this.rightTabText = rightTabText;
        this.rightTab = rightTab;
    }
}
