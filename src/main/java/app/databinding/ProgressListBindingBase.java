package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Abstract binding of layout fragment_voip_contact_detail (a group member's detail: title, member
 * list with progress, and the demote / remove member actions), bound by ProgressListBinding.
 * Fields in ProgressListBinding's constructor order.
 */
public abstract class ProgressListBindingBase extends ViewDataBinding {

    public final ProgressBar progressBar;
    public final RecyclerView listView;
    public final Button removeMember;
    public final CustomFontTextView demoteMemberText;
    public final LinearLayout actionsLayout;
    public final CustomFontTextView groupTitle;
    public final View separator;

    protected ProgressListBindingBase(Object bindingComponent, View root, ProgressBar progressBar,
            RecyclerView listView, Button removeMember, CustomFontTextView demoteMemberText,
            LinearLayout actionsLayout, CustomFontTextView groupTitle, View separator) {
        // The layout observes no fields.
        super(bindingComponent, root, 0);
        this.progressBar = progressBar;
        this.listView = listView;
        this.removeMember = removeMember;
        this.demoteMemberText = demoteMemberText;
        this.actionsLayout = actionsLayout;
        this.groupTitle = groupTitle;
        this.separator = separator;
    }
}
