package app.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.walkietalkie.view.McpttPushButtonView;
import com.dormeren.smartms.ui.view.AutoReconnectView;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * Abstract binding of layout channel_item_kt (the PTT channel call screen: contact section, labels, group avatars, MCPTT push button, auto-reconnect, main actions), bound by CallScreenBinding.
 */
public abstract class CallScreenBaseBinding extends ViewDataBinding {

    public final RelativeLayout contactSection;
    public final CustomFontTextView errorMessageView;
    public final AutoReconnectView autoReconnectView;
    public final CustomFontTextView secondaryLabelView;
    public final CustomFontTextView incomingMessageLabelView;
    public final View idLabelView;
    public final BezelImageView groupAvatar1;
    public final BezelImageView groupAvatar2;
    public final CustomFontTextView groupCallLabelView;
    public final ImageView mcpttImageView;
    public final CustomFontTextView callStatusLabelView;
    public final CustomFontTextView callActiveLabelView;
    public final CustomFontTextView callNameLabelView;
    public final SwSwitch groupCallMessageView;
    public final McpttPushButtonView pushButtonView;
    public final CheckBox autoReconnectCheckBox;
    public final RelativeLayout autoReconnectContainer;
    public final LinearLayout mainActionsLayout;
    public final AppCompatImageButton closeButton;
    public final AppCompatImageView mcpttAnimationView;

    protected CallScreenBaseBinding(Object bindingComponent, View root,
            RelativeLayout contactSection,
            CustomFontTextView errorMessageView,
            AutoReconnectView autoReconnectView,
            CustomFontTextView secondaryLabelView,
            CustomFontTextView incomingMessageLabelView,
            View idLabelView,
            BezelImageView groupAvatar1,
            BezelImageView groupAvatar2,
            CustomFontTextView groupCallLabelView,
            ImageView mcpttImageView,
            CustomFontTextView callStatusLabelView,
            CustomFontTextView callActiveLabelView,
            CustomFontTextView callNameLabelView,
            SwSwitch groupCallMessageView,
            McpttPushButtonView pushButtonView,
            CheckBox autoReconnectCheckBox,
            RelativeLayout autoReconnectContainer,
            LinearLayout mainActionsLayout,
            AppCompatImageButton closeButton,
            AppCompatImageView mcpttAnimationView) {
        super(bindingComponent, root, 0);
        this.contactSection = contactSection;
        this.errorMessageView = errorMessageView;
        this.autoReconnectView = autoReconnectView;
        this.secondaryLabelView = secondaryLabelView;
        this.incomingMessageLabelView = incomingMessageLabelView;
        this.idLabelView = idLabelView;
        this.groupAvatar1 = groupAvatar1;
        this.groupAvatar2 = groupAvatar2;
        this.groupCallLabelView = groupCallLabelView;
        this.mcpttImageView = mcpttImageView;
        this.callStatusLabelView = callStatusLabelView;
        this.callActiveLabelView = callActiveLabelView;
        this.callNameLabelView = callNameLabelView;
        this.groupCallMessageView = groupCallMessageView;
        this.pushButtonView = pushButtonView;
        this.autoReconnectCheckBox = autoReconnectCheckBox;
        this.autoReconnectContainer = autoReconnectContainer;
        this.mainActionsLayout = mainActionsLayout;
        this.closeButton = closeButton;
        this.mcpttAnimationView = mcpttAnimationView;
    }

    @NonNull
    public static CallScreenBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.channel_item_kt, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
