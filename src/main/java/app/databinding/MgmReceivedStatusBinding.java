/*
 * Binds one message's acknowledgement text and time text. setMessage stores the message, sets bit
 * 1 and requests a rebind, while invalidateAll sets bit 2. executeBindings acts when either bit is
 * set, passing the message and its server date to two helper binders.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage;
import com.dormeren.smartms.messaging.util.MgmMessageBindingUtilKt;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class MgmReceivedStatusBinding extends MessageStatusBinding {

    public static final SparseIntArray sViewsWithIds;

    public long mDirtyFlags;

    static {
        SparseIntArray ids = new SparseIntArray();
        sViewsWithIds = ids;
        // Only slot 3 is found by id; slots 1 and 2, the two texts, are filled from their binding
        // tags, which the constructor then clears.
        ids.put(2131363581, 3);
    }

    public MgmReceivedStatusBinding(DataBindingComponent component, View[] views) {
        this(component, views, ViewDataBinding.mapBindings(component, views, 4, null, sViewsWithIds));
    }

    private MgmReceivedStatusBinding(DataBindingComponent component, View[] views, Object[] bindings) {
        super(component, views[0], (CustomFontTextView) bindings[1], (CustomFontTextView) bindings[2]);
        // Starts with every bit set; invalidateAll below narrows it to 2.
        this.mDirtyFlags = -1L;
        CustomFontTextView statusLabel = (CustomFontTextView) bindings[3];
        LinearLayout rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        this.ackText.setTag(null);
        this.timeText.setTag(null);
        this.setRootTag(views);
        this.invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        STWMGMMessage message = this.message;
        String serverDate = null;
        // Mask 3 is bit 1 (message set) or bit 2 (full invalidation). A null message still reaches
        // both helpers, with a null server date.
        if ((3L & dirtyFlags) != 0L) {
            if (message != null) {
                serverDate = message.getServerdate();
            }

            MgmMessageBindingUtilKt.handleMgmReceivedAck(this.ackText, message);
            MgmMessageBindingUtilKt.setMgmMessageTime(this.timeText, serverDate);
        }

    }

    @Override
    public final void setMessage(STWMGMMessage message) {
        this.message = message;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Replaces the flags with bit 2, so the next pass rebinds even if no message was ever
            // set.
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change is ever handled.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        boolean handled;
        // Id 62 is the one setMessage passes to notifyPropertyChanged; other ids return false and
        // store nothing.
        if (62 == variableId) {
            this.setMessage((STWMGMMessage) value);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }
}
