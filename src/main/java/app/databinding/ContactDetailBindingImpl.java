/*
 * Holds typed references to the views of one layout and binds no data into them. The public
 * two-argument constructor has mapBindings collect the views into a 24-slot array by the ids in
 * sViewsWithIds. The private constructor casts slots 1 to 21 into the superclass fields, links
 * itself to the root and marks itself dirty. mDirtyFlags, guarded by synchronized(this), is the
 * only state: invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ContactDetailBindingImpl extends ContactDetailBindingBase2 {
  /**
   * Values start at 1 and nothing maps to slot 0; the id on the first put lands in slot 1 and
   * becomes the first CustomFontTextView argument.
   */
  public static final SparseIntArray sViewsWithIds;

  static {
    // view id -> index in the bindings array
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(2131362572, 1);
    sViewsWithIds.put(2131362573, 2);
    sViewsWithIds.put(2131362567, 3);
    sViewsWithIds.put(2131362566, 4);
    sViewsWithIds.put(2131362569, 5);
    sViewsWithIds.put(2131362574, 6);
    sViewsWithIds.put(2131362575, 7);
    sViewsWithIds.put(2131362577, 8);
    sViewsWithIds.put(2131362578, 9);
    sViewsWithIds.put(2131362579, 10);
    sViewsWithIds.put(2131362568, 11);
    sViewsWithIds.put(2131363272, 12);
    sViewsWithIds.put(2131362570, 13);
    sViewsWithIds.put(2131362584, 14);
    sViewsWithIds.put(2131362576, 15);
    sViewsWithIds.put(2131362565, 16);
    sViewsWithIds.put(2131362571, 17);
    sViewsWithIds.put(2131362580, 18);
    sViewsWithIds.put(2131363273, 19);
    sViewsWithIds.put(2131362581, 20);
    sViewsWithIds.put(2131362583, 21);
    sViewsWithIds.put(2131362582, 22);
    sViewsWithIds.put(2131363313, 23);
  }

  /**
   * Takes the views already resolved, in the superclass's parameter order; for example bindings[7]
   * from the private constructor arrives here as the CircleImageView.
   */
  public ContactDetailBindingImpl(Object bindingComponent, View root, CustomFontTextView firstTextView,
          AppCompatImageView firstImageView, RelativeLayout firstRelativeLayout, CustomFontTextView secondTextView,
          CustomFontTextView thirdTextView, CustomFontTextView fourthTextView, CircleImageView circleImageView,
          CustomFontTextView fifthTextView, AppCompatImageView secondImageView, CustomFontTextView sixthTextView,
          AppCompatImageView thirdImageView, LinearLayout firstLinearLayout, AppCompatImageView fourthImageView,
          CustomFontTextView seventhTextView, RelativeLayout secondRelativeLayout, CustomFontTextView eighthTextView,
          CustomFontTextView ninthTextView, CustomFontTextView tenthTextView, CustomFontTextView eleventhTextView,
          LinearLayout secondLinearLayout, View childView) {
    super(bindingComponent, root, firstTextView, firstImageView, firstRelativeLayout, secondTextView, thirdTextView,
            fourthTextView, circleImageView, fifthTextView, secondImageView, sixthTextView, thirdImageView,
            firstLinearLayout, fourthImageView, seventhTextView, secondRelativeLayout, eighthTextView, ninthTextView,
            tenthTextView, eleventhTextView, secondLinearLayout, childView);
  }

  @Override
  public final void invalidateAll() {
    // The lock keeps this write from racing with the read in hasPendingBindings and the clear in
    // executeBindings.
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        // Any nonzero value counts as pending, though invalidateAll only ever sets bit 0x1 here.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public final boolean setVariable(int variableId, Object variable)  {
    // Returns true for every variableId and stores nothing.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public final void executeBindings() {
    // Only clears the flag; no view is written, so the views keep whatever the layout or other
    // code gave them.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  public  long mDirtyFlags;

    // Generated-binding pair: DataBinderMapperImpl builds this binding from the inflated item_where_are_you_contact.
    public ContactDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, null, sViewsWithIds));
    }

    private ContactDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast in order to the superclass parameters, so a view of another type in any
        // of slots 1 to 21 throws ClassCastException here.
        this(bindingComponent, root, (CustomFontTextView) bindings[1], (AppCompatImageView) bindings[2], (RelativeLayout) bindings[3], (CustomFontTextView) bindings[4], (CustomFontTextView) bindings[5], (CustomFontTextView) bindings[6], (CircleImageView) bindings[7], (CustomFontTextView) bindings[8], (AppCompatImageView) bindings[9], (CustomFontTextView) bindings[10], (AppCompatImageView) bindings[11], (LinearLayout) bindings[12], (AppCompatImageView) bindings[13], (CustomFontTextView) bindings[14], (RelativeLayout) bindings[15], (CustomFontTextView) bindings[16], (CustomFontTextView) bindings[17], (CustomFontTextView) bindings[18], (CustomFontTextView) bindings[19], (LinearLayout) bindings[20], (View) bindings[21]);
        root.setTag(null);
        setRootTag(root);
        // Leaves bit 0x1 set, so hasPendingBindings reports true until the first executeBindings.
        invalidateAll();
    }
}
