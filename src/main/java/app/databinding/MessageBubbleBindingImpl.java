/*
 * Shows a message's send state in four text views under a FrameLayout root, driven by one
 * variable, the message. setMessage, or setVariable with id 60, stores the message, sets dirty bit
 * 0x1 and requests a rebind; invalidateAll sets bit 0x2. executeBindings takes and clears the
 * flags under the lock. When either bit is set, it reads the server date and status and pushes
 * them, with the message itself, to the MgmMessageBindingUtilKt helpers.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

public final class MessageBubbleBindingImpl extends MessageSendStateBaseBinding {
  public static final SparseIntArray sViewsWithIds;

  static {
    // view id -> index in the bindings array
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131363604, 5);
    sViewsWithIds.put(2131363608, 6);
    sViewsWithIds.put(2131363606, 7);
  }
  public final android.widget.FrameLayout bubbleRoot;

  public MessageBubbleBindingImpl(View root, DataBindingComponent bindingComponent) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
  }
  private MessageBubbleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root
        , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[4]
        , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[1]
        , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[3]
        , (com.dormeren.smartms.ui.view.customfont.CustomFontTextView) bindings[2]
        );
    this.bubbleRoot = (android.widget.FrameLayout) bindings[0];
    this.bubbleRoot.setTag(null);
    this.statusText.setTag(null);
    this.timeText.setTag(null);
    this.deliveryText.setTag(null);
    this.detailText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 lies inside the 0x3 mask checked in executeBindings, so a full invalidation
        // rewrites every view.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public final boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // 60 is the only id accepted; any other id returns false and leaves the message unchanged.
    if (60 == variableId) {
      setMessage((com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public final void setMessage(com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage Message) {
    this.message = Message;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    // Notifies property observers under the same id 60 before the rebind is requested.
    notifyPropertyChanged(60);
    super.requestRebind();
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Snapshot then clear: a setMessage arriving while the rest of this method runs sets fresh
        // bits and schedules another pass instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage message = this.message;
    java.lang.String messageServerdate = null;
    java.lang.Integer messageStatus = null;
    int messageStatusViewGONEViewVISIBLE = 0;

    if ((dirtyFlags & 0x3L) != 0) {

        // With a null message both values stay null; safeUnbox then turns the null status into 0,
        // so statusText stays VISIBLE.
        if (message != null) {
            // read message.serverdate
            messageServerdate = message.getServerdate();
            // read message.status
            messageStatus = message.getStatus();
        }


        // read ViewDataBinding.safeUnbox(messageStatus)
        boolean messageStatusViewGONEViewVISIBLEMessageViewGONEViewVISIBLE = (androidx.databinding.ViewDataBinding.safeUnbox(messageStatus)) == (1);
        // Bits 0x8 and 0x4 record, in the local copy only, which way the status test went.
        if((dirtyFlags & 0x3L) != 0) {
            if(messageStatusViewGONEViewVISIBLEMessageViewGONEViewVISIBLE) {
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x4L;
            }
        }
        // Example: status 1 gives View.GONE; status 0, 2 or null gives View.VISIBLE.
        if((dirtyFlags & 0x3L) != 0) {
            // read messageStatus == 1 ? View.GONE : View.VISIBLE
            messageStatusViewGONEViewVISIBLE = ((messageStatusViewGONEViewVISIBLEMessageViewGONEViewVISIBLE) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

        // statusText receives both the computed visibility and the formatted server date, while
        // the other three views receive the whole message, which may be null.
        this.statusText.setVisibility(messageStatusViewGONEViewVISIBLE);
        com.dormeren.smartms.messaging.util.MgmMessageBindingUtilKt.setMgmMessageTime(this.statusText, messageServerdate);
        com.dormeren.smartms.messaging.util.MgmMessageBindingUtilKt.handleAckStatus(this.timeText, message);
        com.dormeren.smartms.messaging.util.MgmMessageBindingUtilKt.handleState(this.deliveryText, message);
        com.dormeren.smartms.messaging.util.MgmMessageBindingUtilKt.handleStatus(this.detailText, message);
    }
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
