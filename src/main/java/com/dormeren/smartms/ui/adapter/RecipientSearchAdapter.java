/*
 * Supplies contact rows for a recipient search field through Android's ListAdapter and Filterable
 * contracts. Typing runs SearchFilter.performFiltering, which calls runQueryOnBackgroundThread.
 * That call records the query, starts an asynchronous search on the search controller, and returns
 * a copy of the list as it currently stands. publishResults only logs, so the shown rows change
 * only when setContactList swaps in a new copy on the main thread and notifies the observers
 * registered through registerDataSetObserver. Each row is a fresh RecipientSearchItem whose
 * setData picks the avatar, type icon and availability icon from the contact's flags.
 */
package com.dormeren.smartms.ui.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.contact.STWSearchController;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import app.client.main.logic.feature.common.dialog.DialogHelper;
import app.client.main.ui.adapter.SearchResultListener;
import app.util.ContactUtil;
import app.util.FontUtil;

import java.util.List;

public class RecipientSearchAdapter implements ListAdapter, Filterable {

    /**
     * Holds the observers attached by the list widget; setContactList notifies them after each
     * list replacement.
     */
    public final DataSetObservable dataSetObservable = new DataSetObservable();
    public List<ContactItem> contactList;
    public STWSearchController searchController;
    public Context context;
    /**
     * Last filter constraint as a string, written by runQueryOnBackgroundThread and read only for
     * logging in publishResults.
     */
    public String searchContent;

    /**
     * The newList argument is not used; the initial list comes from DialogHelper.copyList(null).
     * The search controller is created once here with a SearchResultListener that holds this
     * adapter, and the number 50 is passed as given.
     */
    public RecipientSearchAdapter(@NonNull Context newContext, @Nullable List<ContactItem> newList) {
        context = newContext;
        contactList = DialogHelper.copyList(null);
        searchController = STWContactManager.getInstance()
                .createSearchController(new SearchResultListener(this), 50);

    }

    public void setContactList(List<ContactItem> newList) {
        STWLoggerHelper.LOGGER.d(Pair.create("RecipientSearchAdapter", "changeContactList"), "CONTACT","change ContactList");
        // Posting to the main looper keeps the list swap and the observer notification on the UI
        // thread even when the caller runs elsewhere; the copy of newList is made when the posted
        // task runs, not at call time.
        new Handler(Looper.getMainLooper()).post(
                () -> {
                    contactList = DialogHelper.copyList(newList);
                    dataSetObservable.notifyChanged();
                }
        );

    }

    @Override
    public void registerDataSetObserver(@NonNull DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return contactList == null ? 0 : contactList.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the list is null or empty or the position is at or
        // past its end.
        return (contactList == null || contactList.isEmpty() || position >= contactList.size()) ? null : contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position; they are not stable, so hasStableIds returns false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
        // A new row is built on every call and convertView is never reused, so each bind starts
        // from the row's freshly inflated state.
        RecipientSearchItem item = new RecipientSearchItem(parent.getContext());

        // Positions outside the list yield an empty row rather than an exception.
        if (contactList != null && !contactList.isEmpty() && position < contactList.size()) {
            item.setData(contactList.get(position));
        }
        return item;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Reports empty when getCount is 0.
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // A new filter is created on each call, and each one holds this adapter.
        return new SearchFilter(this);
    }


    public class SearchFilter extends Filter {

        public RecipientSearchAdapter adapter;

        public SearchFilter(RecipientSearchAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            STWLoggerHelper.LOGGER.d(Pair.create("RecipientSearchAdapter", "performFiltering"), "CONTACT","constraint " + constraint);

            // Returns null when there is no adapter or the query gives no list; publishResults
            // below does not read the results in any case.
            if (adapter != null) {
                List<ContactItem> newContacts = adapter.runQueryOnBackgroundThread(constraint);
                if (newContacts != null) {
                    FilterResults results = new FilterResults();
                    results.values = newContacts;
                    results.count = newContacts.size();
                    return results;
                }
            }
            return null;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults filterResults) {
            // Only logs. The results from performFiltering are not applied here, and the visible
            // rows change only through setContactList.
            STWLoggerHelper.LOGGER.d(Pair.create("RecipientSearchAdapter", "publishResults"), "CONTACT", "mSearchContent " + searchContent);
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Turns a chosen result into the text placed in the field; the cast assumes every
            // result value is a ContactItem.
            return ((ContactItem) resultValue).getContactName();
        }
    }

    private List<ContactItem> runQueryOnBackgroundThread(CharSequence constraint) {
        STWLoggerHelper.LOGGER.d(Pair.create("RecipientSearchAdapter", "runQueryOnBackgroundThread"), "CONTACT",
                "runQueryOnBackgroundThread : start query and search for String, searchContent = " + constraint);
        // String.valueOf turns a null constraint into the text "null", which is both stored and
        // sent to the search.
        searchContent = String.valueOf(constraint);
        // Starts the search with 3 passed as given; its results are not returned by this call.
        searchController.search(context, String.valueOf(constraint), 3);
        // Returns a snapshot of the current list, which reflects earlier updates rather than the
        // search just started.
        return DialogHelper.copyList(contactList);
    }

