/*
 * Binds one VoIP message item. Three setters store the callback, conversation type and message,
 * and each raises a dirty bit. The callback is also observed, so its property changes raise bits
 * through onFieldChange, and executeBindings turns the bits into view updates. Bits 0x1, 0x2 and
 * 0x4 mark the three inputs, 0x8 a watched callback property and 0x10 a full invalidation; higher
 * bits are set only on a local copy during a pass.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.ui.listeners.ClickListener;
import app.ui.listeners.PositionClickListener;
import androidx.appcompat.content.res.AppCompatResources;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.call.STWVoIPSession;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage;
import com.dormeren.smartms.messaging.util.VoipMessageBindingUtilKt;
import com.dormeren.smartms.messaging.view.VoipMessageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.util.List;

public final class VoipMessageBindingImpl extends VoipMessageBinding implements PositionClickListener {

    /**
     * These ids fill slots 7 to 15, slots 1 to 6 hold the six views whose tags the constructor
     * clears, and slot 0 makes 16 slots in all.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.voipSessionsLayout, 7);
        sViewsWithIds.put(R.id.voipMessage1Layout, 8);
        sViewsWithIds.put(R.id.voipTitleText, 9);
        sViewsWithIds.put(R.id.voipTitle1Layout, 10);
        sViewsWithIds.put(R.id.voipDate1Layout, 11);
        sViewsWithIds.put(R.id.voipDateText, 12);
        sViewsWithIds.put(R.id.voipTimeLayout, 13);
        sViewsWithIds.put(R.id.voipTimeText, 14);
        sViewsWithIds.put(R.id.voipDurationText, 15);
    }

    /**
     * Built once with this binding as its PositionClickListener, and attached to the sessions
     * layout on full-invalidation passes.
     */
    public final ClickListener mOldCallbackContainerClickListener;

    // Toggles the session list only when the message groups more than one call
    @Override
    public final void onItemClick(int sourceId) {
        // Reads the fields at click time, so a null message or callback makes the click do
        // nothing. Example: a call count of 1 is not above 1L, so nothing happens.
        STWVoIPMessage message = mMessage;
        VoipMessageView.Callback callback = mCallback;
        if (message != null && message.getCallCount() > 1L && callback != null) {
            callback.changeContainerVisibility();
        }
    }

    /**
     * Starts with all bits set; the constructor's invalidateAll narrows it to 0x10, the
     * full-invalidation bit.
     */
    public long mDirtyFlags = -1;

    public VoipMessageBindingImpl(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
    }

    /**
     * Passes slots 12, 14 and 13, which come from the id table, as the container, time and
     * duration views. Clears the tags of the slot 0 view and the six tagged views, lets setRootTag
     * store this binding on the root, and builds the click listener that a full pass attaches.
     */
    private VoipMessageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (LinearLayout) bindings[12]
                , (CustomFontTextView) bindings[1]
                , (CustomFontTextView) bindings[14]
                , (CustomFontTextView) bindings[3]
                , (LinearLayout) bindings[2]
                , (CustomFontTextView) bindings[5]
                , (AppCompatImageView) bindings[4]
                , (LinearLayout) bindings[6]
                , (CustomFontTextView) bindings[13]);
        ((LinearLayout) bindings[0]).setTag(null);
        this.titleText.setTag(null);
        this.sessionDateText.setTag(null);
        this.sessionsLayout.setTag(null);
        this.callerNameText.setTag(null);
        this.callIconView.setTag(null);
        this.sessionListLayout.setTag(null);
        setRootTag(root);
        mOldCallbackContainerClickListener = new ClickListener(1, 0, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x10 alone is enough because every mask in executeBindings (0x19, 0x16, 0x14 and
            // 0x10) includes it.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids 16, 32 and 85 go to the three setters, which cast the value, so a value of the wrong
     * type throws ClassCastException; other ids return false.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (16 == variableId) {
            setCallback((VoipMessageView.Callback) variable);
        } else if (32 == variableId) {
            setConversationType((Integer) variable);
        } else if (85 == variableId) {
            setMessage((STWVoIPMessage) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setCallback(@Nullable VoipMessageView.Callback callback) {
        updateRegistration(0, callback);
        this.mCallback = callback;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public final void setConversationType(@Nullable Integer conversationType) {
        this.mConversationType = conversationType;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    public final void setMessage(@Nullable STWVoIPMessage message) {
        this.mMessage = message;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(85);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        if (localFieldId != 0) {
            return false;
        }
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
        } else {
            if (fieldId != 26) {
                return changed;
            }
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
        }
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the flags under the lock, so changes arriving during the pass raise
        // fresh bits; the inputs are then read once into locals.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        VoipMessageView.Callback callback = mCallback;
        Integer conversationType = mConversationType;
        STWVoIPMessage message = mMessage;
        // Mask 0x19 covers a new callback, a watched callback property and a full invalidation.
        long callbackFlags = dirtyFlags & 0x19L;
        int callCountVisibility = View.GONE;
        int callbackGetContainerVisibility;
        Drawable callIconDrawable;
        int sessionDateVisibility;
        if (callbackFlags != 0L) {
            if (callback != null) {
                // A null callback gives 0, which equals View.VISIBLE, so the item then behaves as
                // if the container were shown.
                callbackGetContainerVisibility = callback.getContainerVisibility();
            } else {
                callbackGetContainerVisibility = 0;
            }
            boolean containerVisible = callbackGetContainerVisibility == View.VISIBLE;
            boolean containerGone = callbackGetContainerVisibility == View.GONE;
            if (callbackFlags != 0L) {
                // Branch markers set on the local copy; no later test in this pass reads bits 0x80
                // to 0x400.
                dirtyFlags |= containerVisible ? 0x100L : 0x80L;
            }
            if ((dirtyFlags & 0x19L) != 0L) {
                dirtyFlags |= containerGone ? 0x400L : 0x200L;
            }
            // Picks the first of two drawable ids when the container is visible and the second
            // otherwise. Example: VISIBLE gives the first icon and an INVISIBLE date, GONE gives
            // the second icon and a VISIBLE date, and INVISIBLE gives the second icon and an
            // INVISIBLE date.
            callIconDrawable = AppCompatResources.getDrawable(callIconView.getContext(),
                    containerVisible ? 2131231194 : 2131231193);
            if (!containerGone) {
                sessionDateVisibility = View.INVISIBLE;
            } else {
                sessionDateVisibility = View.VISIBLE;
            }
        } else {
            // These defaults never reach a view, because the three views that use them are set
            // only under the same 0x19 mask.
            callbackGetContainerVisibility = 0;
            callIconDrawable = null;
            sessionDateVisibility = 0;
        }
        // Mask 0x16 covers a new conversation type, a new message and a full invalidation. A null
        // message leaves the count, sessions and box type null, and safeUnbox turns those into 0.
        long messageFlags = dirtyFlags & 0x16L;
        int conversationTypeUnboxed;
        boolean messageVoIPSessionsNotNull;
        int callCountValue;
        String messageGetServerdate;
        List<STWVoIPSession> messageGetVoIPSessions;
        int boxTypeUnboxed;
        String callCountText;
        if (messageFlags != 0L) {
            conversationTypeUnboxed = ViewDataBinding.safeUnbox(conversationType);
            Long messageGetCallCount;
            Integer messageGetBoxType;
            if (message != null) {
                messageGetCallCount = message.getCallCount();
                messageGetVoIPSessions = message.getVoIPSessions();
                messageGetBoxType = message.getBoxType();
            } else {
                messageGetCallCount = null;
                messageGetVoIPSessions = null;
                messageGetBoxType = null;
            }
            messageVoIPSessionsNotNull = messageGetVoIPSessions != null;
            boxTypeUnboxed = ViewDataBinding.safeUnbox(messageGetBoxType);
            if (messageFlags != 0L) {
                if (messageVoIPSessionsNotNull) {
                    // Bit 0x4000 on the local copy records that the session list exists and gates
                    // the size lookup below.
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            if (messageGetCallCount != null) {
                callCountValue = messageGetCallCount.intValue();
            } else {
                callCountValue = 0;
            }
            // The count text and visibility need the message bit or a full invalidation (0x14).
            // Example: a count of 3 gives the text "3" and VISIBLE; a count of 1 keeps GONE, and a
            // null count also gives null text.
            long callCountFlags = dirtyFlags & 0x14L;
            if (callCountFlags != 0L) {
                if (messageGetCallCount != null) {
                    callCountText = messageGetCallCount.toString();
                } else {
                    callCountText = null;
                }
                boolean messageGetCallCount1Long = ViewDataBinding.safeUnbox(messageGetCallCount) > 1L;
                if (callCountFlags != 0L) {
                    dirtyFlags |= messageGetCallCount1Long ? 0x1000L : 0x800L;
                }
                if (messageGetCallCount1Long) {
                    callCountVisibility = View.VISIBLE;
                }
            } else {
                // Reached when only the conversation type changed; these values go unused because
                // the title and icon updates need mask 0x14.
                callCountVisibility = View.VISIBLE;
                callCountText = null;
            }
            // The server date is read only when the 0x14 updates will run.
            if ((dirtyFlags & 0x14L) != 0L && message != null) {
                messageGetServerdate = message.getServerdate();
            } else {
                messageGetServerdate = null;
            }
        } else {
            // Defaults used when nothing in mask 0x16 changed. The caller name and session list
            // are then skipped, and so are the 0x14 updates, since 0x14 lies within 0x16.
            conversationTypeUnboxed = 0;
            messageGetVoIPSessions = null;
            boxTypeUnboxed = 0;
            callCountVisibility = View.VISIBLE;
            callCountValue = 0;
            messageGetServerdate = null;
            messageVoIPSessionsNotNull = false;
            callCountText = null;
        }
        int messageGetVoIPSessionsSize;
        boolean hasLastSession;
        // The list counts as having a last session when it exists and holds at least one entry.
        // Example: three sessions give size 3 and true, while an empty list gives false.
        if ((dirtyFlags & 0x4000L) != 0L) {
            if (messageGetVoIPSessions != null) {
                messageGetVoIPSessionsSize = messageGetVoIPSessions.size();
            } else {
                messageGetVoIPSessionsSize = 0;
            }
            hasLastSession = messageGetVoIPSessionsSize >= 1;
        } else {
            messageGetVoIPSessionsSize = 0;
            hasLastSession = false;
        }
        long sessionFlags = dirtyFlags & 0x16L;
        if (sessionFlags != 0L) {
            // A missing list forces false, so bit 0x40 is set only for a non-empty list and 0x20
            // otherwise.
            if (!messageVoIPSessionsNotNull) {
                hasLastSession = false;
            }
            if (sessionFlags != 0L) {
                if (hasLastSession) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
        } else {
            hasLastSession = false;
        }
        STWVoIPSession lastSession;
        if ((dirtyFlags & 0x40L) != 0L) {
            // Takes the entry at size minus one; for example, three sessions give index 2.
            int lastIndex = (messageGetVoIPSessions != null ? messageGetVoIPSessions.size() : messageGetVoIPSessionsSize) - 1;
            if (messageGetVoIPSessions != null) {
                lastSession = messageGetVoIPSessions.get(lastIndex);
            } else {
                lastSession = null;
            }
        } else {
            lastSession = null;
        }
        long callerFlags = dirtyFlags & 0x16L;
        // The last session when there is one, otherwise null; it is used only under the same 0x16
        // mask.
        STWVoIPSession callerSession = callerFlags != 0L ? hasLastSession ? lastSession : null : null;
        // The icon shares the title's visibility, so both stay GONE unless the count exceeds 1;
        // the date text is formatted from the server date, or from null.
        if ((dirtyFlags & 0x14L) != 0L) {
            this.titleText.setVisibility(callCountVisibility);
            TextViewBindingAdapter.setText(this.titleText, callCountText);
            VoipMessageBindingUtilKt.setVoipLastSessionDate(this.sessionDateText, messageGetServerdate);
            this.callIconView.setVisibility(callCountVisibility);
        }
        // These three views follow the callback's container visibility, so a watched callback
        // change (0x8) updates them without touching the message views.
        if ((dirtyFlags & 0x19L) != 0L) {
            this.sessionDateText.setVisibility(sessionDateVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.callIconView, callIconDrawable);
            this.sessionListLayout.setVisibility(callbackGetContainerVisibility);
        }
        // The click listener is attached only on a full invalidation, such as the one the
        // constructor triggers, and not when single inputs change.
        if ((dirtyFlags & 0x10L) != 0L) {
            this.sessionsLayout.setOnClickListener(mOldCallbackContainerClickListener);
        }
        // Both calls take the conversation type and the message, so they rerun when either
        // changes; a null message is passed as is.
        if (callerFlags != 0L) {
            VoipMessageBindingUtilKt.setCallerName(this.callerNameText, callerSession, conversationTypeUnboxed,
                    callCountValue, boxTypeUnboxed);
            VoipMessageBindingUtilKt.setSessionList(this.sessionListLayout, message, conversationTypeUnboxed);
        }
    }
}
