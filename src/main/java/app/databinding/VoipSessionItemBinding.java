/*
 * Binds a VoIP session item whose layout has more than one root view. The separator's visibility
 * follows showDetails, and binding helpers fill the caller name, date, duration and time views
 * from the session, the message and the conversation type. Each setter stores its variable, sets
 * one dirty bit and requests a rebind, and setVariable maps variable ids to those setters.
 * executeBindings copies and clears the bits under the lock, then calls only the helpers whose
 * inputs changed; bit 0x10, set by invalidateAll, forces all of them.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.lib.core.api_ktx.call.STWVoIPSession;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage;
import com.dormeren.smartms.messaging.util.VoipMessageBindingUtilKt;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class VoipSessionItemBinding extends VoipSessionBinding {

    public VoipSessionItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // mapBindings walks all root views. Its six slots hold the linear layout (0), date (1),
        // time (2), duration (3), caller name (4) and separator (5).
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 6, null, null));
    }

    private VoipSessionItemBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], (View) bindings[5], (CustomFontTextView) bindings[4], (CustomFontTextView) bindings[1], (CustomFontTextView) bindings[3], (CustomFontTextView) bindings[2]);
        ((LinearLayout) bindings[0]).setTag(null);
        this.separator.setTag(null);
        this.callerNameView.setTag(null);
        this.dateView.setTag(null);
        this.durationView.setTag(null);
        this.timeView.setTag(null);
        // The array form stores this binding's tag on every root view.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x10 falls within every mask tested in executeBindings (0x17, 0x13, 0x18 and
                // 0x12), so a full rebind updates all five views.
                mDirtyFlags = 0x10L;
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
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Ids 85, 71, 32 and 86 go to setMessage, setSession, setConversationType and
            // setShowDetails. Any other id returns false.
            if (85 == variableId) {
                setMessage((STWVoIPMessage) variable);
            }
            else if (71 == variableId) {
                setSession((STWVoIPSession) variable);
            }
            else if (32 == variableId) {
                setConversationType((Integer) variable);
            }
            else if (86 == variableId) {
                setShowDetails((Boolean) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public final void setMessage(@Nullable STWVoIPMessage Message) {
        this.mMessage = Message;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers registered on this binding of property 85 before a rebind is
        // requested.
        notifyPropertyChanged(85);
        super.requestRebind();
    }
    @Override
    public final void setSession(@Nullable STWVoIPSession Session) {
        this.mSession = Session;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(71);
        super.requestRebind();
    }
    @Override
    public final void setConversationType(@Nullable Integer ConversationType) {
        this.mConversationType = ConversationType;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    @Override
    public final void setShowDetails(@Nullable Boolean ShowDetails) {
        this.mShowDetails = ShowDetails;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(86);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a setter called during this pass sets
            // fresh bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        STWVoIPMessage Message = mMessage;
        STWVoIPSession session = mSession;
        Integer conversationType = mConversationType;
        Boolean showDetails = mShowDetails;
        String sessionReceiveTime = null;
        long messageVoipTypeSafeUnbox = 0;
        int messageBoxTypeSafeUnbox = 0;
        Integer MessageBoxType = null;
        Long MessageVoipType = null;
        int conversationTypeSafeUnbox = 0;
        int showDetailsSafeUnboxViewVISIBLEViewINVISIBLE = 0;

        // A change to the message, session or conversation type, or a full rebind (mask 0x17),
        // recomputes the caller name inputs. A null message leaves boxType null, which safeUnbox
        // turns into 0, and a null conversationType also becomes 0.
        if ((dirtyFlags & 0x17L) != 0) {

                if (Message != null) {
                    // read Message.boxType
                    MessageBoxType = Message.getBoxType();
                }

                // read safeUnbox(conversationType)
                conversationTypeSafeUnbox = ViewDataBinding.safeUnbox(conversationType);
                // read safeUnbox(Message.boxType)
                messageBoxTypeSafeUnbox = ViewDataBinding.safeUnbox(MessageBoxType);

                // The voip type and receive time are read only when the message or session changed
                // (mask 0x13), because date, duration and time depend on nothing else. Example:
                // only setConversationType was called, so the flags are 0x4, this block is skipped
                // and only the caller name is rebound.
                if((dirtyFlags & 0x13L) != 0) {

                    if (Message != null) {
                        // read Message.voipType
                        MessageVoipType = Message.getVoipType();
                    }
                    if (session != null) {
                        // read session.receiveTime
                        sessionReceiveTime = session.getReceiveTime();
                    }

                    // read safeUnbox(Message.voipType)
                    messageVoipTypeSafeUnbox = ViewDataBinding.safeUnbox(MessageVoipType);
                }
        }
        // A null showDetails unboxes to false. Example: setShowDetails(true) sets 0x8, which
        // misses 0x17 but hits 0x18, so only the separator is updated and becomes VISIBLE; with
        // false or null it becomes INVISIBLE and keeps its space.
        if ((dirtyFlags & 0x18L) != 0) {

                // read safeUnbox(showDetails)
                boolean showDetailsSafeUnbox = ViewDataBinding.safeUnbox(showDetails);

                if((dirtyFlags & 0x18L) != 0) {
                    if(showDetailsSafeUnbox) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }

                // read safeUnbox(showDetails) ? View.VISIBLE : View.INVISIBLE
                showDetailsSafeUnboxViewVISIBLEViewINVISIBLE = showDetailsSafeUnbox ? View.VISIBLE : View.INVISIBLE;
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.separator.setVisibility(showDetailsSafeUnboxViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x17L) != 0) {

            // Receives the session, the unboxed conversation type and the unboxed box type, with
            // the constant 0 as the fourth argument.
            VoipMessageBindingUtilKt.setCallerName(this.callerNameView, session, conversationTypeSafeUnbox, 0, messageBoxTypeSafeUnbox);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            // The date depends only on the session's receive time, so its mask 0x12 leaves out
            // message and conversation type changes.
            VoipMessageBindingUtilKt.sessionItemDate(this.dateView, sessionReceiveTime);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            // The unboxed voip type is a long, and the cast to int keeps its low 32 bits for both
            // calls.
            VoipMessageBindingUtilKt.sessionItemDuration(this.durationView, session, (int) messageVoipTypeSafeUnbox);
            VoipMessageBindingUtilKt.sessionItemTime(this.timeView, sessionReceiveTime, (int) messageVoipTypeSafeUnbox);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Message
        flag 1 (0x2L): session
        flag 2 (0x4L): conversationType
        flag 3 (0x8L): showDetails
        flag 4 (0x10L): null
    flag mapping end*/
}
