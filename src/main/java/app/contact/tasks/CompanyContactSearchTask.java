/*
 * Runs a paged search of the company contact directory on the AsyncTask background thread and
 * appends the hits as rows to a MatrixCursor that can build up over several pages. The constructor
 * seeds two id counters from the cursor passed in, so new rows continue its numbering.
 * doInBackground checks guest status and the AllowSearchContacts preference, sends a
 * ContactSearchRequest and parses the JSON reply, then adds a row for each non-null subscriber and
 * group, matched against local phone and contact data where possible. onPostExecute hands the
 * cursor and the server's total count to the listener, or reports failure when the background step
 * returned null.
 */
package app.contact.tasks;

import app.json.GsonBuilderHelper;

import app.di.PreferenceStore;
import account.AccountManager;
import app.media.StringUtil;
import app.download.HttpResult;
import app.invite.ContactSearchRequest;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.gson.JsonSyntaxException;
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.sync.item.GroupItem;
import com.dormeren.smartms.lib.core.data.sync.item.SearchFullCompanyContactsResult;
import com.dormeren.smartms.lib.core.data.sync.item.SubscriberItem;
import com.dormeren.smartms.lib.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class CompanyContactSearchTask extends AsyncTask<String, Void, Pair<MatrixCursor, Long>> {
    /**
     * Next system_contact_id for rows with no local contact or with a blank system id. Each such
     * row takes the current value and then decrements it, so made-up ids run downward and no value
     * is reused within one task.
     */
    public int placeholderIdCounter;
    /**
     * Next _id for rows not backed by a local contact. It increments on each use, so new rows get
     * ascending ids.
     */
    public int rowIdCounter;
    /**
     * Rows are appended to this cursor in place. When it is null at search time, a fresh cursor
     * with the full column list is created, and either way it is the cursor returned to the
     * listener.
     */
    public MatrixCursor resultCursor;
    /**
     * Held weakly so a running task does not keep the Context alive. Both background and result
     * steps check get() and do nothing when it has been cleared.
     */
    public final WeakReference<Context> contextRef;
    public final FqdnEventListener callback;
    /**
     * Set before execute to search by filter. When non-null it takes precedence over the numeric
     * search type from params.
     */
    public STWContactFilterOption contactFilter;

    
    /**
     * minContactNumberFromServer only caps the starting placeholder id on a first page. A
     * non-empty cursor instead derives both counters from its own rows and ignores that argument.
     */
    public CompanyContactSearchTask(Context context, int minContactNumberFromServer, MatrixCursor cursor, FqdnEventListener callback) {
        contextRef = new WeakReference<>(context);
        this.resultCursor = cursor;
        if (resultCursor == null || resultCursor.getCount() == 0) {
            ContactDataProvider contactDataProvider = ContactDataProvider.getInstance();
            
            // The provider returns the id as a string, which is parsed here. Example: a generated
            // id of 900 with a server minimum of 500 is lowered to 499, so placeholder ids 499,
            // 498 and so on start below that minimum.
            placeholderIdCounter = Integer.valueOf(contactDataProvider.generateSystemContactId(contextRef.get()));
            if (placeholderIdCounter > minContactNumberFromServer) {
                placeholderIdCounter = minContactNumberFromServer - 1;
            }
            
            // On a first page, _id values start at 10000 and count upward.
            rowIdCounter = 10000;
        } else {
            // Continue numbering after every row of the existing cursor
            placeholderIdCounter = Integer.MAX_VALUE;
            rowIdCounter = Integer.MIN_VALUE;
            // Rewinds before the scan, since the cursor may sit at any position and moveToNext
            // from there would skip rows.
            this.resultCursor.moveToPosition(-1);
            
            // The next page continues below the lowest system id and above the highest _id found
            // in the existing rows. If those are 480 and 10020, new rows get 479 and 10021 onward.
            while (this.resultCursor.moveToNext()) {
                // Both columns are looked up by name, so the passed cursor must contain
                // system_contact_id and _id.
                placeholderIdCounter = Math.min(placeholderIdCounter, this.resultCursor.getInt(resultCursor.getColumnIndex("system_contact_id")) - 1);
                rowIdCounter = Math.max(rowIdCounter, this.resultCursor.getInt(resultCursor.getColumnIndex("_id")) + 1);
            }
            // The scan leaves the cursor past its last row; this moves it back onto the final row.
            this.resultCursor.moveToLast();
        }
        this.callback = callback;
    }

    /**
     * Returns null, which onPostExecute turns into onFailure, when the context is gone, the user
     * is a guest, the preference disallows searching, the response code is not 17, or the body
     * cannot be parsed. Otherwise it returns the cursor paired with the server's total count.
     */
    @Override
    public final Pair<MatrixCursor, Long> doInBackground(String... params) {
        if (contextRef.get() != null) {
            
            if (AccountManager.INSTANCE.isGuest(contextRef.get())) {
                Logger.i(Pair.create("SearchContactFromCompanyHttpTask", "doInBackground"), "CONTACT", "Search in full company contacts is not allowed for guests");
                return null;
            }

            // Searching stays off unless the preference is explicitly true; a missing key counts
            // as disallowed.
            if (!PreferenceStore.getPreferences(contextRef.get()).getBoolean("AllowSearchContacts", false)) {
                Logger.i(Pair.create("SearchContactFromCompanyHttpTask", "doInBackground"), "CONTACT", "Search in full company contacts is not allowed");
                return null;
            }

            // params are positional: text, search type, page number, sort key, page size. The page
            // number is parsed without a fallback, so params[2] must be numeric and at least four
            // entries are needed, while a missing fifth entry is caught below.
            String searchText = params[0];
            int searchType;
            int pageNumber = Integer.parseInt(params[2]);
            String sortKey = params[3];
            // Default page size, used when params[4] is missing or not a number.
            int pageSize = 50;
            
            // Each value is parsed on its own. The search type falls back to 3 and the page size
            // keeps 50 only when its own parse fails.
            try {
                searchType = Integer.parseInt(params[1]);
            } catch (Exception e) {
                searchType = 3;
            }
            try {
                pageSize = Integer.parseInt(params[4]);
            } catch (Exception e) {
                Logger.d(Pair.create("SearchContactFromCompanyHttpTask", "doInBackground"), "CONTACT", "use default window");
            }
            HttpResult httpResult;
            
            // Both request forms carry the same text, page, size and sort key; only the search
            // criterion differs.
            if (contactFilter != null) {
                httpResult = new ContactSearchRequest(searchText, contactFilter, pageNumber, pageSize, sortKey).execute();
            } else {
                httpResult = new ContactSearchRequest(searchText, searchType, pageNumber, pageSize, sortKey).execute();
            }

            int responseCode = httpResult.responseCode;
            // Any other code skips the body and falls through to the final return null.
            if (responseCode == 17) {
                Logger.d(Pair.create("SearchContactFromCompanyHttpTask", "doInBackground"), "CONTACT", "Success search for contact");
                String responseString = httpResult.data.toString();
                GsonBuilderHelper gsonBuilder = new GsonBuilderHelper();
                SearchFullCompanyContactsResult searchContactItem;
                try {
                    // A malformed body is logged and treated like a null parse, which ends the
                    // task with null.
                    searchContactItem = (SearchFullCompanyContactsResult) gsonBuilder.create().fromJson(SearchFullCompanyContactsResult.class, responseString);
                } catch (JsonSyntaxException e) {
                    Logger.e(Pair.create("SearchContactFromCompanyHttpTask", "doInBackground"), e, "CONTACT", "Error when parsing contact search result");
                    searchContactItem = null;
                }
                if (searchContactItem == null) {

                    Logger.d(Pair.create("SearchContactFromCompanyHttpTask", "doInBackground"), "CONTACT", "searchContactItem is null");
                    return null;
                } else {
                    // Created only when no cursor was passed in. Every addRow below must give its
                    // values in exactly this column order, since MatrixCursor matches row values
                    // to columns by position.
                    if (resultCursor == null) {
                        resultCursor = new MatrixCursor(new String[]{"_id",
                                "system_contact_id", "display_name", "normalized_name",
                                "custom_status", "first_name", "last_name",
                                "picture_timestamp", "geolocation_user_availability",
                                "contact_group_name", "contact_group_id",
                                "channel_level", "available_only_recipient",
                                "sort_key", "is_group", "is_pushed",
                                "international_number", "photo_uri", "user_reachability",
                                "version", "type_mgm", "admin",
                                "hidden", "email", "group_phone_numbers",
                                "position", "contact_ids", "radio_channel_name",
                                "radio_channel_identifier", "subscriber_data_status", "can_deactivate_geolocation",
                                "geolocation_activated", "geolocation_device_status", "in_dispatcher_rights_list",
                                "wt_supervisory_level", "last_local_update",
                                "last_server_update", "group_ids",
                                "contact_operational_status_id", "prearranged_call_group_id",
                                "prearranged_emergency_call_group_id", "group_auto_connection",
                                "group_deny_transmission", "external_link_channel", "user_connected_status",
                                "prearranged_audio_conference_group_id", "is_guest", "alias", "is_member"
                        });
                    }

                    List<SubscriberItem> subscribers = searchContactItem.getSubscribers();
                    // A null subscriber list skips straight to the groups; null entries inside it
                    // are logged and skipped.
                    if (subscribers != null) {
                        Iterator<SubscriberItem> subscribersIterator = subscribers.iterator();

                        while (subscribersIterator.hasNext()) {
                            SubscriberItem subscriber = subscribersIterator.next();
                            if (subscriber == null) {
                                Logger.d(Pair.create("SearchContactFromCompanyHttpTask", "iterateSubscriber"), "CONTACT", "Subscriber is null");
                            } else {
                                // The subscriber's msisdn selects one of three row shapes: known
                                // phone with a local contact, known phone without one, or unknown
                                // phone.
                                PhoneItem suscriberPhone = PhoneDataProvider.getInstance().getPhoneByNumber(subscriber.getMsisdn());
                                String firstName = subscriber.getFirstName();
                                String systemContactId;

                                if (suscriberPhone != null) {
                                    systemContactId = suscriberPhone.getSystemContactId();
                                    
                                    // When the local contact exists, its own _id and stored fields
                                    // fill the row, and only availability, reachability,
                                    // operational status and connected status come from the server
                                    // reply.
                                    ContactItem contactItem = ContactDataProvider.getInstance().getContactBySystemContactId(contextRef.get(), systemContactId);
                                    if (contactItem != null) {
                                        String scFirstName = contactItem.getFirstName();
                                        String scNormName = contactItem.getNormalizedName();

                                        // The sort key comes from the first letter of the
                                        // normalized name, or is empty when that name is blank.
                                        resultCursor.addRow(new Object[]{contactItem.getId(), systemContactId, contactItem.getContactName(),
                                                scNormName, contactItem.getStatus(), scFirstName,
                                                contactItem.getLastName(), contactItem.getPictureTimeStamp(),
                                                subscriber.getUserAvailability(), "", "", "", "",
                                                StringUtil.isBlank(scNormName) ? "" : scNormName.substring(0, 1).toUpperCase(Locale.getDefault()),
                                                0, contactItem.isPushedFromServer() ? 1 : 0,
                                                suscriberPhone.getInternationalNumber(),
                                                contactItem.getPhotoUri(), subscriber.getUserReachability() ? 1 : 0,
                                                "", 0, 0, 0,
                                                contactItem.getEmail(), "", "", "", "",
                                                "", 0, 0, 0, 0, 0, 0,
                                                "", "", "", subscriber.getOperationalStatus(),
                                                "", "", contactItem.isGroupAutomaticConnection() ? 1 : 0,
                                                contactItem.isGroupDenyTransmission() ? 1 : 0,
                                                0, subscriber.getUserConnectedStatus() ? 1 : 0,
                                                "", contactItem.isGuest() ? 1 : 0,
                                                contactItem.getAlias(), 0
                                        });
                                    } else {
                                        String searchFirstName;
                                        // The phone's system contact id is kept unless it is
                                        // blank, in which case a placeholder is drawn, as for an
                                        // unknown phone.
                                        if (StringUtil.isBlank(systemContactId)) {
                                            systemContactId = String.valueOf(placeholderIdCounter--);
                                        }
                                        if (StringUtil.isBlank(subscriber.getFirstName())) {
                                            searchFirstName = "";
                                        } else {
                                            // Only the uppercased first letter of the first name
                                            // goes into the normalized_name column; a blank first
                                            // name leaves that column empty.
                                            searchFirstName = subscriber.getFirstName().toUpperCase(Locale.getDefault()).substring(0, 1);
                                        }
                                        // The full name feeds display_name and the sort key.
                                        // Example: first name anna and last name Berg give display
                                        // name anna Berg, normalized name A and sort key A.
                                        String searchLastName = subscriber.getFirstName() + " " + subscriber.getLastName();
                                        // Rows not backed by a local contact take a fresh
                                        // ascending _id and are marked as pushed, with the
                                        // international number taken from the matched phone.
                                        resultCursor.addRow(new Object[]{rowIdCounter++, systemContactId, searchLastName,
                                                searchFirstName,
                                                subscriber.getUserCustomStatus(),
                                                firstName, subscriber.getLastName(), subscriber.getPictureTimestamp(),
                                                subscriber.getUserAvailability(), "", "", "", "", searchLastName.substring(0, 1).toUpperCase(Locale.getDefault()),
                                                0, 1, suscriberPhone.getInternationalNumber(), "", subscriber.getUserReachability() ? 1 : 0,
                                                "", 0, 0, 0, subscriber.getEmail(),
                                                "", "", "", "", "", 0, 0, 0, 0, 0, 0,
                                                "", "", "", subscriber.getOperationalStatus(),
                                                "", "", 0, 0, 0, subscriber.getUserConnectedStatus() ? 1 : 0,
                                                "", subscriber.isGuest() ? 1 : 0, subscriber.getAlias(), 0
                                        });
                                    }
                                } else {
                                    // No phone matched the msisdn, so the row takes a placeholder
                                    // system id and stores the raw msisdn in the
                                    // international_number column.
                                    systemContactId = String.valueOf(placeholderIdCounter--);
                                    String searchFirstName;
                                    if (StringUtil.isBlank(subscriber.getFirstName())) {
                                        searchFirstName = "";
                                    } else {
                                        searchFirstName = subscriber.getFirstName().toUpperCase(Locale.getDefault()).substring(0, 1);
                                    }
                                    String searchLastName = subscriber.getFirstName() + " " + subscriber.getLastName();
                                    resultCursor.addRow(new Object[]{rowIdCounter++, systemContactId, searchLastName, searchFirstName,
                                            subscriber.getUserCustomStatus(),
                                            firstName, subscriber.getLastName(), subscriber.getPictureTimestamp(),
                                            subscriber.getUserAvailability(), "", "", "", "", searchLastName.substring(0, 1).toUpperCase(Locale.getDefault()),
                                            0, 1, subscriber.getMsisdn(), "", subscriber.getUserReachability() ? 1 : 0,
                                            "", 0, 0, 0, subscriber.getEmail(),
                                            "", "", "", "", "", 0, 0, 0, 0, 0, 0,
                                            "", "", "", subscriber.getOperationalStatus(),
                                            "", "", 0, 0, 0, subscriber.getUserConnectedStatus() ? 1 : 0,
                                            "", subscriber.isGuest() ? 1 : 0, subscriber.getAlias(), 0
                                    });
                                }
                            }
                        }
                    }
                    // Groups are appended after all subscribers and share the same two counters,
                    // so their new ids continue from where the subscriber rows stopped.
                    List<GroupItem> groups = searchContactItem.getGroups();
                    if (groups != null) {
                        
                        Iterator<GroupItem> groupsIterator = groups.iterator();
                        while (groupsIterator.hasNext()) {
                            GroupItem group = groupsIterator.next();
                            if (group == null) {
                                Logger.d(Pair.create("SearchContactFromCompanyHttpTask", "iterateGroup"), "CONTACT", "GroupItem is null ");
                            } else {

                                boolean isGroupDenyTransmission = group.isGroupDenyTransmission();
                                boolean isExceptionDenyTransmission = group.isExceptionDenyTransmission();

                                // Transmission is marked denied only when both the group flag and
                                // the exception flag are set; either one false clears it.
                                isGroupDenyTransmission = isGroupDenyTransmission && isExceptionDenyTransmission;
                                // A group already stored locally reuses that contact's _id and
                                // system id, so the row lines up with the local record.
                                ContactItem localContact = ContactDataProvider.getInstance().getContactByGroupId(contextRef.get(), group.getGroupId());
                                boolean isMember;
                                String channelName = group.getName();
                                if (localContact == null) {
                                    // Group rows set is_group and user_connected_status to 1 and
                                    // copy the name, group id, priority and reception-only flag
                                    // into the group columns. Without a local contact, is_member
                                    // is 1 only when getMember() returns Boolean.TRUE; null or
                                    // false give 0.
                                    resultCursor.addRow(new Object[]{rowIdCounter++, placeholderIdCounter--,
                                            group.getName(), StringUtil.removeAccents(group.getName()), "", "", "", 0L, 0, group.getName(),
                                            group.getGroupId(), group.getPriority(), group.getAvailableOnlyReception() ? 1 : 0,
                                            StringUtil.isBlank(channelName) ? "" : channelName.substring(0, 1).toUpperCase(Locale.getDefault()),
                                            1, 1, "", "", 0, "", 0, 0, 0,
                                            "", "", "", "", "", "", 0, 0, 0, 0, 0, 0,
                                            "", "", "", 0, "", "",
                                            group.isGroupAutomaticConnection() ? 1 : 0, isGroupDenyTransmission ? 1 : 0, 0, 1,
                                            "", 0, "", group.getMember() == Boolean.TRUE ? 1 : 0
                                    });
                                } else {
                                    // A null membership from the server falls back to the local
                                    // contact's stored value, while an explicit true or false from
                                    // the server wins.
                                    isMember = group.getMember() == null ? localContact.isMember() : group.getMember();
                                    // Unlike the unmatched case, this row also carries the local
                                    // contact's prearranged call, emergency call and audio
                                    // conference group ids.
                                    resultCursor.addRow(new Object[]{localContact.getId(),
                                            localContact.getSystemContactId(),
                                            group.getName(),
                                            StringUtil.removeAccents(group.getName()),
                                            "", "", "", 0L, 0, group.getName(),
                                            group.getGroupId(),
                                            group.getPriority(),
                                            group.getAvailableOnlyReception() ? 1 : 0,
                                            StringUtil.isBlank(channelName) ? "" : channelName.substring(0, 1).toUpperCase(Locale.getDefault()),
                                            1,
                                            1,
                                            "",
                                            "",
                                            0,
                                            "",
                                            0,
                                            0,
                                            0,
                                            "",
                                            "", "", "",
                                            "", "", 0, 0, 0, 0, 0, 0, "", "", "", 0,
                                            localContact.getPrearrangedCallGroupId(),
                                            localContact.getPrearrangedEmergencyCallGroupId(),
                                            group.isGroupAutomaticConnection() ? 1 : 0,
                                            isGroupDenyTransmission ? 1 : 0,
                                            0,
                                            1,
                                            localContact.getPrearrangedAudioConferenceGroupId(),
                                            0, "", isMember ? 1 : 0
                                    });
                                }
                            }
                        }
                    }
                    // The count is the server's total for the whole search, not the rows added on
                    // this page; the cursor may also hold rows from earlier pages when one was
                    // passed in.
                    return new Pair<>(resultCursor, (long) searchContactItem.getTotalCount());
                }
            }
            
        }
        return null;
    }

    /**
     * Runs on the main thread after doInBackground returns. Nothing is reported once the context
     * has been cleared. Otherwise a null result calls onFailure and a non-null one passes the
     * cursor and count to onLog, each only when a listener was given.
     */
    @Override
    public final void onPostExecute(Pair<MatrixCursor, Long> cursor) {
        Logger.i(Pair.create("SearchContactFromCompanyHttpTask", "onPostExecute"), "AUTHENTICATION", "SearchContactFromCompanyTask finished");
        if (contextRef.get() != null) {
            if (cursor == null) {
                Logger.w(Pair.create("SearchContactFromCompanyHttpTask", "onPostExecute"), "AUTHENTICATION", "Error to get contact from server");
                if (callback != null) {
                    callback.onFailure();
                }
            } else if (callback != null) {
                callback.onLog(cursor);
            }
        }
    }
}
