/*
 * Declares the views and bound variables of a message row: background, container, acknowledge
 * icon, body and contact-type texts, guest area, and an included status row binding. The
 * constructor fixes the view references once. Callers set the message, conversation type, cluster
 * type and view model through four abstract setters, and subclass implementations decide how those
 * values are stored and bound.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class MgmMessageViewBinding extends ViewDataBinding {
  public Integer mConversationType;

  public STWMGMMessage mMessage;

  public MessagePagedAdapter.ClusterType mClusterType;

  public MessageActivityViewModel mViewModel;

  public final AppCompatImageView background;

  public final LinearLayout containerLayout;

  public final AppCompatImageButton acknowledgeIcon;

  public final CustomFontTextView bodyText;

  public final CustomFontTextView contactType;

  public final LinearLayout guestVisibility;

  /**
   * Binding of the included status row, held in place of its root view so its own variables can be
   * set.
   */
  public final MessageStatusBinding stateView;

  public MgmMessageViewBinding(Object _bindingComponent, View _root,
      AppCompatImageView background, LinearLayout containerLayout,
      AppCompatImageButton acknowledgeIcon, CustomFontTextView bodyText,
      CustomFontTextView contactType, LinearLayout guestVisibility, MessageStatusBinding stateView) {
    // One local field slot is reserved, so a subclass can register one observable at index 0.
    super(_bindingComponent, _root, 1);
    this.background = background;
    this.containerLayout = containerLayout;
    this.acknowledgeIcon = acknowledgeIcon;
    this.bodyText = bodyText;
    this.contactType = contactType;
    this.guestVisibility = guestVisibility;
    this.stateView = stateView;
  }

  public abstract void setConversationType(Integer ConversationType);

  public abstract void setMessage(STWMGMMessage Message);

  public abstract void setClusterType(
      MessagePagedAdapter.ClusterType ClusterType);

  public abstract void setViewModel(MessageActivityViewModel ViewModel);
}
