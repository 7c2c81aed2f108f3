/*
 * Shows, in a dialog, the contacts a business process may not be sent to. onCreate loads the
 * process by the UUID passed under "process_item", and onCreateView inflates the layout and calls
 * initView. initView picks the title and calls initData, which resolves each not-allowed recipient
 * address to a contact and fills a contact list adapter. onViewCreated wires the OK button, whose
 * click drops the contact list and dismisses the dialog. While process is null, the generic title
 * is shown and no list adapter is set.
 */
package app.settings;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import contact.list.ContactListAdapter;
import com.dormeren.smartms.lib.core.data.item.ContactSelectedModel;
import app.json.JsonSerializer;
import app.util.StringUtils;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import java.util.ArrayList;
import java.util.List;

public class MyBusinessNotAllowedRecipientsDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG_MY_BUSINESS_LIST_NOT_ALLOWED_RECIPIENT = "MyBusinessNotAllowedRecipientsDialogFragment";
    private static final String MY_BUSINESS_PROCESS_FEATURE = "MY_BUSINESS_PROCESS";
    private static final String ARGUMENT_PROCESS_DATA = "process_item";

    public RecyclerView recyclerView;
    public Button okButton;
    public STWProcess process;

    /**
     * Filled by initData and handed to the adapter; set to null when OK is pressed.
     */
    public ArrayList<ContactItem> notAllowedContacts = new ArrayList<>();

    public MyBusinessNotAllowedRecipientsDialogFragment() {
    }

    @Override
    public final void onClick(View v) {
        this.notAllowedContacts = null;
        this.dismiss();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are only logged; process then stays null and initData adds nothing.
        if (getArguments() == null) {
            LOGGER.d(Pair.create(TAG_MY_BUSINESS_LIST_NOT_ALLOWED_RECIPIENT, "onCreate"), MY_BUSINESS_PROCESS_FEATURE, "getArgument is null");
        } else {
            String processItemUuid = getArguments().getString(ARGUMENT_PROCESS_DATA);
            process = STWProcessApi.INSTANCE.getProcessByUUID(getContext(), processItemUuid);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_not_allowed_recipients, container, false);
        // Tapping outside cancels the dialog. The title bar is removed with requestFeature, which
        // Android accepts only before the window's content is set, so it runs here during view
        // creation.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        initView(view);
        return view;
    }

    public void initView(View rootView) {
        LOGGER.d(Pair.create(TAG_MY_BUSINESS_LIST_NOT_ALLOWED_RECIPIENT, "intiView"), MY_BUSINESS_PROCESS_FEATURE, "intiView dialog");
        recyclerView = rootView.findViewById(R.id.recycler_action_list);
        okButton = rootView.findViewById(R.id.btn_ok);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        TextView notAllowedTitleTxt = rootView.findViewById(R.id.title_not_allowed_recipiants);
        // The all-not-allowed title is chosen only when the recipients list is empty and the
        // not-allowed list is not; a null in either field falls back to the generic title.
        if (process != null && process.getRecipients() != null && process.getRecipientNotAllowed() != null && process.getRecipients().isEmpty() && !process.getRecipientNotAllowed().isEmpty()) {
            LOGGER.d(Pair.create(TAG_MY_BUSINESS_LIST_NOT_ALLOWED_RECIPIENT, "intiView"), MY_BUSINESS_PROCESS_FEATURE, "all recipients not allowed");
            notAllowedTitleTxt.setText(getResources().getText(R.string.not_allowed_dialog_title));
        } else {
            notAllowedTitleTxt.setText(getResources().getText(R.string.not_allowed_title));
        }
        initData();
    }

    public void initData() {
        LOGGER.d(Pair.create(TAG_MY_BUSINESS_LIST_NOT_ALLOWED_RECIPIENT, "initData"), MY_BUSINESS_PROCESS_FEATURE, "initData");

        if (process != null) {
            JsonSerializer serializer = new JsonSerializer();
            // The not-allowed recipients are stored as JSON and decoded into a list of address
            // strings.
            List<String> recipients = (List<String>) serializer.fromJson(List.class, process.getRecipientNotAllowed());
            if (recipients != null && !recipients.isEmpty()) {
                for (String recipientSx : recipients) {
                    // Addresses containing "group:" map to a group contact by the id left after
                    // removing the prefix. Other addresses are cut at the first "@", so
                    // "12345@host" becomes "12345", and are resolved through a phone item to a
                    // contact. Groups or numbers that aren't found are skipped.
                    if (recipientSx.contains("group:")) {
                        String groupId = recipientSx.replace("group:", "");
                        ContactItem contact = STWContactManager.getInstance().getContactByGroupId(getContext(), groupId);
                        if (contact != null) {
                            notAllowedContacts.add(contact);
                        }
                    } else {
                        String destNumber = recipientSx.split("@")[0];
                        if (!StringUtils.isBlank(destNumber)) {
                            PhoneItem phoneItem = STWContactManager.getInstance().getPhoneByNumber(getContext(), destNumber);
                            if (phoneItem != null) {
                                ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
                                notAllowedContacts.add(contactItem);
                            }
                        }
                    }
                }
                if (notAllowedContacts != null && !notAllowedContacts.isEmpty()) {
                    ArrayList myContactItems = notAllowedContacts;
                    // The adapter is set only when at least one contact was resolved; otherwise
                    // the list has no adapter.
                    ContactListAdapter contactAdapter = new ContactListAdapter(new ContactSelectedModel(), null);
                    if (contactAdapter.contacts == null) {
                        contactAdapter.contacts = new ArrayList();
                    }
                    contactAdapter.contacts.addAll(myContactItems);
                    recyclerView.setAdapter(contactAdapter);
                }
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // okButton was bound by initView during onCreateView, so it exists by the time this runs.
        okButton.setOnClickListener(this);
    }
}
