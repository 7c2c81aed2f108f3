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
 * Abstract binding of layout contact_bottom_bar (the contact list's bottom bar buttons and its filter views), bound by ContactFilterBinding; fields in its constructor order, named as ContactBottomBarKt reads them (alphabetical, as generated bindings keep them).
 */
public abstract class ContactBottomBarBinding extends ViewDataBinding {

    public final AppCompatImageButton bottomDialerButton;
    public final AppCompatImageButton checkContactButton;
    public final AppCompatImageButton contactFilterOptionButton;
    public final AppCompatImageButton multiselectButton;
    public final AppCompatImageButton openNewConversationButton;
    public final AppCompatImageButton searchButton;
    public final AppCompatImageButton shareVideoStreamingButton;
    public final AppCompatImageButton standardFilterButton;
    public final AppCompatImageButton voipButton;
    public final ContactFilterView contactFilterView;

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
        this.bottomDialerButton = button1;
        this.checkContactButton = button2;
        this.contactFilterOptionButton = button3;
        this.multiselectButton = button4;
        this.openNewConversationButton = button5;
        this.searchButton = button6;
        this.shareVideoStreamingButton = button7;
        this.standardFilterButton = button8;
        this.voipButton = button9;
        this.contactFilterView = filterView;
    }

    @NonNull
    public static ContactBottomBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.contact_bottom_bar, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
