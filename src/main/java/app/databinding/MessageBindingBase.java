package app.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyOnOffMessage;
import com.dormeren.smartms.messaging.util.MgmMessageBindingUtilKt;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Abstract binding of layout emergency_message_on_off (the emergency on/off message row: message text, on/off title and layout, time), bound by EmergencyMessageBinding.
 */
public abstract class MessageBindingBase extends ViewDataBinding {

    public final CustomFontTextView mgmMessageText;
    public final CustomFontTextView onOffTitleText;
    public final RelativeLayout onOffTextLayout;
    public final CustomFontTextView timeText;
    public final LinearLayout linearLayout3;

    protected MessageBindingBase(Object bindingComponent, View root,
            CustomFontTextView mgmMessageText,
            CustomFontTextView onOffTitleText,
            RelativeLayout onOffTextLayout,
            CustomFontTextView timeText,
            LinearLayout linearLayout3) {
        super(bindingComponent, root, 0);
        this.mgmMessageText = mgmMessageText;
        this.onOffTitleText = onOffTitleText;
        this.onOffTextLayout = onOffTextLayout;
        this.timeText = timeText;
        this.linearLayout3 = linearLayout3;
    }

    /** Variable message (BR.message): the emergency on/off message shown. */
    protected STWBaseMessage message;

    public abstract void setMessage(STWEmergencyOnOffMessage message);

    @NonNull
    public static MessageBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.emergency_message_on_off, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
