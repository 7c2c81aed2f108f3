/*
 * Abstract holder for a layout with two RadioGroups, kept as final fields, and with no observable
 * values. inflate creates it from R.layout.dialog_activate_floor_control_on with no parent and the
 * default binding component, so the caller attaches the root.
 */
package app.databinding;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class RadioGroupBinding extends ViewDataBinding {

    public static final int LOCAL_FIELD_COUNT;

    @NonNull
    public final RadioGroup firstGroup;
    @NonNull
    public final RadioGroup secondGroup;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    public RadioGroupBinding(
            @Nullable Object bindingComponent,
            View root,
            RadioGroup firstGroup,
            RadioGroup secondGroup
    ) {
        // Zero observable fields, matching LOCAL_FIELD_COUNT.
        super(bindingComponent, root, 0);
        this.firstGroup = firstGroup;
        this.secondGroup = secondGroup;
    }

    public static RadioGroupBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.dialog_activate_floor_control_on, null,
                false, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
