package com.dormeren.smartms.ui.activity;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api.mybusiness.STWLoadProcessPreviousDataCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.item.mybusiness.RecipientDataItem;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.attachment.UploadFileAttachmentView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.customfont.MyBusinessAutoCompleteTextView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;
import com.teamontherun.R;
import app.common.core.lib.view.shared.dialog.DialogHelper;
import app.common.core.ui.form.FormValidator;
import app.common.core.ui.form.MyBusinessWidgetsManager;
import app.common.core.ui.form.ProcessLookupResult;
import app.common.core.ui.process.ProcessFormData;
import app.common.core.ui.process.ProcessIntentHelper;
import app.common.core.ui.widget.business.field.MyBusinessWidget;
import app.common.core.util.ContactIconUtils;
import app.common.core.util.StringUtils;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class ProcessFormActivity extends BaseActivity implements MBFloatingMenu.MenuListener, IAttachmentLoaderCallback,
        UploadFileAttachmentView.UploadListener, MyBusinessWidgetNfcActivity.NfcListener, LoaderManager.LoaderCallbacks {

    /**
     * Uuid of the process shown by this form
     */
    public String processUuid;

    public ProcessFormData processData;

    public LinearLayout rootLayout;

    /**
     * the widget container that will handle all the process widgets.
     */
    public MyBusinessWidgetsManager widgetContainer;

    public CustomFontTextView processNameLabel;
    public MyBusinessAutoCompleteTextView processNameInput;

    public MyBusinessSectionsView sectionsView;

    public RecipientDataItem recipientData;

    public AlertDialog confirmDialog;

    public ScrollView scrollView;

    public ArrayList<PhoneItem> phoneItems = null;
    public ArrayList<ContactItem> contactItems = null;
    public boolean flagAutoSave;
    public TextView labelView;

    @Override
    public void onClickSubmit() {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS_PROCESS", "Submit Process button is clicked");

        boolean isNameValid = FormValidator.getInstance().validateProcessName(ProcessFormActivity.this, this.processNameInput, this.processNameLabel, true);

        ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, processData.uuid);

        List<MyBusinessWidget> widgets = this.widgetContainer.getWidgets();
        int versionFlow = this.widgetContainer.getVersionFlow(processItem.getCurrentVersion());
        int previousVersion = versionFlow - 1;
        // isFirstVersion holds only when routing is dynamic and previousVersion is below -1, that
        // is when getVersionFlow returned a value below 0; with fixed routing it is always false.
        boolean isFirstVersion = widgetContainer.dynamicRouting && previousVersion < -1;
        ProcessLookupResult procLookupResult = FormValidator.getInstance().validateWidgets(ProcessFormActivity.this,
                widgets, processNameInput, processNameLabel, isFirstVersion,
                true, previousVersion, processItem.getCurrentVersion());
        if (isNameValid && procLookupResult.valid) {
            processData.values = procLookupResult.values;
            this.showProcessLabel(procLookupResult);
            // These locals shadow the phoneItems and contactItems fields; the hybrid branch reads
            // the fields for the auto routing recipients and the locals for the manual recipients,
            // so renaming either side changes which list is filtered.
            ArrayList<PhoneItem> phoneItems = null;
            ArrayList<ContactItem> contactItems = null;
            if (recipientData != null) {
                // The lists come straight from recipientData, so the removeAll and add calls below
                // change the lists held by recipientData as well, not copies.
                contactItems = recipientData.getGroupList();
                phoneItems = recipientData.getPhoneList();
            }
            // case1: fixed routing process
            if (!widgetContainer.dynamicRouting) {
                ProcessIntentHelper.startSubmit(this, processData.uuid, 1801, true, null,
                        null, phoneItems, contactItems, null, false,
                        false);
            } else {
                boolean isAutoRoutingProcess = widgetContainer.isAutoRoutingProcess(processItem.getCurrentVersion());
                boolean isManualRoutingProcess = widgetContainer.isManualRoutingProcess(processItem.getCurrentVersion());
                boolean isHybridRoutingProcess = isManualRoutingProcess && isAutoRoutingProcess;
                STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS", "isAutoRoutingProcess = " + isAutoRoutingProcess + ", isManualRoutingProcess = " + isManualRoutingProcess);

                // case2: hybrid routing process
                if (isHybridRoutingProcess) {
                    STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS", "Hybrid Routing Process");
                    //Handling auto routing part of the process
                    RecipientDataItem autoRoutingRecipient = widgetContainer.routingInfo.
                            getAutoRoutingSubmitRecipientPairForVersion(processItem.getCurrentVersion());

                    // The fields keep their earlier values when the auto routing recipient has an
                    // empty list, so a second submit can reuse recipients set by a previous one.
                    if (autoRoutingRecipient.getPhoneList() != null && !autoRoutingRecipient.getPhoneList().isEmpty()) {
                        this.phoneItems = autoRoutingRecipient.getPhoneList();
                    }
                    if (autoRoutingRecipient.getGroupList() != null && !autoRoutingRecipient.getGroupList().isEmpty()) {
                        this.contactItems = autoRoutingRecipient.getGroupList();
                    }
                    //Handling  the manual routing part of the process

                    // remove the auto routing recipients if they already exist
                    if (this.phoneItems != null && !this.phoneItems.isEmpty()) {
                        if (phoneItems != null && !phoneItems.isEmpty()) {
                            phoneItems.removeAll(this.phoneItems);
                        }
                    }
                    if (this.contactItems != null && !this.contactItems.isEmpty()) {
                        //contactItems not empty
                        if (contactItems != null && !contactItems.isEmpty()) {
                            contactItems.removeAll(this.contactItems);
                        }
                    }

                    String listType = widgetContainer.routingInfo.getManualRoutingListType
                            (processItem.getCurrentVersion());
                    STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "handleSubmitHybridRoutingProcess"),
                            "MY_BUSINESS", "manualRoutingListType = " + listType);
                    ArrayList<PhoneItem> phoneItemsCustom = null;
                    ArrayList<ContactItem> contactItemsCustom = null;
                    // custom list only
                    if (listType.equals("custom")) {
                        RecipientDataItem manualRoutingRecipient = widgetContainer.routingInfo.
                                getManualRoutingSubmitRecipientPairForVersion(processItem.getCurrentVersion());

                        if (manualRoutingRecipient.getPhoneList() != null && !manualRoutingRecipient.getPhoneList().isEmpty()) {
                            phoneItemsCustom = manualRoutingRecipient.getPhoneList();
                        }
                        if (manualRoutingRecipient.getGroupList() != null && !manualRoutingRecipient.getGroupList().isEmpty()) {
                            contactItemsCustom = manualRoutingRecipient.getGroupList();
                        }
                        // keep only the phone numbers and groups that are in the custom list
                        ArrayList<PhoneItem> phoneToRemove = new ArrayList<>();
                        if (phoneItems != null && !phoneItems.isEmpty()) {
                            for (PhoneItem phone : phoneItems) {
                                // A null phoneItemsCustom is passed straight to
                                // containsPhoneNumber when the custom list has no phones; how that
                                // call treats null decides whether every phone is dropped.
                                if (phone != null && !ContactIconUtils.containsPhoneNumber(phoneItemsCustom,
                                        phone.getInternationalNumber())) {
                                    phoneToRemove.add(phone);
                                }
                            }
                            phoneItems.removeAll(phoneToRemove);
                        }
                        ArrayList<ContactItem> contactToRemove = new ArrayList<>();
                        if (contactItems != null && !contactItems.isEmpty()) {
                            for (int i = 0; i < contactItems.size(); i++) {
                                ContactItem contact = contactItems.get(i);
                                if (contact != null && !ContactIconUtils.containsContact(contactItemsCustom, contact)) {
                                    contactToRemove.add(contact);
                                }
                            }
                            contactItems.removeAll(contactToRemove);
                        }
                    }


                    //Handling the selected recipient of the user
                    RecipientDataItem manualRoutingSelectedRecipient = widgetContainer.routingInfo.
                            getManualRoutingSelectedRecipientPairForVersion(processItem.getCurrentVersion());

                    if (manualRoutingSelectedRecipient != null) {
                        if (manualRoutingSelectedRecipient.getPhoneList() != null
                                && !manualRoutingSelectedRecipient.getPhoneList().isEmpty()) {
                            if (phoneItems != null) {
                                for (PhoneItem p : manualRoutingSelectedRecipient.getPhoneList()) {
                                    if (!ContactIconUtils.containsPhoneNumber(phoneItems,
                                            p.getInternationalNumber())) {
                                        // This null check is never true here, because this branch
                                        // is only entered when phoneItems is not null.
                                        if (phoneItems == null) {
                                            phoneItems = new ArrayList<>();
                                        }
                                        phoneItems.add(p);
                                    }
                                }
                            } else {
                                // When nothing was selected before, the selected list itself is
                                // used, so later changes to phoneItems also change the list held
                                // by the routing info.
                                phoneItems = manualRoutingSelectedRecipient.getPhoneList();
                            }
                        }

                        if (manualRoutingSelectedRecipient.getGroupList() != null
                                && !manualRoutingSelectedRecipient.getGroupList().isEmpty()) {
                            if (contactItems != null) {
                                for (ContactItem c : manualRoutingSelectedRecipient.getGroupList()) {
                                    if (!ContactIconUtils.containsContact(contactItems, c)) {
                                        contactItems.add(c);
                                    }
                                }
                            } else {
                                contactItems = manualRoutingSelectedRecipient.getGroupList();
                            }
                        }
                    }

                    boolean selectRecipientsFromGroup = widgetContainer.routingInfo.
                            isSelectRecipientsFromGroup(processItem.getCurrentVersion());
                    STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "handleSubmitHybridRoutingProcess"), "MY_BUSINESS",
                            "manualRouting selectRecipientsFromGroup = " + selectRecipientsFromGroup);
                    // In the hybrid case the fourth argument is false, while the fixed, manual and
                    // auto cases pass true; the custom lists go along so the submit screen can
                    // offer them.
                    ProcessIntentHelper.startSubmit(this, processData.uuid, 1801,
                            false, phoneItemsCustom, contactItemsCustom, phoneItems,
                            contactItems, listType,
                            selectRecipientsFromGroup, false);
                }
                // case3: manual routing process
                else if (isManualRoutingProcess) {
                    STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS", "Only Manual Routing Process");
                    STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "handleSubmitManualRoutingProcess"), "MY_BUSINESS", "handle Submit ManualRouting Process ");
                    String listType = widgetContainer.routingInfo.getManualRoutingListType(processItem.getCurrentVersion());

                    ArrayList<PhoneItem> phoneItemsCustom = null;
                    ArrayList<ContactItem> contactItemsCustom = null;
                    if (listType.equals("custom")) {

                        // the following code block keeps only the phone numbers and groups
                        // that are in the custom list
                        RecipientDataItem manualRoutingCustomListRecipient = widgetContainer.routingInfo.
                                getManualRoutingSubmitRecipientPairForVersion(processItem.getCurrentVersion());

                        // If the custom recipient is missing or empty, phoneItemsCustom and
                        // contactItemsCustom stay null, and the filter below still runs with those
                        // null lists.
                        if (manualRoutingCustomListRecipient != null) {

                            // Both custom lists are taken as soon as one of them is non-empty, so
                            // the other one may be null or empty.
                            if ((manualRoutingCustomListRecipient.getPhoneList() != null && !manualRoutingCustomListRecipient.getPhoneList().isEmpty())
                                    || (manualRoutingCustomListRecipient.getGroupList() != null && !manualRoutingCustomListRecipient.getGroupList().isEmpty())) {
                                contactItemsCustom = manualRoutingCustomListRecipient.getGroupList();
                                phoneItemsCustom = manualRoutingCustomListRecipient.getPhoneList();

                            } else {
                                STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS", "No recipient found for Manual current step");
                            }
                        }
                        ArrayList<PhoneItem> phoneToRemove = new ArrayList<>();
                        if (phoneItems != null && !phoneItems.isEmpty()) {
                            for (PhoneItem phone : phoneItems) {
                                if (phone != null && !ContactIconUtils.containsPhoneNumber(phoneItemsCustom,
                                        phone.getInternationalNumber())) {
                                    phoneToRemove.add(phone);
                                }
                            }
                            phoneItems.removeAll(phoneToRemove);
                        }
                        ArrayList<ContactItem> contactToRemove = new ArrayList<>();
                        if (contactItems != null && !contactItems.isEmpty()) {
                            for (int i = 0; i < contactItems.size(); i++) {
                                ContactItem contact = contactItems.get(i);
                                if (contact != null && !ContactIconUtils.containsContact(contactItemsCustom, contact)) {
                                    contactToRemove.add(contact);
                                }
                            }
                            contactItems.removeAll(contactToRemove);
                        }

                    }
                    RecipientDataItem manualRoutingSelectedRecipientCurrent = widgetContainer.routingInfo.
                            getManualRoutingSelectedRecipientPairForVersion(processItem.getCurrentVersion());

                    if (manualRoutingSelectedRecipientCurrent != null) {
                        if (manualRoutingSelectedRecipientCurrent.getPhoneList() != null
                                && !manualRoutingSelectedRecipientCurrent.getPhoneList().isEmpty()) {
                            if (phoneItems != null) {
                                for (PhoneItem p : manualRoutingSelectedRecipientCurrent.getPhoneList()) {
                                    if (!ContactIconUtils.containsPhoneNumber(phoneItems, p.getInternationalNumber())) {
                                        if (phoneItems == null) {
                                            phoneItems = new ArrayList<>();
                                        }
                                        phoneItems.add(p);
                                    }
                                }
                            } else {
                                phoneItems = manualRoutingSelectedRecipientCurrent.getPhoneList();
                            }
                        }

                        if (manualRoutingSelectedRecipientCurrent.getGroupList() != null
                                && !manualRoutingSelectedRecipientCurrent.getGroupList().isEmpty()) {
                            if (contactItems != null) {
                                for (ContactItem c : manualRoutingSelectedRecipientCurrent.getGroupList()) {
                                    if (!ContactIconUtils.containsContact(contactItems, c)) {
                                        contactItems.add(c);
                                    }
                                }
                            } else {
                                contactItems = manualRoutingSelectedRecipientCurrent.getGroupList();
                            }
                        }
                    }
                    boolean selectRecipientsFromGroup = widgetContainer.routingInfo.
                            isSelectRecipientsFromGroup(processItem.getCurrentVersion());

                    STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "handleSubmitHybridRoutingProcess"), "MY_BUSINESS",
                            "manualRouting selectRecipientsFromGroup = " + selectRecipientsFromGroup);
                    ProcessIntentHelper.startSubmit(this, processData.uuid, 1801,
                            true, phoneItemsCustom, contactItemsCustom,
                            phoneItems, contactItems, listType,
                            selectRecipientsFromGroup, false);
                }
                // case4: auto routing process
                else if (isAutoRoutingProcess) {
                    STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS", "Only Auto Routing Process");
                    RecipientDataItem autoRoutingRecipient = widgetContainer.routingInfo.
                            getAutoRoutingSubmitRecipientPairForVersion(processItem.getCurrentVersion());

                    if ((autoRoutingRecipient.getPhoneList() != null && !autoRoutingRecipient.getPhoneList().isEmpty())
                            || (autoRoutingRecipient.getGroupList() != null && !autoRoutingRecipient.getGroupList().isEmpty())) {
                        contactItems = autoRoutingRecipient.getGroupList();
                        phoneItems = autoRoutingRecipient.getPhoneList();
                        recipientData = new RecipientDataItem(phoneItems, contactItems);
                        submitProcessClicked();

                    } else {
                        STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormActivity", "onClickSubmit"), "MY_BUSINESS", "No recipient found for current step");
                        // With no auto routing recipient for this step, the submit screen opens
                        // with the recipients chosen so far, so the user can still choose.
                        ProcessIntentHelper.startSubmit(this, processData.uuid, 1801, true, null, null,
                                phoneItems, contactItems, null, false, false);
                    }
                } else {
                    // Dynamic routing with neither auto nor manual routing for this version falls
                    // back to the same call as the fixed routing case.
                    ProcessIntentHelper.startSubmit(this, processData.uuid, 1801, true, null, null, phoneItems, contactItems, null, false, false);
                }
            }
        }
    }

    /**
     * The label is shown only while auto save is on; an empty label from validation falls back to
     * the "label" property of the process data.
     */
    public final void showProcessLabel(ProcessLookupResult procLookupResult) {

        if (flagAutoSave) {
            String processLabel = procLookupResult.label;
            if (StringUtils.isEmpty(processLabel))
                processLabel = (String) processData.properties.get("label");

            final String finalProcessLabel = processLabel;
            // Both views are updated on the UI thread, so this method can be called from a
            // background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processNameInput.setText(finalProcessLabel);
                    labelView.setText(finalProcessLabel);
                }
            });

        }
    }

    /**
     * While previous data loads, a progress dialog is shown and the auto save timer is stopped, so
     * that half-filled widgets are not saved; both success and error dismiss the dialog and
     * restart the timer.
     */
    public void usePreviousProcessInfo(@NonNull String previousProcUuid, @NonNull final Object selectedKey, @NonNull final List<String> uuids) {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "useInfoFromPreviousProcess"), "MY_BUSINESS_PROCESS", "Use Info From Previous Process checked ");
        dismissAlertDialog();
        this.confirmDialog = DialogHelper.showProgressDialog(this, getString(R.string.my_business_previous_process_loading_data), false);

        stopAutoSaveTimer();

        STWProcessManager.getInstance().loadPreviousProcessData(ProcessFormActivity.this, processUuid, previousProcUuid, selectedKey, uuids, new STWLoadProcessPreviousDataCallback() {
            @Override
            public void onLoaded(@NonNull String prevProcessUUID, @NonNull JSONObject values) {
                STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "onSuccess"), "MY_BUSINESS_PROCESS", "operation Success");
                // Only widgets whose uuid is a key in values are updated; the rest keep their
                // data.
                List<MyBusinessWidget> widgets = widgetContainer.widgetList;
                if (widgets != null) {
                    for (MyBusinessWidget widget : widgets) {
                        // values is marked NonNull, so this check only logs and skips each widget
                        // if a null is passed anyway.
                        if (values == null) {
                            STWLoggerHelper.LOGGER.d(Pair.create("MBWidgetFactory", "updateWidgetData"), "MY_BUSINESSWIDGET", "No Data in values json");
                            continue;
                        }
                        String identifier = widget.getUuid();
                        STWLoggerHelper.LOGGER.d(Pair.create("MBWidgetFactory", "updateWidgetData"), "MY_BUSINESSWIDGET", "Widget uuid : " + identifier);
                        if (values.has(identifier)) {
                            widget.setData(values.optString(identifier, null));
                        }
                    }
                }
                // On success the selector widget is looked up by the uuid given in the callback,
                // but on error by the uuid passed to this method.
                MyBusinessWidget selectorWidget = widgetContainer.getSelectorWidget(prevProcessUUID);

                if (selectorWidget != null) {
                    selectorWidget.updateLoadState(true, true);
                }
                dismissAlertDialog();
                restartProcAutoSaveTimer();
            }

            @Override
            public void onDataDownloaded() {
                STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "resetData"), "MY_BUSINESS_PROCESS", "operation reset widget data");
                // Widgets listed in uuids are cleared once the download is done, before the values
                // are applied.
                widgetContainer.resetWidgetsData(uuids);
            }

            @Override
            public void onError(@NonNull com.dormeren.smartms.lib.core.api.Error error) {
                // The cast assumes this callback only ever reports MyBusinessError; any other
                // Error type would throw ClassCastException.
                MyBusinessError myBusinessError = (MyBusinessError) error;
                STWLoggerHelper.LOGGER.i(Pair.create("ProcessFormActivity", "onError"), "MY_BUSINESS_PROCESS", "operation failed ");
                MyBusinessWidget selectorWidget = widgetContainer.getSelectorWidget(previousProcUuid);
                if (selectorWidget != null) {
                    selectorWidget.updateLoadState(false, false);
                }
                // Codes 1 and 5 clear the listed widgets and show the server message; code 3 only
                // shows the no-connection message and leaves the data as it is; other codes show
                // nothing.
                switch (myBusinessError.getCode()) {
                    case 1:
                        widgetContainer.resetWidgetsData(uuids);
                        Toast.makeText(ProcessFormActivity.this, myBusinessError.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(ProcessFormActivity.this, getString(R.string.my_business_process_dialog_no_internet_connection_title), Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        widgetContainer.resetWidgetsData(uuids);
                        Toast.makeText(ProcessFormActivity.this, myBusinessError.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }

                dismissAlertDialog();
                restartProcAutoSaveTimer();
            }
        });
    }

}
