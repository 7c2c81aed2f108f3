/*
 * Binds an emergency on/off message row; only timeText is written, from the message's server date.
 * setMessage stores the message, sets bit 0x1 and requests a rebind, while invalidateAll sets 0x2.
 * executeBindings takes both bits under the lock and, when either is set, passes the date to
 * setMgmMessageTime; the date is null if there is no message.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyOnOffMessage;
import com.dormeren.smartms.messaging.util.MgmMessageBindingUtilKt;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class EmergencyMessageBinding extends MessageBindingBase {

    /**
     * Pending bits, guarded by synchronized(this): 0x1 means the message changed and 0x2 means a
     * full refresh.
     */
    public long dirtyFlags;

    /**
     * Receives views already cast from the mapped array; the two-argument public constructor below
     * supplies them.
     */
    public EmergencyMessageBinding(Object bindingComponent, View root,CustomFontTextView mgmMessageText,CustomFontTextView onOffTitleText,RelativeLayout onOffTextLayout,CustomFontTextView timeText,LinearLayout linearLayout3) {
        super(bindingComponent, root, mgmMessageText,onOffTitleText,onOffTextLayout,timeText,linearLayout3);
    }


    /**
     * Mask 3 covers both bits, so either a new message or a full refresh recomputes and rewrites
     * the time. Example: after setMessage only, the flags are 0x1, 0x1 & 3 = 1, and timeText is
     * updated.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String serverdate = null;

        STWBaseMessage message = this.message;
        if ((dirtyFlags & 3) != 0) {

            if (message != null) {
                // read message.serverdate
                serverdate = message.getServerdate();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            MgmMessageBindingUtilKt.setMgmMessageTime(this.timeText,serverdate);
        }
    }

    /**
     * True while either bit is still set, meaning executeBindings has not consumed it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Only id 62 is accepted, and it is routed through setMessage so the bit, notification and
     * rebind happen in one place.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (62 == variableId) {
            // A message that is not the emergency on/off type throws ClassCastException here.
            setMessage((STWEmergencyOnOffMessage) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMessage(STWEmergencyOnOffMessage Message) {
        this.message = Message;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    /**
     * No observable fields are watched, so this never asks for a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /**
     * Maps view ids to slots in the bindings array for views found by id rather than by binding
     * tag. Slots 2 to 11 are filled, and only slots 2 to 6 reach the base class.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363561, 2);
        sViewsWithIds.put(2131363565, 3);
        sViewsWithIds.put(2131363562, 4);
        sViewsWithIds.put(2131364166, 5);
        sViewsWithIds.put(2131364167, 6);
        sViewsWithIds.put(2131364164, 7);
        sViewsWithIds.put(2131364165, 8);
        sViewsWithIds.put(2131363564, 9);
        sViewsWithIds.put(2131363563, 10);
        sViewsWithIds.put(2131363560, 11);
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated emergency_message_on_off.
    public EmergencyMessageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Requests 12 slots; slots 0, 1 and 7 to 11 are not read by this class.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }

    private EmergencyMessageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (CustomFontTextView) bindings[2], (CustomFontTextView) bindings[3], (RelativeLayout) bindings[4], (CustomFontTextView) bindings[5], (LinearLayout) bindings[6]);
        // Clears the root's tag before setRootTag stores this binding on it; invalidateAll then
        // schedules the first pass.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