    /**
     * Row view for one contact. It inflates its own layout into itself and is filled by setData.
     */
    public class RecipientSearchItem extends LinearLayout {
        public BezelImageView avatarView;
        public ImageView typeIcon;
        public CustomFontTextView nameView;
        public LinearLayout dataContainer;
        public AppCompatImageView availabilityIcon;

        public ContactItem contactItem;
        public Context context;

        public RecipientSearchItem(@NonNull Context context) {
            this(context, null);
        }

        public RecipientSearchItem(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);

            this.context = context;
            // Inflating with this as root attaches the layout's children to this LinearLayout, so
            // the findViewById calls below find them directly.
            View view = View.inflate(context, R.layout.recipient_search_item, this);

            avatarView = findViewById(R.id.recipient_search_item_icon);
            typeIcon = findViewById(R.id.recipient_search_item_type);
            nameView = findViewById(R.id.recipient_search_item_name);
            availabilityIcon = findViewById(R.id.recipient_item_availability_icon);
            dataContainer = findViewById(R.id.recipient_search_item_data_container);

            FontUtil.applyCustomFonts(this.context, view);
        }

        @Nullable
        public ContactItem getData() {
            return contactItem;
        }

        public void setData(@Nullable ContactItem newItem) {
            // A null item returns early and leaves the row as it was.
            if (newItem == null) {
                return;
            }
            contactItem = newItem;
            // The resolved display name is shown as text and also stored as the avatar's tag.
            String name = STWContactManager.getInstance().getDisplayNameForContactItem(context, contactItem);

            nameView.setText(name);
            avatarView.setTag(name);

            // Groups get a fixed avatar chosen by whether the user is a group member. They skip
            // the availability icon, the name style and the picture load.
            if (contactItem.isGroup()) {
                boolean isActivate = ContactUtil.isUserGroupMember(context, contactItem);
                if (isActivate) {
                    avatarView.setImageResource(R.drawable.ic_group_activate);
                } else {
                    avatarView.setImageResource(R.drawable.ic_group_deactivate);
                }
            } else {
                DefaultContactIconResources defaultContactIconResources = ContactUtil.getDefaultIconResources(context);
                int iconId = 0;
                int userNameTextStyle = Typeface.NORMAL;
                // For server-pushed contacts the checks run in order: a reachability of 0 wins
                // over disconnection, which wins over the availability setting. For example, a
                // disconnected contact with reachability 1 gets the disconnected icon, half
                // opacity and an italic name.
                if (contactItem.isPushedFromServer()) {
                    boolean userAvailabilityAllowed = STWAccountSettings.getInstance().isUserAvailabilityAllowed(getContext());
                    boolean isConnected = contactItem.isUserConnected();
                    if (contactItem.getUserReachability() == 0) {
                        availabilityIcon.setVisibility(VISIBLE);
                        iconId = R.drawable.ic_non_authenticated_user_icon;
                        dataContainer.setAlpha(1f);
                    } else if (!isConnected) {
                        availabilityIcon.setVisibility(VISIBLE);
                        iconId = R.drawable.ic_user_status_disconnected;
                        dataContainer.setAlpha(0.5f);
                        userNameTextStyle = Typeface.ITALIC;
                    } else if (userAvailabilityAllowed) {
                        // Availability 0 and 1 each show their own icon; any other value hides the
                        // icon but still resets opacity to full.
                        if (contactItem.getUserAvailability() == 0) {
                            availabilityIcon.setVisibility(VISIBLE);
                            iconId = R.drawable.ic_user_status_available;
                        } else if (1 == contactItem.getUserAvailability()) {
                            availabilityIcon.setVisibility(VISIBLE);
                            iconId = R.drawable.ic_user_status_unavailable;
                        } else {
                            availabilityIcon.setVisibility(GONE);
                        }
                        dataContainer.setAlpha(1f);
                    } else {
                        availabilityIcon.setVisibility(GONE);
                        dataContainer.setAlpha(1f);
                    }
                } else {
                    availabilityIcon.setVisibility(GONE);
                    dataContainer.setAlpha(1f);
                }
                // On branches that hide the icon, iconId is still 0 here.
                availabilityIcon.setImageResource(iconId);
                // The style is normal except for disconnected contacts, which are italic.
                nameView.setTypeface(null, userNameTextStyle);
                // The picture is loaded into the avatar, with the default icon resources fetched
                // above passed along.
                STWContactManager.getInstance().loadContactPicture(context, DialogHelper.getImageLoader(getContext()), avatarView,
                        contactItem, defaultContactIconResources);
            }
            // The type icon is set for every item: groups get the group icon, and others go
            // through setUserType.
            if (newItem.isGroup()) {
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.ic_group_contact);
            } else {
                setUserType(newItem);
            }
        }

        /**
         * Server-pushed contacts get the single-contact icon whatever their type. Otherwise a type
         * of 1 gets its own icon and every other type hides the icon.
         */
        private void setUserType(ContactItem contactItem) {
            if (contactItem.isPushedFromServer()) {
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.ic_single_contact);

            } else if (1 == contactItem.getType()) {
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.ic_contact_user_mgm);
            } else {
                typeIcon.setVisibility(GONE);
            }
        }

    }

}
