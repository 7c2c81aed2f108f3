package app.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.dormeren.smartms.ui.view.contact.ContactFilterView;

/**
 * Abstract binding of layout contact_bottom_bar (the contact list's bottom bar buttons and its filter views), bound by ContactFilterBinding; fields in its constructor order.
 */
public abstract class ContactBottomBarBinding extends ViewDataBinding {

    public final AppCompatImageButton button1;
    public final AppCompatImageButton button2;
    public final AppCompatImageButton button3;
    public final AppCompatImageButton button4;
    public final AppCompatImageButton button5;
    public final AppCompatImageButton button6;
    public final AppCompatImageButton button7;
    public final AppCompatImageButton button8;
    public final AppCompatImageButton button9;
    public final ContactFilterView filterView;

    protected ContactBottomBarBinding(Object bindingComponent, View root,
            AppCompatImageButton button1,
            AppCompatImageButton button2,
            AppCompatImageButton button3,
            AppCompatImageButton button4,
            AppCompatImageButton button5,
            AppCompatImageButton button6,
            AppCompatImageButton button7,
            AppCompatImageButton button8,
            AppCompatImageButton button9,
            ContactFilterView filterView) {
        super(bindingComponent, root, 0);
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.button5 = button5;
        this.button6 = button6;
        this.button7 = button7;
        this.button8 = button8;
        this.button9 = button9;
        this.filterView = filterView;
    }

    @NonNull
    public static ContactBottomBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.contact_bottom_bar, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
