/*
 * Writes a title and a subtitle into two text views and hides each view while its string is null
 * or empty. Each setter stores its string, sets a dirty bit and requests a rebind. executeBindings
 * later copies and clears the bits under the lock, then updates only the views whose own bit or
 * the invalidate-all bit is set. setVariable routes the two variable ids to the setters.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class TextValueBindingImpl extends TextValueBinding
{
    /**
     * Bit 0x1 marks a new title, 0x2 marks a new subtitle, and 0x4 marks an invalidate-all that
     * covers both.
     */
    public long dirtyFlags;

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public void executeBindings()
    {
        long localDirtyFlags;

        synchronized (this) {
            // Because the flags are copied and cleared under the lock, a setter called during this
            // pass sets a fresh bit and schedules another pass instead of being lost.
            localDirtyFlags = dirtyFlags;
            dirtyFlags = 0;
        }

        final String title = this.title;
        final String subtitle = this.subtitle;

        boolean isNull1 = false;
        // The mask 0x5 selects the title bit or the invalidate-all bit.
        final long binding1 = 0x5L & localDirtyFlags;
        if (binding1 != 0) {
            isNull1 = title == null;
            if (isNull1) {
                // The branch bits 0x8 through 0x400 live only in the local copy. Of them, only
                // 0x20 and 0x200 are read later, to decide whether isEmpty is evaluated.
                localDirtyFlags |= 0x40L;
            } else {
                localDirtyFlags |= 0x20L;
            }

        }

        boolean isNull0 = false;
        final long binding0 = 0x6L & localDirtyFlags;
        if (binding0 != 0) {
            isNull0 = subtitle == null;
            if (isNull0) {
                localDirtyFlags |= 0x400L;
            } else {
                localDirtyFlags |= 0x200L;
            }

        }

        final boolean isEmpty1 = ((localDirtyFlags & 0x200L) != 0L) && (subtitle != null) && subtitle.isEmpty();

        final boolean isEmpty2 = ((localDirtyFlags & 0x20L) != 0L) && (title != null) && title.isEmpty();

        final long binding2 = 0x5L & localDirtyFlags;
        int visibleGoneTitleVisible = View.VISIBLE;
        if (binding2 != 0) {
            // Example: after setTitle(""), the flags are 0x1. title is not null, so 0x20 is set
            // and isEmpty2 is true, which makes the title view GONE. The subtitle block is skipped
            // because 0x6 & 0x1 is 0.
            final boolean valueLayoutTitleVisible = isNull1 ? true : isEmpty2;
            if (valueLayoutTitleVisible) {
                localDirtyFlags |= 0x10L;
            } else {
                localDirtyFlags |= 0x8L;
            }
            visibleGoneTitleVisible = valueLayoutTitleVisible ? View.GONE : View.VISIBLE;
        }

        final long binding4 = 0x6L & localDirtyFlags;
        int visibleGoneSubtitleVisible = View.VISIBLE;
        if (binding4 != 0) {
            final boolean goneSubtitleVisible = isNull0 ? true : isEmpty1;
            if (goneSubtitleVisible) {
                localDirtyFlags |= 0x100L;
            } else {
                localDirtyFlags |= 0x80L;
            }
            if (goneSubtitleVisible) {
                visibleGoneSubtitleVisible = View.GONE;
            }
        }

        if ((0x5L & localDirtyFlags) != 0) {
            // The text is written before the visibility, including null, so a hidden view does not
            // keep an older string.
            TextViewBindingAdapter.setText(this.titleView, title);
            this.titleView.setVisibility(visibleGoneTitleVisible);
        }

        if ((0x6L & localDirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
            this.subtitleView.setVisibility(visibleGoneSubtitleVisible);
        }

    }

    @Override
    public void setTitle(final String value)
    {
        this.title = value;

        synchronized (this) {
            dirtyFlags |= 0x1L;
        }

        // Notifies the same id that setVariable maps to setTitle, so listeners on this binding's
        // properties see the change.
        notifyPropertyChanged(34);

        super.requestRebind();
    }

    @Override
    public void setSubtitle(final String value)
    {
        this.subtitle = value;

        synchronized (this) {
            dirtyFlags |= 0x2L;
        }

        notifyPropertyChanged(80);

        super.requestRebind();
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public boolean hasPendingBindings()
    {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void invalidateAll()
    {
        synchronized (this) {
            // This assigns rather than ORs, so 4 replaces any pending bits. Because 0x4 is inside
            // both masks, the next pass refreshes both views.
            dirtyFlags = 4;
        }

        requestRebind();
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId)
    {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, final Object value)
    {
        boolean variableSet = true;
        if (34 == variableId) {
            // A value that is not a String throws ClassCastException here. null is passed through,
            // and the title view is then hidden.
            setTitle((String) value);
        }
        else if (80 == variableId) {
            setSubtitle((String) value);
        }
        else {
            variableSet = false;
        }

        return variableSet;
    }

    public TextValueBindingImpl( final Object component, final @NonNull View root, final CustomFontTextView title, final LinearLayout valueLayout, final CustomFontTextView subtitle) {
        super(component, root, title, valueLayout, subtitle);

    }

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated message_separator_view.
    public TextValueBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // With no id map, slots 1 to 3 are filled only from views that carry binding tags in the
        // layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }

    private TextValueBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (CustomFontTextView) bindings[1], (LinearLayout) bindings[2], (CustomFontTextView) bindings[3]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
