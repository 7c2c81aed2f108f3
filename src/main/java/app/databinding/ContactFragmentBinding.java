/*
 * Binds a layout by walking the inflated tree once with mapBindings, which collects 25 slots: slot
 * 0 is the root and the rest are placed by the view-id table. The private constructor casts the
 * slots to their view types and passes them, in a fixed order, to the BaseSelectContactBinding
 * constructor. A binding pass writes nothing into the views, so the only state is one dirty flag.
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reports whether it is still set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.l4digital.fastscroll.FastScrollRecyclerView;
import com.dormeren.smartms.call.features.walkietalkie.view.FloatingPushButtonKT;
import com.dormeren.smartms.contact.view.ContactBottomBarKt;
import com.dormeren.smartms.contact.view.SwitchViewKt;
import com.dormeren.smartms.ui.view.OperationalStatusButton;
import com.dormeren.smartms.ui.view.contact.ContactListView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public final class ContactFragmentBinding extends BaseSelectContactBinding {

    /**
     * Maps view ids to binding slots 1 to 13 and 15 to 24; slot 0 is the root.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(2131362630, 1);
        sViewsWithIds.put(2131362606, 2);
        sViewsWithIds.put(2131362528, 3);
        sViewsWithIds.put(2131362530, 4);
        sViewsWithIds.put(2131362767, 5);
        sViewsWithIds.put(2131363802, 6);
        sViewsWithIds.put(2131362604, 7);
        sViewsWithIds.put(2131362605, 8);
        sViewsWithIds.put(2131362766, 9);
        sViewsWithIds.put(2131362901, 10);
        sViewsWithIds.put(2131362947, 11);
        sViewsWithIds.put(2131362617, 12);
        sViewsWithIds.put(2131362615, 13);
        sViewsWithIds.put(com.dormeren.smartms.R.id.center_list, 15);
        sViewsWithIds.put(com.dormeren.smartms.R.id.right_list, 16);
        sViewsWithIds.put(com.dormeren.smartms.R.id.extra_list, 17);
        sViewsWithIds.put(com.dormeren.smartms.R.id.hint_view, 18);
        sViewsWithIds.put(com.dormeren.smartms.R.id.contacts_container, 19);
        sViewsWithIds.put(com.dormeren.smartms.R.id.search_container, 20);
        sViewsWithIds.put(com.dormeren.smartms.R.id.directory_layout, 21);
        sViewsWithIds.put(com.dormeren.smartms.R.id.directory_list, 22);
        sViewsWithIds.put(com.dormeren.smartms.R.id.favorite_directory_list, 23);
        sViewsWithIds.put(com.dormeren.smartms.R.id.no_result_view, 24);
    }
    /**
     * Holds 1 after invalidateAll and 0 once a pass has run; no other value is written by this
     * class.
     */
    public long mDirtyFlags_0;

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags_0 = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags_0 == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags_0 = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return true;
    }

    /** Built by DataBinderMapperImpl for layout/base_select_contact_view_0: maps the id'd views to slots 1-13. */
    public ContactFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 25 slots are one for the root plus one for each slot number in sViewsWithIds. No
        // included layouts are passed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, null, sViewsWithIds));
    }

    private ContactFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent's parameter order is not the slot order. container comes from slot 6,
        // bottomBar from slot 8 and firstFastRecyclerView from slot 1, while slots 15 to 24 line
        // up with centerList through noResultView. Adding or moving an entry in sViewsWithIds
        // means editing this cast list too, or a view lands in the wrong parameter and fails with
        // ClassCastException.
        this(bindingComponent, root, (LinearLayout) bindings[6], (ContactBottomBarKt) bindings[8],
                (FastScrollRecyclerView) bindings[1], (FastScrollRecyclerView) bindings[7],
                (ProgressBar) bindings[2], (OperationalStatusButton) bindings[11],
                (FloatingPushButtonKT) bindings[3], (SwitchViewKt) bindings[4],
                (RelativeLayout) bindings[12], (ContactListView) bindings[13],
                (CustomFontTextView) bindings[5], (ContactListView) bindings[9],
                (LinearLayout) bindings[10], (CustomFontTextView) bindings[14],
                (FastScrollRecyclerView) bindings[15], (FastScrollRecyclerView) bindings[16],
                (FastScrollRecyclerView) bindings[17], (CustomFontTextView) bindings[18],
                (LinearLayout) bindings[19], (LinearLayout) bindings[20], (LinearLayout) bindings[21],
                (FastScrollRecyclerView) bindings[22], (FastScrollRecyclerView) bindings[23],
                (CustomFontTextView) bindings[24]);
        // setRootTag stores this binding on the root view so it can be fetched from that view
        // later. invalidateAll then queues the first pass.
        setRootTag(root);
        invalidateAll();
    }

	/**
	 * Receives views that are already resolved and forwards them unchanged, in the same order, to
	 * the BaseSelectContactBinding constructor.
	 */
	public ContactFragmentBinding(Object bindingComponent, View root
		, LinearLayout container
		, ContactBottomBarKt bottomBar
		, FastScrollRecyclerView firstFastRecyclerView
		, FastScrollRecyclerView secondFastRecyclerView
		, ProgressBar progressLayoutId
		, OperationalStatusButton progressText
		, FloatingPushButtonKT pttButtonId
		, SwitchViewKt addToConversationId
		, RelativeLayout contentLayout
		, ContactListView contactsRecyclerView
		, CustomFontTextView contactsNoContacts
		, ContactListView networkListview
		, LinearLayout bottomLayout
		, CustomFontTextView noDataText
		, FastScrollRecyclerView centerList
		, FastScrollRecyclerView rightList
		, FastScrollRecyclerView extraList
		, CustomFontTextView hintView
		, LinearLayout contactsContainer
		, LinearLayout searchContainer
		, LinearLayout directoryLayout
		, FastScrollRecyclerView directoryList
		, FastScrollRecyclerView favoriteDirectoryList
		, CustomFontTextView noResultView
	) {
		super(bindingComponent, root, container
		, bottomBar
		, firstFastRecyclerView
		, secondFastRecyclerView
		, progressLayoutId
		, progressText
		, pttButtonId
		, addToConversationId
		, contentLayout
		, contactsRecyclerView
		, contactsNoContacts
		, networkListview
		, bottomLayout
		, noDataText
		, centerList
		, rightList
		, extraList
		, hintView
		, contactsContainer
		, searchContainer
		, directoryLayout
		, directoryList
		, favoriteDirectoryList
		, noResultView
		);
	}
}
