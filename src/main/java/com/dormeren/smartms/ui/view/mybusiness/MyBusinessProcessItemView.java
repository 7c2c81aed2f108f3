/*
 * Renders one business process as a list row. The constructor inflates the row layout, caches its
 * child views and wires click handling. setMBProcessItem stores an STWProcess, and bindProcess
 * then fills the row from it: icon, label, status and sender text, priority icon, last-update and
 * due or escalation dates, badge, text colors, opacity and progress. styleDueDate picks the
 * due-date style from the process tab and how near the date is. getEscalatedList turns the
 * process's JSON recipient list into display names, and getSenderName replaces the user's own
 * number with a fixed string. In delete mode a check icon appears, and its state is kept in
 * checked and selected.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import logging.LogHelper;
import com.dormeren.smartms.lib.logger.LogMessageBuilder;
import app.mybusiness.widgets.ItemClickCallback;
import app.mybusiness.widgets.MyBusinessItemPredicate;
import app.mybusiness.widgets.ProcessItemClickListener;
import app.mybusiness.widgets.ProcessItemLongClickListener;
import app.process.util.ProcessQueryHelper;
import app.util.BitmapUtil;
import app.util.DateUtils2;
import app.util.PhoneNumberHelper;
import app.util.RecipientNameFormatter;
import app.util.RecipientUtil;
import app.util.StringUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;
import com.dormeren.smartms.ui.view.BadgerView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * STWProcess list item.
 * The view has two modes: delete mode or view mode with item data.
 */


public class MyBusinessProcessItemView extends LinearLayout {

    public static final int DEFAULT_VALUE = 0x0;
    public final ImageView icon;
    public final CustomFontTextView label;
    public final TextView dueDateText;
    public final CustomFontTextView statusText;
    public final CustomFontTextView senderText;
    public final BadgerView badge;
    public final ImageView priorityIcon;
    public final TextView lastUpdateText;
    public final ImageView checkIcon;
    public final LinearLayout container;
    public final CustomFontTextView progressText;
    public final AppCompatImageView parentIcon;
    /**
     * Holds the checked flag last passed to setMBProcessItem; setDeleteMode re-applies it to the
     * check icon, while checked follows every setChecked call.
     */
    public boolean selected = false;
    /**
     * Callback stored and read through setOnProcessItemClickListener and getOnItemClickListener;
     * the row's click and long-click handlers are separate objects built in the constructor.
     */
    public ItemClickCallback onItemClickListener;
    /**
     * Current row data, null until setMBProcessItem runs; bindProcess skips all of its work while
     * this is null.
     */
    public STWProcess process;
    /**
     * Last parsed due and escalation dates. Each is overwritten only when the bound process has
     * that value, so a process without one keeps the date parsed in an earlier bind.
     */
    public Date dueDate;
    public Date escalationDate;
    public boolean checked;


    public MyBusinessProcessItemView(Context context) {
        this(context, null);
    }

