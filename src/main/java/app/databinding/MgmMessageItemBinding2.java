/*
 * Binds one received message row. It maps eleven view slots, including an included status layout,
 * and turns the conversation type, cluster type and message variables into icon visibility,
 * margin, acknowledgement button state and sender text. Each setter stores its value, sets one
 * dirty bit and requests a rebind. executeBindings snapshots and clears the bits, updates only the
 * views whose inputs changed, then runs the included binding's pass. The row is also its own click
 * and long-click target, forwarding to the view model read at click time.
 */
package app.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.ui.listeners.ClickListener;
import app.ui.listeners.LongClickListener;
import app.ui.listeners.PositionClickListener;
import app.ui.listeners.PositionLongClickListener;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter;
import com.dormeren.smartms.messaging.util.MgmMessageAdapterBindingUtilKt;
import com.dormeren.smartms.messaging.util.MgmMessageBindingUtilKt;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class MgmMessageItemBinding2 extends MgmMessageViewBinding implements PositionClickListener, PositionLongClickListener {

    /**
     * The child of slot 5 is an include of layout mgm_message_receive_state bound as slot 8, which
     * reaches the parent constructor as its last argument.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    public final LongClickListener longClickListener;
    public final ClickListener clickListener;

    /**
     * Bits: 1 is the included status binding changed, 2 conversation type, 4 cluster type, 8
     * message, 16 view model and 32 full invalidation. Bits 64 to 512 are set only on the local
     * copy in executeBindings to record which branch ran.
     */
    public long mDirtyFlags;
    public final LinearLayout rootLayout;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        ViewDataBinding.IncludedLayouts includes = sIncludes;
        includes.setIncludes(5, new String[]{"mgm_message_receive_state"}, new int[]{8}, new int[]{2131558859});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363575, 9);
        sViewsWithIds.put(2131363580, 10);
    }

    public MgmMessageItemBinding2(DataBindingComponent component, View[] views) {
        this(component, views, mapBindings(component, views, 11, sIncludes, sViewsWithIds));
    }

    private MgmMessageItemBinding2(DataBindingComponent component, View[] views, Object[] bindings) {
        super(component, views[0], (AppCompatImageView) bindings[4], (LinearLayout) bindings[5], (AppCompatImageButton) bindings[6], (CustomFontTextView) bindings[3], (CustomFontTextView) bindings[2], (LinearLayout) bindings[1], (MessageStatusBinding) bindings[8]);
        this.mDirtyFlags = -1L;
        LinearLayout contentLayout = (LinearLayout) bindings[9];
        CustomFontTextView senderView = (CustomFontTextView) bindings[10];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        AppCompatImageView imageView = (AppCompatImageView) bindings[7];
        imageView.setTag(null);
        this.background.setTag(null);
        this.containerLayout.setTag(null);
        this.acknowledgeIcon.setTag(null);
        this.bodyText.setTag(null);
        this.contactType.setTag(null);
        this.guestVisibility.setTag(null);
        // Registers the included status binding as a child so its changes and rebinds go through
        // this binding.
        this.setContainedBinding(this.stateView);
        this.setRootTag(views);
        // Both listeners are built once with this binding as target and attached on the first
        // pass, when bit 32 is set.
        LongClickListener longClick = new LongClickListener(this, 1);
        this.longClickListener = longClick;
        ClickListener click = new ClickListener(2, 0, this);
        this.clickListener = click;
        this.invalidateAll();
    }

    @Override
    public final void onItemClick(int callbackId) {
        // Message and view model are read when the click happens, so the latest set values are
        // used; with no view model the click does nothing.
        STWMGMMessage message = this.mMessage;
        MessageActivityViewModel viewModel = this.mViewModel;
        if (viewModel != null) {
            viewModel.onAcknowledgmentClicked(this.getRoot().getContext(), message);
        }

    }

    @Override
    public final boolean onItemLongClick(int callbackId) {
        STWMGMMessage message = this.mMessage;
        boolean handled;
        MessageActivityViewModel viewModel = this.mViewModel;
        if (viewModel != null) {
            Context context = this.getRoot().getContext();
            handled = viewModel.onItemLongClicked(context, message);
        } else {
            // Without a view model the long click is reported as not handled.
            handled = false;
        }

        return handled;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock so that setters running during this pass set fresh
            // bits for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        Integer conversationType = this.mConversationType;
        MessagePagedAdapter.ClusterType clusterType = this.mClusterType;
        STWMGMMessage message = this.mMessage;
        boolean iconVisible = false;
        boolean notClustered = false;
        boolean showIcon = false;
        int conversationTypeValue = 0;
        int iconVisibility = 0;
        STWSingleContact sender = null;
        // 46 is bits 2, 4, 8 and 32. A null conversationType unboxes to 0, and a null message
        // leaves sender null.
        if ((dirtyFlags & 46L) != 0L) {
            conversationTypeValue = safeUnbox(conversationType);
            if (message != null) {
                sender = message.getSender();
            }

            // 36 is bits 4 and 32. NOT_CLUSTERED sets bit 512; any other value, null included,
            // sets 256.
            if ((dirtyFlags & 36L) != 0L) {
                if (clusterType == MessagePagedAdapter.ClusterType.NOT_CLUSTERED) {
                    notClustered = true;
                } else {
                    notClustered = false;
                }

                if ((dirtyFlags & 36L) != 0L) {
                    if (notClustered) {
                        dirtyFlags |= 512L;
                    } else {
                        dirtyFlags |= 256L;
                    }
                }
            }
        }

        if ((dirtyFlags & 256L) != 0L && clusterType == MessagePagedAdapter.ClusterType.CLUSTERED_WITH_PREVIOUS) {
            showIcon = true;
        } else {
            showIcon = false;
        }

        // NOT_CLUSTERED gives showIcon true and visibility 0. CLUSTERED_WITH_PREVIOUS gets
        // showIcon through bit 256 and also gives 0. Any other cluster type, null included, gives
        // 4.
        if ((36L & dirtyFlags) != 0L) {
            if (notClustered) {
                showIcon = true;
            }

            if ((dirtyFlags & 36L) != 0L) {
                if (showIcon) {
                    dirtyFlags |= 128L;
                } else {
                    dirtyFlags |= 64L;
                }
            }

            if (showIcon) {
                iconVisible = true;
            }

            // 4 is View.INVISIBLE
            if (iconVisible) {
                iconVisibility = 0;
            } else {
                iconVisibility = 4;
            }
        }

        // Bit 32 comes only from invalidateAll, so listeners are attached on the first pass and
        // after each full invalidation.
        if ((dirtyFlags & 32L) != 0L) {
            this.rootLayout.setOnLongClickListener(this.longClickListener);
            this.acknowledgeIcon.setOnClickListener(this.clickListener);
        }

        // Cluster type drives the visibility of background and the margin of guestVisibility.
        if ((dirtyFlags & 36L) != 0L) {
            this.background.setVisibility(iconVisibility);
            MgmMessageAdapterBindingUtilKt.setContainerMargin(this.guestVisibility, clusterType);
        }

        // 40 is bits 8 and 32. The message is also pushed into the included status binding, which
        // applies it on its own pass below.
        if ((dirtyFlags & 40L) != 0L) {
            MgmMessageBindingUtilKt.handleAckButtonVisibility(this.acknowledgeIcon, message);
            this.stateView.setMessage(message);
        }

        // Sender text and bodyText visibility depend on all three variables together, so a change
        // to any of them, or bit 32, redoes both.
        if ((dirtyFlags & 46L) != 0L) {
            MgmMessageBindingUtilKt.setGuestVisibility(this.bodyText, sender, conversationTypeValue, clusterType);
            MgmMessageBindingUtilKt.setSenderName(this.contactType, message, conversationTypeValue, clusterType);
        }

        // Runs last so the status layout binds the message just passed to it in this same pass.
        executeBindingsOn(this.stateView);
    }

    @Override
    public final void setClusterType(MessagePagedAdapter.ClusterType clusterType) {
        this.mClusterType = clusterType;
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final void setMessage(STWMGMMessage message) {
        this.mMessage = message;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    @Override
    public final void setViewModel(MessageActivityViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 16 drives no view update in executeBindings; the view model is read only by the
            // click callbacks.
            mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(84);
        super.requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        // Also pending while the included status binding has unbound changes.
        if (this.stateView.hasPendingBindings()) {
            return true;
        }

        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Replaces rather than ORs the flags. Bit 32 alone makes every branch of
            // executeBindings run, since the masks 46, 36, 40 and 32 all include it.
            this.mDirtyFlags = 32L;
        }

        // The included binding is invalidated too, so a full rebind covers both layouts.
        this.stateView.invalidateAll();
        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        MessageStatusBinding statusBinding;
        switch (localFieldId) {
            // Local field 0 is the included status binding. Field id 0 means all of its properties
            // changed, which sets bit 1; other field ids fall through to false.
            case 0:
                statusBinding = (MessageStatusBinding) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 1L;
                        return true;
                    }
                }

            default:
                return false;
        }
    }

    @Override
    public final void setConversationType(Integer conversationType) {
        this.mConversationType = conversationType;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.stateView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        // Ids 32, 21, 62 and 84 are the ones the setters pass to notifyPropertyChanged, and any
        // other id returns false. A value of the wrong type throws ClassCastException at the cast.
        if (32 == variableId) {
            this.setConversationType((Integer) value);
        } else if (21 == variableId) {
            this.setClusterType((MessagePagedAdapter.ClusterType) value);
        } else if (62 == variableId) {
            this.setMessage((STWMGMMessage) value);
        } else {
            if (84 != variableId) {
                return false;
            }

            this.setViewModel((MessageActivityViewModel) value);
        }

        return true;
    }
}
