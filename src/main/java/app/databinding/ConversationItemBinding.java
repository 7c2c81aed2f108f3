/*
 * Binds a conversation-row layout with a dozen child views but no variables and no observed
 * fields. The static id table tells mapBindings which view id lands in which slot. The private
 * constructor casts each slot to its view type, hands them to the base class, clears the root's
 * tag, tags the root with this binding and marks everything dirty. Since executeBindings only
 * resets mDirtyFlags, a rebind pushes no data into the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.ui.view.BadgerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ConversationItemBinding extends ConversationItemBindingBase {

    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    public ConversationItemBinding(Object bindingComponent, View root, LinearLayout avatarImage, CustomFontTextView bodyText, AppCompatImageView headerLayout, CustomFontTextView actionButton, CustomFontTextView timeText, ImageView titleText, CustomFontTextView subtitleText, AppCompatImageView bodyLayout, CustomFontTextView contactTypeImageView, CustomFontTextView containerLayout, BadgerView pinConversation, AppCompatImageView unreadConversationText) {
        super(bindingComponent, root, avatarImage, bodyText, headerLayout, actionButton, timeText, titleText, subtitleText, bodyLayout, contactTypeImageView, containerLayout, pinConversation, unreadConversationText);
    }

    static {
        // Maps each of eleven view ids to a slot from 1 to 11 in the array that mapBindings fills;
        // the constructor reads each slot by that same index, so changing a slot here means
        // changing the matching cast too.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363282, 1);
        sViewsWithIds.put(2131363277, 2);
        sViewsWithIds.put(2131363279, 3);
        sViewsWithIds.put(2131363285, 4);
        sViewsWithIds.put(2131363280, 5);
        sViewsWithIds.put(2131364032, 6);
        sViewsWithIds.put(2131363284, 7);
        sViewsWithIds.put(2131363283, 8);
        sViewsWithIds.put(2131363281, 9);
        sViewsWithIds.put(2131363276, 10);
        sViewsWithIds.put(2131363278, 11);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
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

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Any nonzero value counts as pending, and 1 is the only nonzero value this class
            // writes.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated item_mybusiness_expandable_list.
    public ConversationItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    private ConversationItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view found in its slot; a view of another type fails with
        // ClassCastException when the binding is built.
        this(bindingComponent, root, (LinearLayout) bindings[1], (CustomFontTextView) bindings[2], (AppCompatImageView) bindings[3], (CustomFontTextView) bindings[4], (CustomFontTextView) bindings[5], (ImageView) bindings[6], (CustomFontTextView) bindings[7], (AppCompatImageView) bindings[8], (CustomFontTextView) bindings[9], (CustomFontTextView) bindings[10], (BadgerView) bindings[11], (AppCompatImageView) bindings[12]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