    public MyBusinessProcessItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the row layout into this view and looks its children up by id. bindProcess runs
     * here while process is still null, so it changes nothing at this point.
     */
    public MyBusinessProcessItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), 2131558772, this);

        icon = findViewById(R.id.my_business_view_process_item_icon);
        label = findViewById(R.id.my_business_view_process_item_label);
        statusText = findViewById(R.id.my_business_view_process_item_status_text);
        senderText = findViewById(R.id.my_business_view_process_item_sender_text);
        badge = findViewById(R.id.my_business_view_process_item_badge);
        priorityIcon = findViewById(R.id.my_business_view_process_item_priority_icon);
        dueDateText = findViewById(R.id.my_business_view_process_item_due_date);
        lastUpdateText = findViewById(R.id.my_business_view_process_item_last_update_date);
        checkIcon = findViewById(R.id.my_business_delete_mode_check_icon);
        container = (LinearLayout) findViewById(R.id.my_business_view_process_item_container);
        parentIcon = findViewById(R.id.my_business_view_process_item_parent_icon);
        progressText = findViewById(R.id.my_business_view_process_item_progress_text);
        bindProcess();
        // Click and long-click are attached to the inner container rather than to this
        // LinearLayout, and each listener is given this view.
        container.setOnClickListener(new ProcessItemClickListener(this));
        container.setOnLongClickListener(new ProcessItemLongClickListener(this));
    }

    /**
     * Wraps process data in view item.
     */
    public final void bindProcess() {

        BadgerView badge = this.badge;
        View parentIcon = this.parentIcon;
        ImageView icon = this.icon;
        TextView progressText = this.progressText;
        TextView label = this.label;
        TextView dueDateText = this.dueDateText;
        TextView senderText = this.senderText;
        TextView statusText = this.statusText;
        TextView lastUpdateText = this.lastUpdateText;
        ImageView priorityIcon = this.priorityIcon;

        // Every binding step sits inside this null check, so calling bindProcess before a process
        // is set, as the constructor does, leaves the inflated views untouched.
        if (process != null) {
            // Loads the template icon from the URI the process returns for argument 1; when that
            // gives no bitmap the icon falls back to a fixed drawable resource.
            Bitmap bitmap = BitmapUtil.loadBitmapFromUri(getContext(), process.getTemplateIconUri(1));
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            } else {
                icon.setImageResource(2131231609);
            }

            label.setText(process.getLabel());

            String status = process.getStatus();

            LogHelper.logValue("status = ", status, LOGGER,
                    Pair.create("MyBusinessProcessItemView", "displayStatus"), "MY_BUSINESS");

            String formattedStatus = null;
            if (status != null) {
                formattedStatus = status;
            }

            // A null or empty status is treated as "updated", so it passes through the version,
            // schedule and ownership rules below; this also keeps the String switch from receiving
            // null.
            if (StringUtils.isEmpty(formattedStatus)) {
                formattedStatus = "updated";
            }

            // Initial status label: one string resource, or another once the current version is
            // above 1. Statuses the switch does not match keep this value.
            String formattedSender = getContext().getString(2132018475);
            if (process.getCurrentVersion() > 1) {
                formattedSender = getContext().getString(2132018476);
            }

            // Starts from the sender name with the user's own number replaced; the ownership,
            // escalation and tab rules below may overwrite it or clear it to empty.
            String senderName = getSenderName();
            // Set when the scheduled-date branch fills the status text itself, so the last-update
            // step further down keeps that text hidden.
            boolean scheduledShown = false;

            // A scheduled process shows only its scheduled date in the status text
            displayStatus:
            {
                switch (formattedStatus) {
                    case "completed":
                        formattedSender = getContext().getString(2132018472);
                        break;
                    case "updated":

                        // A version-0 item with a draft version of 0 or more gets the first label
                        // and skips both the schedule check and the ownership step, because both
                        // live in the else branch.
                        if (process.getCurrentVersion() == 0 && process.getCurrentDraftVersion() >= 0) {
                            formattedSender = getContext().getString(2132018475);
                        } else {
                            if (process.getCurrentVersion() > 1) {
                                formattedSender = getContext().getString(2132018476);
                            } else {
                                // Reached only when the current version is at most 1 and the draft
                                // rule above did not match.
                                String scheduleDate = process.getScheduledDate();
                                // The scheduled date is a millisecond count stored as a string. A
                                // scheduled item whose date is not yet past shows a string
                                // resource followed by the short date-time, and its sender and
                                // last-update text are hidden.
                                if (process.getScheduled() && !StringUtils.isEmpty(scheduleDate) && !DateUtils2.isInPast(Long.valueOf(scheduleDate))) {
                                    Date date = new Date(Long.valueOf(scheduleDate).longValue());
                                    String dateFormatted = DateUtils2.formatShortDateTime(getContext(), date);
                                    statusText.setText(getContext().getString(2132018474) + dateFormatted);
                                    senderText.setVisibility(View.INVISIBLE);
                                    lastUpdateText.setVisibility(View.INVISIBLE);
                                    statusText.setVisibility(View.VISIBLE);
                                    parentIcon.setVisibility(StringUtils.isEmpty(process.getParentProcessId()) ? View.GONE : View.VISIBLE);
                                    scheduledShown = true;
                                    // Leaving the labeled block skips the shared status, sender
                                    // and parent-icon updates below, because this branch already
                                    // set them; binding resumes at the priority icon.
                                    break displayStatus;
                                }
                                formattedSender = getContext().getString(2132018475);
                                lastUpdateText.setVisibility(View.VISIBLE);

                            }
                            // Ownership applies from version 1 on. The user's own item gets a
                            // fixed owner label and a fixed name. An item owned by someone else
                            // shows the owner's name when one is given. Otherwise the sender name
                            // stays.
                            if (process.getCurrentVersion() > 0) {
                                boolean isiOwn = process.getIOwn();
                                if (isiOwn) {
                                    formattedSender = getContext().getString(2132018473);
                                    senderName = getContext().getString(2132018446);
                                } else {
                                    boolean isOwned = process.getOwned();
                                    if (isOwned) {
                                        String ownerName = process.getOwnerName();
                                        if (!StringUtils.isEmpty(ownerName)) {
                                            formattedSender = getContext().getString(2132018473);
                                            senderName = ownerName;
                                        }
                                    }
                                }
                                // Escalation replaces the label with two joined string resources.
                                // For the user's own item, ", " and the escalated names are
                                // appended to the name; for others, the escalated list replaces
                                // the sender. getEscalatedList returns null when recipients are
                                // missing or cannot be resolved.
                                if (process.getEscalationLevel() > 0) {
                                    formattedSender = getContext().getString(2132018457) + " " +
                                            getContext().getString(2132018351);
                                    senderName = (isiOwn)
                                            ? new StringBuilder(senderName).append(", ")
                                            .append(getEscalatedList())
                                            .toString()
                                            : getEscalatedList();
                                }
                            }
                        }
                        break;
                    case "waiting": {
                        // For waiting items the tab decides. Tab 1 applies the draft, version,
                        // ownership and escalation rules of "updated" but never checks the
                        // schedule. Tabs 2, 3 and 4 each use their own label and clear the sender
                        // name. Any other tab keeps the initial label.
                        switch (process.getTab()) {
                            case 1:
                                if (process.getCurrentVersion() == 0 && process.getCurrentDraftVersion() >= 0) {
                                    formattedSender = getContext().getString(2132018475);
                                } else {
                                    if (process.getCurrentVersion() > 1) {
                                        if (process.getEscalationLevel() > 0) {
                                            formattedSender = getContext().getString(2132018457) + " " +
                                                    getContext().getString(2132018351);
                                        } else {
                                            formattedSender = getContext().getString(2132018476);
                                        }
                                    }
                                }
                                if (process.getCurrentVersion() > 0) {
                                    boolean isiOwn = process.getIOwn();
                                    if (isiOwn) {
                                        formattedSender = getContext().getString(2132018473);
                                        senderName = getContext().getString(2132018446);
                                    } else {
                                        boolean isOwned = process.getOwned();
                                        if (isOwned) {
                                            String ownerName = process.getOwnerName();
                                            if (!StringUtils.isEmpty(ownerName)) {
                                                formattedSender = getContext().getString(2132018473);
                                                senderName = ownerName;
                                            }
                                        }
                                    }
                                    if (process.getEscalationLevel() > 0) {
                                        formattedSender = getContext().getString(2132018457) + " " +
                                                getContext().getString(2132018351);
                                        senderName = (isiOwn)
                                                ? new StringBuilder(senderName).append(", ")
                                                .append(getEscalatedList())
                                                .toString()
                                                : getEscalatedList();
                                    }
                                }
                                break;
                            case 2:
                                formattedSender = getContext().getString(2132018479);
                                // An empty sender name makes the shared step below hide the sender
                                // text.
                                senderName = "";
                                break;
                            case 3:
                                formattedSender = getContext().getString(2132018478);
                                senderName = "";
                                break;
                            case 4:
                                formattedSender = getContext().getString(2132018477);
                                senderName = "";
                                break;
                        }
                        break;
                    }
                    case "canceled":
                        formattedSender = getContext().getString(2132018471);
                        break;
                }

                // Runs on every path that does not break out. An empty label makes the status text
                // INVISIBLE, which still keeps its layout space. The trailing space separates the
                // label from the sender text.
                int visibility = (!StringUtils.isEmpty(formattedSender)) ? View.VISIBLE : View.INVISIBLE;

                statusText.setVisibility(visibility);
                // An item whose isInfected is true shows a fixed string instead of the label, and
                // its sender text is hidden whatever the name.
                statusText.setText((process.isInfected()) ? getContext().getString(2132018405) : formattedSender + " ");

                //Update sender text
                senderText.setVisibility((StringUtils.isEmpty(senderName) || process.isInfected()) ? View.INVISIBLE : View.VISIBLE);
                senderText.setText((senderName));

                String parentId = process.getParentProcessId();

                if (StringUtils.isEmpty(parentId)) {
                    parentIcon.setVisibility(View.GONE);
                } else {
                    parentIcon.setVisibility(View.VISIBLE);
                }
            }
            // Priorities 1, 2 and 3 each map to an icon, with a separate icon set on tabs 3 and 4.
            // Any other priority uses the icon that priority 2 uses outside those tabs. The icon
            // is shown only when isPriorityUsed is true.
            int processPriority = process.getPriority();
            int processTab = process.getTab();

            switch (processPriority) {
                case 1:
                    if (processTab == 4 || processTab == 3) {
                        priorityIcon.setImageResource(2131231569);
                    } else {
                        priorityIcon.setImageResource(2131231553);
                    }
                    break;
                case 2:
                    if (processTab == 4 || processTab == 3) {
                        priorityIcon.setImageResource(2131231570);
                    } else {
                        priorityIcon.setImageResource(2131231554);
                    }
                    break;
                case 3:
                    if (processTab == 4 || processTab == 3) {
                        priorityIcon.setImageResource(2131231568);
                    } else {
                        priorityIcon.setImageResource(2131231551);
                    }
                    break;
                default:
                    priorityIcon.setImageResource(2131231554);
                    break;
            }


            if (process.isPriorityUsed()) {
                priorityIcon.setVisibility(View.VISIBLE);
            } else {
                priorityIcon.setVisibility(View.GONE);
            }

            // The last-update date is a millisecond string. A scheduled row keeps this text hidden
            // even when a date exists, and an empty date hides it as well.
            if (scheduledShown) {
                lastUpdateText.setVisibility(View.INVISIBLE);
            } else if (!StringUtils.isEmpty(process.getLastUpdateDate())) {
                Date date = new Date(Long.valueOf(process.getLastUpdateDate()).longValue());
                lastUpdateText.setText(DateUtils2.formatShortDateTime(getContext(), date));
                lastUpdateText.setVisibility(View.VISIBLE);
            } else {
                LOGGER.w(Pair.create("MyBusinessProcessItemView", "displayLastUpdateDate"), "MY_BUSINESS_PROCESS", "date is empty");
                lastUpdateText.setVisibility(View.INVISIBLE);
            }

            // Every bind starts the due-date text in black; styleDueDate then overrides the color
            // in each branch that leaves the text visible.
            dueDateText.setTextColor(Color.BLACK);

            // When both dates exist, the earlier one is shown, and escalation wins only if it is
            // strictly earlier. For example, escalation at 1,000 ms and due at 2,000 ms shows the
            // escalation date, while equal values show the due date. Both strings must be decimal
            // milliseconds, or Long.valueOf throws NumberFormatException.
            if (!StringUtils.isEmpty(process.getDueDate()) || !StringUtils.isEmpty(process.getNextEscalationDate())) {

                if (!StringUtils.isEmpty(process.getDueDate()) && !StringUtils.isEmpty(process.getNextEscalationDate())) {
                    LOGGER.d(Pair.create("MyBusinessProcessItemView", "displayDueEscalationDate"), "MY_BUSINESS_PROCESS",
                            "mEscalationNextDate : " + escalationDate + " | mDueDate : " + dueDate);
                    dueDateText.setVisibility(VISIBLE);
                    escalationDate = new Date(Long.valueOf(process.getNextEscalationDate()).longValue());
                    dueDate = new Date(Long.valueOf(process.getDueDate()).longValue());

                    if (escalationDate.before(dueDate)) {
                        styleDueDate(escalationDate, true);
                    } else {
                        styleDueDate(dueDate, false);
                    }


                } else if (!StringUtils.isEmpty(process.getNextEscalationDate())) {
                    LOGGER.d(Pair.create("MyBusinessProcessItemView", "displayDueEscalationDate"), "MY_BUSINESS_PROCESS",
                            "Display escalation next Date");
                    dueDateText.setVisibility(VISIBLE);
                    // Only the escalation date exists here, so it is shown with the flag set,
                    // which lets styleDueDate hide it on tab 2.
                    escalationDate = new Date(Long.valueOf(process.getNextEscalationDate()).longValue());
                    styleDueDate(escalationDate, true);


                } else if (!StringUtils.isEmpty(process.getDueDate())) {
                    LOGGER.d(Pair.create("MyBusinessProcessItemView", "displayDueEscalationDate"), "MY_BUSINESS_PROCESS", "Display Due Date");
                    dueDateText.setVisibility(VISIBLE);
                    // Only the due date exists here, so it is shown with the flag cleared.
                    dueDate = new Date(Long.valueOf(process.getDueDate()).longValue());
                    styleDueDate(dueDate, false);
                }

            } else {
                dueDateText.setVisibility(GONE);
                LOGGER.d(Pair.create("MyBusinessProcessItemView", "displayDueEscalationDate"), "MY_BUSINESS_PROCESS",
                        "Escalation next date and due date are empty");
            }
            // A non-empty tag hides the badge. Otherwise the count is the badge number plus one
            // for each of the two due-date notification flags; both flags set with a badge number
            // of 3 gives 5.
            boolean processInfected = !StringUtils.isEmpty(process.getTag());
            if (processInfected) {
                badge.setVisibility(View.GONE);
            } else {
                int notifiedCount = 0;
                if (process.getDueDateWillExpireNotified()) {
                    notifiedCount++;
                }
                if (process.getDueDateNotified()) {
                    notifiedCount++;
                }
                badge.setCount(notifiedCount + process.getBadgeNumber());
            }
            if (process != null) {
                // The label is bold only when the badge number is above zero and there is no tag.
                if (process.getBadgeNumber() > 0 && StringUtils.isEmpty(process.getTag())) {
                    label.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    label.setTypeface(Typeface.DEFAULT);
                }
            }
            // Status, sender and last-update text share one theme-resolved color when the badge
            // number is zero or a tag is set, and another when the badge number is non-zero.
            if (process.getBadgeNumber() == 0 || processInfected) {
                statusText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969912,
                        2131100098));
                senderText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969912,
                        2131100098));
                lastUpdateText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969912,
                        2131100098));

            } else {
                statusText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130968895,
                        2131099977));
                senderText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130968895,
                        2131099977));
                lastUpdateText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130968895,
                        2131099977));
            }


            // A sync-attachment value of exactly 1 dims the whole row to 40 percent opacity. Any
            // other value restores full opacity, which matters when a row is rebound.
            if (process.getSyncAttachmentAvailable() == 1) {
                setAlpha(0.4f);
            } else {
                setAlpha(1f);
            }

            int processTotalSteps = process.getProgressTotalSteps();

            LogHelper.logValue("progressTotalSteps = ", processTotalSteps, LOGGER, Pair.create("MyBusinessProcessItemView", "initData"), "MY_BUSINESS_PROCESS");

            // Progress is the current version over the total steps, so version 2 with 5 steps
            // gives "2/5". That string is the single format argument of a string resource; a total
            // of zero or less hides the progress text.
            if (processTotalSteps > 0) {
                progressText.setVisibility(View.VISIBLE);
                String progress = process.getCurrentVersion() + "/" + processTotalSteps;
                Object[] args = {progress};
                progressText.setText(getContext().getString(2132018419, args));
            } else {
                progressText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds display names for escalated recipients. The JSON recipient array is joined into one
     * comma-separated string, which RecipientUtil splits into group ids and recipients and
     * resolves to contacts and phone entries. Both lists are filtered, and RecipientNameFormatter
     * builds the names from them. Each failed step logs a warning or error and returns null.
     */
    private String getEscalatedList() {
        String jsonRecipientArrayStr = process.getRecipients();
        LOGGER.d(Pair.create("MyBusinessProcessItemView", "parseJsonRecipients"), "MY_BUSINESS", "parseJsonRecipients");
        String formattedRecipients = null;

        if (!StringUtils.isEmpty(jsonRecipientArrayStr)) {
            StringBuilder formattedRecipientsBuilder = new StringBuilder();
            try {
                // Each array entry is read as a string and joined with plain commas, so ["a","b"]
                // gives "a,b". A malformed array is logged and leaves the result null, which leads
                // to the null return below.
                JSONArray jsonRecipientArray = new JSONArray(jsonRecipientArrayStr);

                //Formatting
                for (int i = 0; i < jsonRecipientArray.length(); i++) {
                    if (i > 0) {
                        formattedRecipientsBuilder.append(",");
                    }
                    formattedRecipientsBuilder.append(jsonRecipientArray.getString(i));
                }
                formattedRecipients = formattedRecipientsBuilder.toString();
            } catch (JSONException e) {
                LOGGER.e(Pair.create("MyBusinessProcessItemView", "parseJsonRecipients"), e,
                        "MY_BUSINESS_PROCESS",
                        "JSONException = " + e.getMessage());

            }
        }
        // An absent or empty recipient array also ends here with null.
        if (StringUtils.isEmpty(formattedRecipients)) {
            LOGGER.w(Pair.create("MyBusinessProcessItemView", "getEscalatedList"), "MY_BUSINESS_PROCESS", "Recipient formatted string is empty.");
            return null;
        }
        Pair<ArrayList<Long>, ArrayList<String>> groupIdsAndRecipient = RecipientUtil.parseGroupIdAndRecipient(formattedRecipients);
        if (groupIdsAndRecipient == null) {
            LOGGER.w(Pair.create("MyBusinessProcessItemView", "getEscalatedList"), "MY_BUSINESS_PROCESS", "groupIdsAndRecipient is null.");
            return null;
        }
        Pair<ArrayList<ContactItem>, ArrayList<PhoneItem>> recipientPair;
        recipientPair = RecipientUtil.retrieveGroupContactAndRecipient(getContext(), groupIdsAndRecipient);

        if (recipientPair == null) {
            LOGGER.w(Pair.create("MyBusinessProcessItemView", "getEscalatedList"), "MY_BUSINESS_PROCESS", "recipientPair is null.");
            return null;
        }
        List<Long> groupIds = groupIdsAndRecipient.first;
        List<String> phoneNumbers = RecipientUtil.retrievePhoneNumbers(groupIdsAndRecipient.second);
        List<String> updatedPhoneNumbers = null;
        List<String> updatedGroupIds = null;

        // Phone numbers are kept in full when no phone entries were resolved; otherwise
        // MyBusinessItemPredicate in mode 0 filters them against the resolved pair. Group ids
        // follow the same rule, using mode 1 and the resolved contact list.
        if (phoneNumbers != null) {
            updatedPhoneNumbers = (recipientPair.second == null) ?
                    new ArrayList<>(phoneNumbers) :
                    phoneNumbers.stream().filter((Predicate<String>) new MyBusinessItemPredicate(recipientPair, 0)).collect(Collectors.toList());
        }
        if (groupIds != null) {
            // The formatter shows groups as "group:<id>", so the kept ids go on as strings.
            updatedGroupIds = ((recipientPair.first == null) ? groupIds.stream() :
                    groupIds.stream().filter((Predicate<Long>) new MyBusinessItemPredicate(recipientPair, 1)))
                    .map(String::valueOf).collect(Collectors.toList());
        }
        return RecipientNameFormatter.buildRecipientNames(getContext(), recipientPair.first,
                recipientPair.second,
                updatedPhoneNumbers,
                updatedGroupIds);
    }

    /**
     * Styles and fills the due-date text for a date; dashPageTap is true when the date is an
     * escalation date. Tabs 3 and 4 get a fixed style with tab-specific icons, whatever the date.
     * On tab 2 an escalation date is hidden, and the method returns before any text is set. All
     * other cases are styled by how far away the date is.
     */
    public final void styleDueDate(Date date, boolean dashPageTap) {
        if (process.getTab() == 3) {
            dueDateText.setBackgroundResource(2131231939);
            dueDateText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969913, 2131100141));
            dueDateText.setCompoundDrawablesRelativeWithIntrinsicBounds(2131231255, 0, 0, 0);
            dueDateText.setCompoundDrawablePadding(10);
        } else if (process.getTab() == 4) {
            dueDateText.setBackgroundResource(2131231939);
            dueDateText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969913, 2131100141));
            dueDateText.setCompoundDrawablesRelativeWithIntrinsicBounds(2131231254, 0, 0, 0);
            dueDateText.setCompoundDrawablePadding(10);
        } else {
            if (process.getTab() == 2 && dashPageTap) {
                dueDateText.setVisibility(View.GONE);
                return;
            } else {
                Date currentDate = new Date();

                // A date strictly before now gets the overdue background and white text.
                if ((currentDate.getTime() > date.getTime())) {
                    dueDateText.setBackgroundResource(2131231940);
                    dueDateText.setTextColor(Color.WHITE);
                    dueDateText.setCompoundDrawablesRelativeWithIntrinsicBounds(2131231256, 0, 0, 0);
                    dueDateText.setCompoundDrawablePadding(10);
                } else {
                    // Reset the date with the current time
                    currentDate = new Date();
                    long diff = date.getTime() - currentDate.getTime();
                    // Calculate the difference in days
                    long diffDay = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    // TimeUnit.DAYS.convert truncates toward zero, so anything under 24 hours away
                    // gets the urgent style: 23 hours gives 0. At 36 hours the result is 1, which
                    // gives the neutral style.
                    if (diffDay < 1) {
                        dueDateText.setBackgroundResource(2131231938);
                        dueDateText.setTextColor(Color.WHITE);
                        dueDateText.setCompoundDrawablesRelativeWithIntrinsicBounds(2131231256, 0, 0, 0);
                        dueDateText.setCompoundDrawablePadding(10);
                    } else {
                        dueDateText.setBackgroundResource(2131231939);
                        dueDateText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969912, 2131100098));
                        dueDateText.setCompoundDrawablesRelativeWithIntrinsicBounds(2131231253, 0, 0, 0);
                        dueDateText.setCompoundDrawablePadding(10);
                    }
                }
            }
        }

        // The date text is written after styling in every branch except the tab-2 early return.
        String strDueDate = DateUtils2.formatShortDateTime(getContext(), date);
        dueDateText.setText(strDueDate);
    }


    public ItemClickCallback getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnProcessItemClickListener(ItemClickCallback onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public STWProcess getProcess() {
        return process;
    }

    /**
     * Returns the process sender name, or a fixed string when the sender number matches the
     * current user's phone. Every '+' is removed before the check, so "+12345" is checked as
     * "12345". When the name is empty, the number is not read and an empty string is checked
     * instead.
     */
    public String getSenderName() {
        // Do Not display local phone number
        String senderName = process.getSenderName();
        String senderNumber = "";
        if (!StringUtils.isEmpty(senderName)) {
            String number = process.getSenderNumber();
            if (!StringUtils.isEmpty(number)) {
                senderNumber = number.replace("+", "");
            }
        }
        return PhoneNumberHelper.isCurrentUserPhone(getContext(), senderNumber) ? getContext().getString(2132018446)
                : senderName;
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * Only swaps the check icon drawable and stores the flag; selected is left unchanged.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            checkIcon.setImageResource(2131231314);
        } else {
            checkIcon.setImageResource(2131231315);
        }
        this.checked = checked;
    }

    /**
     * Order matters here. process must be assigned before bindProcess reads it, and the checked
     * state is then applied and copied into selected so that a later setDeleteMode shows it.
     */
    public void setMBProcessItem(STWProcess process, boolean checked) {
        this.process = process;
        bindProcess();
        setChecked(checked);
        this.selected = checked;
    }


    /**
     * Showing delete mode re-applies selected to the check icon. Hiding it only hides the icon and
     * leaves checked and selected as they are.
     */
    public void setDeleteMode(boolean displayDeleteMode) {
        if (displayDeleteMode) {
            setChecked(selected);
            checkIcon.setVisibility(VISIBLE);
        } else {
            checkIcon.setVisibility(GONE);
        }
    }

}
