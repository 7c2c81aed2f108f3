/*
 * Base binding for a VoIP session item. It holds the separator, caller name, date, duration and
 * time views as final fields, plus four nullable variables (session, show-details flag,
 * conversation type and message). A subclass implements the abstract setters for these variables.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.call.STWVoIPSession;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class VoipSessionBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    // variables
    @Nullable
    public STWVoIPSession mSession;
    /**
     * mShowDetails and mConversationType are boxed, so null is a possible value distinct from
     * false or 0.
     */
    @Nullable
    public Boolean mShowDetails;
    @Nullable
    public Integer mConversationType;
    @Nullable
    public STWVoIPMessage mMessage;
    // views
    @NonNull
    public final View separator;
    @NonNull
    public final CustomFontTextView callerNameView;
    @NonNull
    public final CustomFontTextView dateView;
    @NonNull
    public final CustomFontTextView durationView;
    @NonNull
    public final CustomFontTextView timeView;

    public VoipSessionBinding(@Nullable Object bindingComponent, @NonNull View root, View separator, CustomFontTextView callerNameView, CustomFontTextView dateView, CustomFontTextView durationView, CustomFontTextView timeView) {
        // No local fields are observed; the variables change through the setters below.
        super(bindingComponent, root, 0);
        this.separator = separator;
        this.callerNameView = callerNameView;
        this.dateView = dateView;
        this.durationView = durationView;
        this.timeView = timeView;
    }
    /**
     * The setters are abstract so callers can set variables through this type without knowing the
     * concrete binding.
     */
    public abstract void setSession(@Nullable STWVoIPSession session);
    public abstract void setMessage(@Nullable STWVoIPMessage message);
    public abstract void setShowDetails(@Nullable Boolean showDetails);
    public abstract void setConversationType(@Nullable Integer conversationType);
}
