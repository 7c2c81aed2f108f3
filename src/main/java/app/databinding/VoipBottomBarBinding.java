/*
 * Holds the views of a channel screen: a call list, a bottom bar, two text lines and an
 * operational-status button. The constructor stores each reference once. The static inflate builds
 * the concrete binding through inflateInternal with the default binding component, and the
 * layout-to-binding mapping decides which subclass that is.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.OperationalStatusButton;
import com.dormeren.smartms.ui.view.channel.CustomRecyclerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.voip.view.VoipChannelBottomBarKt;

public abstract class VoipBottomBarBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT;

  public final CustomRecyclerView callList;

  public final VoipChannelBottomBarKt bottomBar;

  public final CustomFontTextView primaryText;

  public final OperationalStatusButton statusButton;

  public final CustomFontTextView secondaryText;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  public VoipBottomBarBinding(Object _bindingComponent, View _root,
      CustomRecyclerView callList, VoipChannelBottomBarKt bottomBar,
      CustomFontTextView primaryText, OperationalStatusButton statusButton,
      CustomFontTextView secondaryText) {
    // Zero local fields are passed, so this binding registers no observable fields.
    super(_bindingComponent, _root, 0);
    this.callList = callList;
    this.bottomBar = bottomBar;
    this.primaryText = primaryText;
    this.statusButton = statusButton;
    this.secondaryText = secondaryText;
  }

    /** Inflates layout fragment_channel_kt, which DataBinderMapperImpl binds to this class's implementation. */
    @androidx.annotation.NonNull
    public static VoipBottomBarBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                              @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false the root only supplies layout parameters; with true the inflated
        // view is also added to it.
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.fragment_channel_kt, root,
                attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
