/*
 * Binds one conversation thread to a list row: the constructor inflates the row layout and keeps
 * references to its child views, and setThreadItem is the main entry point. setThreadItem looks up
 * the thread's last message through the messaging manager and formats the date. It then builds the
 * preview text and icons, decides whether a join-group-call button is shown, applies the selection
 * state and finally sets alert or normal colors. The current ThreadItem, the preview string and
 * the search-mode fields are shared between these steps, so setSearchMode must be called before
 * setThreadItem to affect a bind, and setDisplayName needs a prior setThreadItem. While attached
 * to a window the row listens for contact updates and redraws its contact icon when its one-to-one
 * recipient changes.
 */
package com.dormeren.smartms.ui.view.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactUpdateListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.api.messaging.item.MessageDeliveryReport;
import com.dormeren.smartms.lib.core.api.mybusiness.STWTemplateManager;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.FileAttachment;
import com.dormeren.smartms.lib.core.data.item.LinkAttachment;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.MmsMessage;
import com.dormeren.smartms.lib.core.data.item.NewsAttachment;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.SettingAttachment;
import com.dormeren.smartms.lib.core.data.item.SmsMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;
import com.dormeren.smartms.lib.core.data.item.VideoAttachment;
import com.dormeren.smartms.lib.core.data.item.VoipMessage;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.data.item.YoutubeAttachment;
import com.dormeren.smartms.ui.view.BadgerView;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import app.client.core.media.image.loader.ImageLoader;
import app.client.core.media.image.loader.ImageLoadCallback;
import app.client.core.lib.view.widget.dialog.DialogHelper;
import app.process.util.ProcessQueryHelper;
import app.client.core.ui.list.contact.ContactSelectionListener;
import app.client.core.ui.list.thread.JoinGroupCallClickListener;
import app.client.core.util.AttachmentUtils;
import app.util.ContactUtil;
import app.client.core.util.DateFormatUtils;
import app.client.core.util.MessageTextUtils;
import app.client.core.util.PermissionUtils;
import app.client.core.util.PhoneNumberUtils;
import app.client.core.util.SpannableUtils;
import app.util.StringUtils;
import app.util.FontUtil;
import app.timer.TaskExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A LinearLayout that inflates its own row layout. Its child views and state are exposed as public
 * fields so that code outside the class can reach them; for example, JoinGroupCallClickListener is
 * built with this view as its argument.
 */
public class ThreadItemView extends LinearLayout {

    /**
     * The view fields below are assigned once, by findViewById in the two-argument constructor,
     * and are not reassigned anywhere in this class. Each is non-null only if the inflated layout
     * contains the matching id.
     */
    public BadgerView mBadger;
    public CustomFontTextView mRecipientsText;
    public CustomFontTextView mContentView;
    public CustomFontTextView mDateView;
    public BezelImageView mContactIcon;
    public AppCompatImageView mAvailabilityIcon;
    public ImageView mVideoBadge;
    public ImageView mSelectCheck;
    public LinearLayout mDeleteLayout;
    public CustomFontTextView mJoinGroupCallButton;
    public AppCompatImageView mMyBusinessIcon;
    public AppCompatImageView mIconPreview;
    public CustomFontTextView mGuestLabel;
    public RelativeLayout mThreadItemContainer;
    public LinearLayout mThreadRecipientsContainer;
    /**
     * Null until setThreadItem receives a non-null item. setUpGuest, setDisplayIcon and
     * displayJoinGroupCallButton return early on null, but setDisplayName, setBackgroundThreadItem
     * and dispatchVoipCall read it directly, so they need a bound item first.
     */
    public ThreadItem mThreadItem;

    /**
     * Mirrors the selection state last applied by setChecked; setDeleteMode reuses it to restore
     * the selected or deselected background when delete mode is turned on again.
     */
    public boolean mChecked = false;
    /**
     * Receives the call requests made through dispatchVoipCall; it may stay null, in which case
     * calls are only logged as errors.
     */
    public ContactSelectionListener mVoipCallButtonListener;
    /**
     * The constructor argument, kept so that resources and colors can be read without calling
     * getContext(); it is the same object that was passed to the LinearLayout super constructor.
     */
    public final Context context;

    /**
     * Only stores the three values; nothing is redrawn here. They take effect the next time
     * setMessageContent runs, that is, on the next setThreadItem call, where they decide whether a
     * file attachment's label replaces the message text.
     */
    public void setSearchMode(boolean mSeachMode, int searchType, @NonNull String query) {
        this.mSeachMode = mSeachMode;
        mSearchType = searchType;
        mSearchQuery = query;
    }

    /**
     * Search state read by setMessageContent: when mSeachMode is true, a file attachment's label
     * is shown if mSearchType is 2, or if mSearchType is 1 and the file name contains
     * mSearchQuery. The match uses String.contains, so it is case-sensitive.
     */
    public boolean mSeachMode = false;
    public int mSearchType;
    public String mSearchQuery;
    /**
     * Working buffer for the row's preview text. setMessageContent fills it, setThumbnailAndTitle
     * may overwrite it for YouTube, link and news attachments, and it is then truncated and
     * converted to a spannable before display.
     */
    public String mPreviewText;

    /**
     * Delegates with null attributes, so the row gets the same inflation and child lookup as when
     * it is built from XML.
     */
    public ThreadItemView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated into this view itself, so every findViewById below looks up children
     * of thread_item. FontUtil.applyCustomFonts runs on the same inflated tree.
     */
    public ThreadItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View mView = inflate(getContext(), R.layout.thread_item, this);

        mRecipientsText = findViewById(R.id.thread_item_recepients);
        mGuestLabel = findViewById(R.id.thread_item_guest);
        mContentView = findViewById(R.id.thread_item_content);
        mBadger = findViewById(R.id.thread_item_unread_num);
        mDateView = findViewById(R.id.thread_item_date);
        mDeleteLayout = findViewById(R.id.delete_layout);
        mContactIcon = findViewById(R.id.thread_item_contact_icon);
        mAvailabilityIcon = findViewById(R.id.thread_item_availability_icon);
        mVideoBadge = findViewById(R.id.thread_item_video_icon);
        mJoinGroupCallButton = findViewById(R.id.recipient_names_join_button);
        mMyBusinessIcon = findViewById(R.id.thread_process_icon);
        mIconPreview = findViewById(R.id.thread_icon_extension);
        mSelectCheck = findViewById(R.id.thread_item_select_check);
        // The selection check starts hidden; only setChecked(true) makes it visible.
        mSelectCheck.setVisibility(GONE);
        // Fonts are applied to the whole inflated tree, and the guest label's style is set
        // afterwards to italic with the default (null) family.
        FontUtil.applyCustomFonts(getContext(), mView);
        mThreadItemContainer = findViewById(R.id.thread_item_container);
        mThreadRecipientsContainer = findViewById(R.id.thread_item_recepients_container);
        mGuestLabel.setTypeface(null, Typeface.ITALIC);

        // The boolean resource picks the auto-link mask for the preview text. When it is true, web
        // URLs, phone numbers and map addresses are linked; when it is false, Linkify.ALL also
        // links email addresses.
        if (context.getResources().getBoolean(R.bool.is_acm))
            mContentView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        else
            mContentView.setAutoLinkMask(Linkify.ALL);

    }

    /**
     * Shows the recipient name and, when the bound thread has a template icon, shows the business
     * icon next to it. The literal "anonymous" is matched without regard to case and replaced with
     * the localized unknown-recipient string. The method reads mThreadItem without a null check,
     * so setThreadItem must have run first.
     */
    public void setDisplayName(@NonNull String recipientName) {
        if ("anonymous".equalsIgnoreCase(recipientName)) {
            recipientName = context.getString(R.string.thread_recipient_name_unknown);
        }
        mRecipientsText.setText(recipientName);
        if (!StringUtils.isEmpty(mThreadItem.getProcessTemplateIcon())) {
            // The template manager returns a Bitmap or null; null falls back to the default
            // process icon, and in both cases the icon view becomes visible.
            final Bitmap templateIconBitmap = STWTemplateManager.getInstance().geTemplateIcon(mThreadItem.getProcessTemplateIcon(), 1);
            mMyBusinessIcon.setVisibility(VISIBLE);
            if (templateIconBitmap != null) {
                // Scales to a square whose width and height both come from the same dimension
                // resource, with bilinear filtering enabled (the final true argument), so any
                // source aspect ratio is stretched to that square.
                final Bitmap scaledIcon = Bitmap.createScaledBitmap(
                        templateIconBitmap,
                        PermissionUtils.getDimensionPixelSize(getContext(), R.dimen.my_business_process_icon_size),
                        PermissionUtils.getDimensionPixelSize(getContext(), R.dimen.my_business_process_icon_size),
                        true);
                BitmapDrawable iconDrawable = new BitmapDrawable(getResources(), scaledIcon);
                mMyBusinessIcon.setImageDrawable(iconDrawable);
            } else {
                mMyBusinessIcon.setImageResource(R.drawable.ic_process_item_default);
            }
        } else {
            mMyBusinessIcon.setVisibility(GONE);
        }
    }

    /**
     * Used by the location thumbnail loader on success. It differs from setIconPreviewImageBitmap
     * in that it also switches to center-crop and clears the background, which removes the
     * file-preview frame set by the fallback branch.
     */
    public void setIconPreviewResource(@NonNull Bitmap bitmap) {
        mIconPreview.setImageBitmap(bitmap);
        mIconPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mIconPreview.setBackgroundColor(0);
    }

    public void setIconPreviewImageBitmap(@NonNull Bitmap bitmap) {
        mIconPreview.setImageBitmap(bitmap);
    }

    public void setIconPreviewImageResource(int resourceId) {
        mIconPreview.setImageResource(resourceId);
    }

    /**
     * Marks one-to-one threads whose only participant is a guest contact: it draws a colored
     * border around the contact icon, shows the guest label and tints the recipient name. Every
     * other case resets the border to 0 and hides the label, so a recycled row does not keep a
     * previous guest style.
     */
    public void setUpGuest() {
        if (mThreadItem == null) {
            return;
        }
        // only one-to-one threads (type 0) can show a guest
        if (mThreadItem.getThreadType() != 0) {
            mContactIcon.setBorder(0);
            mGuestLabel.setVisibility(GONE);
            return;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemView", "setDisplayIcon"), "THREAD", " Thread type :THREAD_TYPE_ONE_TO_ONE");
        // The result is cast to ArrayList, so the messaging manager must return an ArrayList
        // instance here; a null result is handled just below.
        final ArrayList<PhoneItem> contacts = (ArrayList<PhoneItem>) STWMessagingManager.getInstance().getUsersInConversation(getContext(), mThreadItem.getId());

        // A guest is only detected when the conversation has exactly one participant; zero,
        // several or a null list all take the reset branch.
        if (contacts != null && contacts.size() == 1) {
            PhoneItem phoneItem = contacts.get(0);
            ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
            if (contactItem != null && contactItem.isGuest()) {
                int externalUserColor = ContextCompat.getColor(getContext(), R.color.externalUserColor);
                mContactIcon.setBorder(externalUserColor);
                mGuestLabel.setVisibility(VISIBLE);
                // Only the recipient name is recolored here. setThreadItem later runs
                // setBackgroundThreadItem, which sets mRecipientsText's color in every branch, so
                // calling setUpGuest before setThreadItem would lose this tint.
                mRecipientsText.setTextColor(externalUserColor);
            } else {
                mContactIcon.setBorder(0);
                mGuestLabel.setVisibility(GONE);
            }
        } else {
            mContactIcon.setBorder(0);
            mGuestLabel.setVisibility(GONE);
        }
    }

    /**
     * Chooses the avatar for the thread. Group threads (type 2) get the group icon, and one-to-one
     * threads (type 0) with one participant load that contact's picture. Any other type gets the
     * group icon as well, and a one-to-one thread with no participant or no matching contact gets
     * the generic contact drawable.
     */
    public void setDisplayIcon() {
        // The availability icon is decided before the null check, so a null item hides it instead
        // of leaving the previous row's state.
        if (mThreadItem != null && mThreadItem.isOnlyAvailableRecipient()) {
            mAvailabilityIcon.setVisibility(VISIBLE);
        } else {
            mAvailabilityIcon.setVisibility(GONE);
        }
        if (mThreadItem == null) {
            return;
        }
        if (mThreadItem.getThreadType() == 2) {
            STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemView", "setDisplayIcon"), "THREAD", " Thread type :" + "THREAD_TYPE_GROUP");
            mContactIcon.setImageResource(R.drawable.ic_group_deactivate);
            return;
        }
        if (mThreadItem.getThreadType() == 0) {
            STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemView", "setDisplayIcon"), "THREAD", " Thread type :" + "THREAD_TYPE_ONE_TO_ONE");
            final ArrayList<PhoneItem> contacts = (ArrayList<PhoneItem>) STWMessagingManager.getInstance().getUsersInConversation(getContext(), mThreadItem.getId());
            if (contacts != null && contacts.size() == 1) {
                PhoneItem phoneItem = contacts.get(0);
                ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
                if (contactItem == null) {
                    mContactIcon.setImageResource(R.drawable.contact_generic_man_4);
                } else {
                    if (contactItem.isGuest()) {
                        // The guest border is set here as well as in setUpGuest, so a contact
                        // refresh through the contact listener, which only calls setDisplayIcon,
                        // still updates the border.
                        mContactIcon.setBorder(ContextCompat.getColor(getContext(), R.color.externalUserColor));
                    } else {
                        mContactIcon.setBorder(0);
                    }
                    // The picture load is handed to the contact manager together with default icon
                    // resources and an image-request owner derived from the context; what appears
                    // when the contact has no photo is decided there.
                    final DefaultContactIconResources defaultIconsItem = ContactUtil.getDefaultIconResources(getContext());
                    STWContactManager.getInstance().loadContactPicture(getContext(), DialogHelper.getImageRequestOwner(getContext()), mContactIcon, contactItem, defaultIconsItem);
                }
            } else {
                mContactIcon.setImageResource(R.drawable.contact_generic_man_4);
            }
        } else {
            mContactIcon.setImageResource(R.drawable.ic_group_deactivate);
        }
    }

    /**
     * Set mThreadItem content to display
     *
     * @param threadItem
     * @param checked
     */
    public void setThreadItem(@Nullable ThreadItem threadItem, boolean checked) {
        // A null item is logged and ignored: mThreadItem and every child view keep whatever the
        // previous bind left.
        if (threadItem == null) {
            STWLoggerHelper.LOGGER.e(Pair.create("ThreadItemView", "setThreadItem"), "THREAD", "Thread item is null!");
            return;
        }
        mThreadItem = threadItem;
        // The last message id is converted to a String because getMessageById looks messages up by
        // string id.
        String lastMessageId = String.valueOf(threadItem.getLastMessageId());
        // The unread count is applied first because it also sets the row's own background selector
        // and the recipient typeface. The colors set later by setBackgroundThreadItem then draw on
        // top of that background.
        setUnreadCount(threadItem.getUnreadMgmCount());
        BaseMessage lastMessage = STWMessagingManager.getInstance().getMessageById(context, lastMessageId);
        String threadItemTime = threadItem.getDate();
        String lastMessageServerDate = "";
        // The thread's own date wins when it is a numeric string; otherwise the last message's
        // server date is used. Both are read as milliseconds since the epoch by new Date(long), so
        // the server date must also be numeric. For example, an empty thread date and a server
        // date of "1000" give the formatted form of Date(1000); if neither date is available, the
        // date view is cleared to "".
        if (StringUtils.isEmpty(threadItemTime) || !StringUtils.isNumeric(threadItemTime)) {
            if (lastMessage != null && !StringUtils.isEmpty(lastMessage.getServerDate())) {
                lastMessageServerDate = lastMessage.getServerDate();
                Date date = new Date(Long.parseLong(lastMessageServerDate));
                lastMessageServerDate = DateFormatUtils.formatThreadDate(getContext(), date);
            }
        } else {
            Date date = new Date(Long.parseLong(threadItemTime));
            lastMessageServerDate = DateFormatUtils.formatThreadDate(getContext(), date);
        }
        mDateView.setText(lastMessageServerDate);
        // The order matters. setMessageContent checks the join button's visibility before
        // displayJoinGroupCallButton recomputes it, and setBackgroundThreadItem runs last so that
        // its text colors replace those set by setUnreadCount and setMessageContent.
        setMessageContent(lastMessage);
        displayJoinGroupCallButton();
        setChecked(checked);
        mChecked = checked;
        setBackgroundThreadItem(lastMessage);
    }

    /**
     * Colors the row from the thread's alert fields. For alert types 1, 2 and 4, state 3 uses a
     * filled background with white text: a plain color for type 4, a selector drawable for the
     * others. States 4 and 2 outline the recipients container with a primary-text color, and any
     * other state uses a transparent background with primary text. Threads with other alert types
     * get a transparent background, and the preview turns the infected-message color when the last
     * message contains infected content.
     */
    private void setBackgroundThreadItem(BaseMessage message) {
        if (mThreadItem.getAlertType() == 1 || mThreadItem.getAlertType() == 2 ||
                mThreadItem.getAlertType() == 4) {
            if (mThreadItem.getEmergencyAlertState() == 3) {
                if (mThreadItem.getAlertType() == 4) {
                    mThreadItemContainer.setBackgroundResource(R.color.thread_item_emergency_ambient_listening_alert_on_color);
                } else {
                    mThreadItemContainer.setBackgroundResource(R.drawable.selector_thread_item_alert_on_bg);
                }
                mContentView.setTextColor(Color.WHITE);
                mContentView.setTextColor(Color.WHITE);
                mRecipientsText.setTextColor(Color.WHITE);
                mDateView.setTextColor(Color.WHITE);
                mThreadRecipientsContainer.setBackgroundColor(Color.TRANSPARENT);
            } else if (mThreadItem.getEmergencyAlertState() == 4
                    || mThreadItem.getEmergencyAlertState() == 2) {
                mThreadItemContainer.setBackgroundColor(Color.TRANSPARENT);
                mThreadRecipientsContainer.setBackgroundResource(R.drawable.thread_item_emergency_alert_off_shape);
                mContentView.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.smColorPrimaryText, R.color.colorPrimaryText));
                mRecipientsText.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.smColorPrimaryText, R.color.colorPrimaryText));
                mDateView.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.smColorPrimaryText, R.color.colorPrimaryText));

            } else {
                mThreadItemContainer.setBackgroundColor(Color.TRANSPARENT);
                mContentView.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.smColorPrimaryText, R.color.colorPrimaryText));
                mThreadRecipientsContainer.setBackgroundColor(Color.TRANSPARENT);
                mRecipientsText.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.smColorPrimaryText, R.color.colorPrimaryText));
                mDateView.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.smColorPrimaryText, R.color.colorPrimaryText));
            }
        } else {
            mThreadItemContainer.setBackgroundColor(Color.TRANSPARENT);
            // The message may be null here when the last message was not found; how
            // containsInfectedMessages handles null is decided in MessageTextUtils.
            final boolean containsMgmInfectedMessages = MessageTextUtils.containsInfectedMessages(context, message);
            if (containsMgmInfectedMessages) {
                mContentView.setTextColor(getResources().getColor(R.color.message_infected_color));
            } else {
                mContentView.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.smColorPrimaryText, R.color.colorPrimaryText));
            }
            mThreadRecipientsContainer.setBackgroundColor(Color.TRANSPARENT);
            mRecipientsText.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.smColorPrimaryText, R.color.colorPrimaryText));
            mDateView.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.smColorPrimaryText, R.color.colorPrimaryText));
        }
    }

    /**
     * Returns the same field as getThreadItem; it is null before the first successful
     * setThreadItem.
     */
    @Nullable
    public ThreadItem getData() {
        return this.mThreadItem;
    }

    public boolean getChecked() {
        return this.mChecked;
    }

    /**
     * Switches the delete-area background between the selected and deselected colors and shows or
     * hides the check mark, then records the new state in mChecked.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            mDeleteLayout.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.thread_item_selected_for_delete));
            mSelectCheck.setVisibility(VISIBLE);
        } else {
            mDeleteLayout.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.thread_item_deselected_for_delete));
            mSelectCheck.setVisibility(GONE);
        }
        mChecked = checked;
    }

    /**
     * When delete mode turns on, the stored selection is reapplied before the delete area is
     * shown, so it appears with the correct color. Turning it off only hides the area; mChecked
     * keeps its value for the next time.
     */
    public void setDeleteMode(boolean deleteMode) {
        if (deleteMode) {
            setChecked(mChecked);
            mDeleteLayout.setVisibility(VISIBLE);
        } else {
            mDeleteLayout.setVisibility(GONE);
        }
    }

    /**
     * The badge always receives the count. A positive count also makes the name bold and switches
     * the row to the unread background, while 0 or a negative count uses the normal typeface, the
     * secondary text color and the normal background.
     */
    private void setUnreadCount(int count) {
        mBadger.setCount(count);
        if (count > 0) {
            mRecipientsText.setTypeface(Typeface.DEFAULT_BOLD);
            mRecipientsText.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.smColorPrimaryText, R.color.colorPrimaryText));
            setBackgroundResource(R.drawable.selector_thread_item_unread_bg);
        } else {
            mRecipientsText.setTypeface(Typeface.DEFAULT);
            mRecipientsText.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.smColorSecondaryText, R.color.colorSecondaryText));
            setBackgroundResource(R.drawable.selector_thread_item_normal_bg);
        }
    }

    /**
     * Builds the preview line from the last message. The video badge, icon preview, leading
     * drawable and text are cleared first, so a row reused for a message without an attachment
     * shows none of the previous row's extras. A null message leaves the content blank.
     */
    private void setMessageContent(BaseMessage lastMessage) {
        mVideoBadge.setVisibility(GONE);
        mIconPreview.setVisibility(GONE);
        mContentView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        mContentView.setText("");
        if (lastMessage == null) {
            return;
        }

        mPreviewText = "";

        // Class type 4 is handled as a ServiceMessage. Only message types 20, 21, 22, 23 and 30
        // produce text; any other type returns at once, which also skips the truncation and the
        // final color step, so the content stays empty.
        if (lastMessage.getClassInstanceType() == 4) {
            int messageType = lastMessage.getMessageType();
            if (messageType != 20
                    && messageType != 21
                    && messageType != 22
                    && messageType != 23
                    && messageType != 30) {
                return;
            }

            // Types 20 and 21 each choose between two fixed strings, and subtype 4 selects the
            // ambient-listening variant. For example, type 21 with subtype 4 shows the
            // ambient-listening-off text.
            if (messageType == 20) {
                if (lastMessage.getMessageSubType() == 4) {
                    mPreviewText = getResources().getString(R.string.service_message_ambient_listening_alert_on);
                } else {
                    mPreviewText = getContext().getResources().getString(R.string.emergency_alert_on_notification_content);
                }

            } else if (messageType == 21) {
                if (lastMessage.getMessageSubType() == 4) {
                    mPreviewText = getResources().getString(R.string.service_message_ambient_listening_alert_off);
                } else {
                    mPreviewText = getContext().getResources().getString(R.string.emergency_alert_off_notification_content);
                }

            } else if (messageType == 22) {
                // The sender's name is resolved in steps. It starts with the raw sender number, is
                // replaced by the phone item's display number when the number is known, and is
                // replaced by the contact name when that contact has a non-empty name.
                ServiceMessage serviceMessage = (ServiceMessage) lastMessage;
                String messageSenderNumber = STWMessagingManager.getInstance().getMessageSender(getContext(), serviceMessage.getId());
                PhoneItem senderPhoneItem = STWContactManager.getInstance().getPhoneByNumber(getContext(), messageSenderNumber);
                PhoneItem clientPhoneItem = STWAccountSettings.getInstance().getUserPhone(getContext());
                String senderDisplayName = messageSenderNumber;
                if (senderPhoneItem != null) {
                    senderDisplayName = senderPhoneItem.getDisplayNumber();
                    ContactItem senderContactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), senderPhoneItem);
                    if (senderContactItem != null && !StringUtils.isEmpty(senderContactItem.getContactName())) {
                        senderDisplayName = senderContactItem.getContactName();
                    }
                }
                // The sender number is compared with the user's own international number, so a
                // change made from this account shows the "by me" wording without a name.
                if (clientPhoneItem.getInternationalNumber().equals(messageSenderNumber)) {
                    mPreviewText = getContext().getResources().getString(R.string.my_business_process_name_updated_by_me);
                } else {
                    mPreviewText = getContext().getResources().getString(R.string.my_business_process_name_updated_by_user, senderDisplayName);
                }
            } else if (messageType == 23) {
                ServiceMessage serviceMessage = (ServiceMessage) lastMessage;
                String senderNumber = STWMessagingManager.getInstance().getMessageSender(getContext(), serviceMessage.getId());
                PhoneItem senderPhoneItem = STWContactManager.getInstance().getPhoneByNumber(getContext(), senderNumber);
                PhoneItem clientPhoneItem = STWAccountSettings.getInstance().getUserPhone(getContext());
                String senderDisplayName = senderNumber;
                if (senderPhoneItem != null) {
                    senderDisplayName = senderPhoneItem.getDisplayNumber();
                    ContactItem senderContactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), senderPhoneItem);
                    if (senderContactItem != null && !StringUtils.isEmpty(senderContactItem.getContactName())) {
                        senderDisplayName = senderContactItem.getContactName();
                    }
                }
                // The service message supplies both names as a Pair: first is the old group name
                // and second is the new one. Both are formatted into the chosen string.
                Pair<String, String> previousAndNewGroupName = serviceMessage.getPreviousAndNewGroupName();
                String previousGroupName = previousAndNewGroupName.first;
                String newGroupName = previousAndNewGroupName.second;
                if (clientPhoneItem.getInternationalNumber().equals(senderNumber)) {
                    mPreviewText = getContext().getResources().getString(R.string.you_changed_group_name, previousGroupName, newGroupName);
                } else {
                    mPreviewText = getContext().getResources().getString(R.string.changed_group_name, senderDisplayName, previousGroupName, newGroupName);
                }
            } else if (messageType == 30) {
                mPreviewText = getContext().getResources().getString(R.string.close_group_conversation_message);
            }

        } else if (lastMessage.getClassInstanceType() == 2) {
            // SMS previews use the message body after MessageTextUtils.formatBody; MMS previews
            // just below use only the subject.
            SmsMessage mySms = (SmsMessage) lastMessage;
            mPreviewText = mySms.getBody();
            mPreviewText = MessageTextUtils.formatBody(mPreviewText);

        } else if (lastMessage.getClassInstanceType() == 3) {
            MmsMessage myMms = (MmsMessage) lastMessage;
            mPreviewText = myMms.getSub();

        } else if (lastMessage.getClassInstanceType() == 1) {
            // Class type 1 is handled as an MgmMessage, whose attachment is looked up by id. With
            // no attachment, the plain message text is used.
            STWAttachmentManager attachmentManager = STWAttachmentManager.getInstance();
            BaseAttachment attachment = attachmentManager.getAttachmentById(getContext(), ((MgmMessage) lastMessage).getAttachmentId());
            if (attachment == null) {
                //TEXTONLY
                mPreviewText = MessageTextUtils.getMessageText((MgmMessage) lastMessage);
            } else {
                String attachmentName = null;
                if (attachment.getAttachmentType() == 9) {
                    attachmentName = attachment.getFileName();
                }
                // The && binds tighter than ||, so with search mode on and a file attachment (type
                // 9), the attachment label is shown when mSearchType is 2, or when mSearchType is
                // 1 and the file name contains the query. For example, with type 1, query "rep"
                // and file name "report.pdf", the label is shown instead of the text.
                if (mSeachMode && attachment.getAttachmentType() == 9 && (mSearchType == 2 || mSearchType == 1 && (attachmentName != null && attachmentName.contains(mSearchQuery)))) {
                    mPreviewText = AttachmentUtils.getAttachmentLabel(getContext(), attachment);
                } else {
                    mPreviewText = MessageTextUtils.getMessageText((MgmMessage) lastMessage);
                    // When the message carries no text, the attachment's own label stands in for
                    // it, so attachment-only messages still show a preview.
                    if (StringUtils.isEmpty(mPreviewText)) {
                        mPreviewText = AttachmentUtils.getAttachmentLabel(getContext(), attachment);
                    }
                }
                // Voice clips (type 15) replace the preview with a duration and add a leading
                // drawable. The not-played drawable is used only for box type 1 clips that have
                // not been played; every other clip shows the played drawable.
                if (attachment.getAttachmentType() == 15) {
                    AudioClipAttachment audioClipAttachment = (AudioClipAttachment) attachment;
                    if (1 == lastMessage.getBoxType() && !audioClipAttachment.getWasPlayed()) {
                        mContentView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_voice_message_not_played, 0, 0, 0);
                    } else {
                        mContentView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_voice_message_played, 0, 0, 0);
                    }
                    mContentView.setCompoundDrawablePadding(5);
                    // A non-empty calculated duration is parsed with Integer.parseInt, so it must
                    // be a decimal integer string, and it is formatted without scaling. The plain
                    // duration is multiplied by 1000 before formatting, so a duration of 7 is
                    // passed as 7000. A negative duration falls back to the voice-message label.
                    String calculatedDurationStr = audioClipAttachment.getCalculatedDuration();
                    if (!StringUtils.isEmpty(calculatedDurationStr)) {
                        long calculatedDuration = Integer.parseInt(calculatedDurationStr);
                        mPreviewText = DateFormatUtils.formatDuration(calculatedDuration);
                    } else if (audioClipAttachment.getDuration() > -1) {
                        mPreviewText = DateFormatUtils.formatDuration(audioClipAttachment.getDuration() * 1000L);
                    } else {
                        mPreviewText = getContext().getResources().getString(R.string.attachment_voice_message_label);
                    }
                } else if (16 == attachment.getAttachmentType()) {
                    // For setting attachments (type 16), the title replaces the preview, with
                    // every "Settings" matched case-insensitively by the (?i) flag swapped for the
                    // localized word. For example, "Import SETTINGS" becomes "Import " followed by
                    // the localized string. An empty title is copied as is.
                    SettingAttachment settingAttachment = (SettingAttachment) attachment;
                    String extremeMessage = settingAttachment.getTitle();
                    if (!StringUtils.isEmpty(extremeMessage)) {
                        mPreviewText = extremeMessage.replaceAll("(?i)Settings",
                                getContext().getString(R.string.settings_import_attachment_settings));
                    } else {
                        mPreviewText = extremeMessage;
                    }
                }
                // The icon preview and the join button share the row. The button's visibility is
                // read as it stands when this runs, and displayJoinGroupCallButton, called later
                // by setThreadItem, hides mIconPreview itself whenever it shows the button.
                if (mJoinGroupCallButton.getVisibility() == VISIBLE) {
                    mIconPreview.setVisibility(GONE);
                } else {
                    mIconPreview.setVisibility(VISIBLE);
                    setThumbnailAndTitle(attachment);
                }
            }
            // Hidden messages blank the preview entirely. Box type 3 messages get the localized
            // draft label in parentheses, for example "(Draft) see you", which is applied after
            // any attachment title has been chosen.
            if (((MgmMessage) lastMessage).isHidden()) {
                mPreviewText = "";
            } else if (lastMessage.getBoxType() == 3) {
                // draft messages are prefixed with the draft label
                mPreviewText = "(" + getResources().getString(R.string.thread_item_draft) + ")" + " " + mPreviewText;
            }

        } else if (lastMessage.getClassInstanceType() == 5) {
            // Class type 5 is a VoipMessage. Without a recorded session for it, the method logs
            // and returns, leaving the content and the leading drawable cleared.
            VoipMessage voipMessage = (VoipMessage) lastMessage;
            VoipSessionItem voipSessionItem = STWCallManager.getInstance().getLastVoipSessionByMessageId(getContext(), voipMessage.getId());
            if (voipSessionItem == null) {
                STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemView", "setMessageContent"), "THREAD", " voipSessionItem is null !");
                return;
            }
            // end call status: 2 unanswered, 3 declined, 4 busy
            int drawableId = 0;
            // Each box type selects a single-call or a multiple-call string, chosen by whether
            // getCallCount() is exactly 1, together with a leading icon. Only single calls add an
            // end-status suffix: incoming cases append only status 3, while outgoing cases append
            // statuses 4, 3 and 2.
            switch (voipMessage.getVoipBoxType()) {
                case 1: // incoming call
                    if (voipMessage.getCallCount() == 1) {
                        mPreviewText = getResources().getString(R.string.voip_message_one_incoming_call);
                        if (voipSessionItem.getEndCallStatus() == 3) {
                            mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_declined);
                        }
                    } else {
                        mPreviewText = getResources().getString(R.string.voip_message_multiple_incoming_call);
                    }
                    drawableId = R.drawable.ic_incoming_call_icon;
                    break;
                case 5: // outgoing call
                    if (voipMessage.getCallCount() == 1) {
                        mPreviewText = getResources().getString(R.string.voip_message_one_outgoing_call);
                        // Appends the end status after " : ". For example, a single outgoing call
                        // with status 4 shows the one-outgoing-call string, then " : ", then the
                        // busy string; any status other than 2, 3 or 4 adds nothing.
                        switch (voipSessionItem.getEndCallStatus()) {
                            case 4:
                                mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_busy);
                                break;
                            case 3:
                                mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_declined);
                                break;
                            case 2:
                                mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_unanswering);
                                break;
                        }
                    } else {
                        mPreviewText = getResources().getString(R.string.voip_message_multiple_outgoing_call);
                    }
                    drawableId = R.drawable.ic_outgoing_call_icon;
                    break;
                case 9: // missed call
                    if (voipMessage.getCallCount() == 1) {
                        mPreviewText = getResources().getString(R.string.voip_message_one_missed_call);
                    } else {
                        mPreviewText = getResources().getString(R.string.voip_message_multiple_missed_call);
                    }
                    drawableId = R.drawable.ic_missed_call_icon;
                    break;
                case 3: // incoming walkie-talkie
                    boolean isBroadcast = voipSessionItem.isBroadcastCall();
                    if (voipMessage.getCallCount() == 1) {
                        // For walkie-talkie rows, subtype 1 takes priority and selects the
                        // emergency-call strings. Otherwise a broadcast session uses the broadcast
                        // strings, and the broadcast flag alone also picks the icon, so an
                        // emergency broadcast still gets the broadcast icon.
                        if (voipMessage.getMessageSubType() == 1) {
                            mPreviewText = getResources().getString(R.string.emergency_call_incoming_call);
                        } else if (isBroadcast) {
                            mPreviewText = getResources().getString(R.string.broadcast_call_incoming_call);
                        } else {
                            mPreviewText = getResources().getString(R.string.voip_message_one_incoming_walkie_talkie);
                        }
                        if (voipSessionItem.getEndCallStatus() == 3) {
                            mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_declined);
                        }
                    } else {
                        if (isBroadcast) {
                            mPreviewText = getResources().getString(R.string.broadcast_call_incoming_call);
                        } else {
                            mPreviewText = getResources().getString(R.string.voip_message_multiple_incoming_walkie_talkie);
                        }
                    }
                    drawableId = isBroadcast ? R.drawable.ic_broadcast_incoming : R.drawable.ic_incoming_ptt_icon;
                    break;
                case 7: // outgoing walkie-talkie
                    isBroadcast = voipSessionItem.isBroadcastCall();
                    if (voipMessage.getCallCount() == 1) {
                        if (voipMessage.getMessageSubType() == 1) {
                            mPreviewText = getResources().getString(R.string.emergency_call_outgoing_call);
                        } else if (isBroadcast) {
                            mPreviewText = getResources().getString(R.string.broadcast_call_outgoing_call);
                        } else {
                            mPreviewText = getResources().getString(R.string.voip_message_one_outgoing_walkie_talkie);
                        }
                        switch (voipSessionItem.getEndCallStatus()) {
                            case 4:
                                mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_busy);
                                break;
                            case 3:
                                mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_declined);
                                break;
                            case 2:
                                mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_unanswering);
                                break;
                        }
                    } else {
                        if (isBroadcast) {
                            mPreviewText = getResources().getString(R.string.broadcast_call_outgoing_call);
                        } else {
                            mPreviewText = getResources().getString(R.string.voip_message_multiple_outgoing_walkie_talkie);
                        }
                    }
                    drawableId = isBroadcast ? R.drawable.ic_broadcast_outgoing : R.drawable.ic_outgoing_ptt_icon;
                    break;
                case 11: // missed walkie-talkie
                    isBroadcast = voipSessionItem.isBroadcastCall();
                    if (voipMessage.getCallCount() == 1) {
                        if (voipMessage.getMessageSubType() == 1) {
                            mPreviewText = getResources().getString(R.string.emergency_call_missed_call);
                        } else if (isBroadcast) {
                            mPreviewText = getResources().getString(R.string.broadcast_call_missed_call);
                        } else {
                            mPreviewText = getResources().getString(R.string.voip_message_one_missed_walkie_talkie);
                        }
                    } else {
                        if (isBroadcast) {
                            mPreviewText = getResources().getString(R.string.broadcast_call_missed_call);
                        } else {
                            mPreviewText = getResources().getString(R.string.voip_message_multiple_missed_walkie_talkie);
                        }
                    }
                    drawableId = isBroadcast ? R.drawable.ic_broadcast_missed : R.drawable.ic_missed_ptt_icon;
                    break;
                case 2: // incoming video call
                    if (voipMessage.getCallCount() == 1) {
                        mPreviewText = getResources().getString(R.string.video_call_incoming_video_call);
                        if (voipSessionItem.getEndCallStatus() == 3) {
                            mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_declined);
                        }
                    } else {
                        mPreviewText = getResources().getString(R.string.video_call_incoming_video_calls);
                    }
                    drawableId = R.drawable.ic_incoming_video_call_icon;
                    break;
                case 6: // outgoing video call
                    if (voipMessage.getCallCount() == 1) {
                        mPreviewText = getResources().getString(R.string.video_call_outgoing_video_call);
                        switch (voipSessionItem.getEndCallStatus()) {
                            case 4:
                                mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_busy);
                                break;
                            case 3:
                                mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_declined);
                                break;
                            case 2:
                                mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_unanswering);
                                break;
                        }
                    } else {
                        mPreviewText = getResources().getString(R.string.video_call_outgoing_video_calls);
                    }
                    drawableId = R.drawable.ic_outgoing_video_call_icon;
                    break;
                case 10: // missed video call
                    if (voipMessage.getCallCount() == 1) {
                        mPreviewText = getResources().getString(R.string.video_call_missed_video_call);
                    } else {
                        mPreviewText = getResources().getString(R.string.video_call_missed_video_calls);
                    }
                    drawableId = R.drawable.ic_missed_video_call_icon;
                    break;
                case 13: // incoming audio conference
                    if (voipMessage.getCallCount() == 1) {
                        mPreviewText = getResources().getString(R.string.voip_message_one_incoming_conference_call);
                        if (voipSessionItem.getEndCallStatus() == 3) {
                            mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_declined);
                        }
                    } else {
                        mPreviewText = getResources().getString(R.string.voip_message_multiple_incoming_conference_call);
                    }
                    drawableId = R.drawable.ic_incoming_call_icon;
                    break;
                case 15: // outgoing audio conference
                    if (voipMessage.getCallCount() == 1) {
                        mPreviewText = getResources().getString(R.string.voip_message_one_outgoing_conference_call);
                        switch (voipSessionItem.getEndCallStatus()) {
                            case 4:
                                mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_busy);
                                break;
                            case 3:
                                mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_declined);
                                break;
                            case 2:
                                mPreviewText += " : " + getResources().getString(R.string.voip_outgoing_end_status_call_unanswering);
                                break;
                        }
                    } else {
                        mPreviewText = getResources().getString(R.string.voip_message_multiple_outgoing_conference_call);
                    }
                    drawableId = R.drawable.ic_outgoing_call_icon;
                    break;
                case 17: // missed audio conference
                    if (voipMessage.getCallCount() == 1) {
                        mPreviewText = getResources().getString(R.string.voip_message_one_missed_conference_call);
                    } else {
                        mPreviewText = getResources().getString(R.string.voip_message_multiple_missed_conference_call);
                    }
                    drawableId = R.drawable.ic_missed_call_icon;
                    break;
                case 19: // incoming ambient listening
                    if (voipMessage.getCallCount() == 1) {
                        mPreviewText = getResources().getString(R.string.emergency_ambient_listening_incoming_call);
                    } else {
                        mPreviewText = getResources().getString(R.string.emergency_ambient_listening_incoming_calls);
                    }
                    drawableId = R.drawable.ic_incoming_ambient_listening_call;
                    break;
                case 20: // outgoing ambient listening
                    if (voipMessage.getCallCount() == 1) {
                        mPreviewText = getResources().getString(R.string.emergency_ambient_listening_outgoing_call);
                    } else {
                        mPreviewText = getResources().getString(R.string.emergency_ambient_listening_outgoing_calls);
                    }
                    drawableId = R.drawable.ic_outgoing_ambient_listening_call;
                    break;
                case 21: // missed ambient listening
                    if (voipMessage.getCallCount() == 1) {
                        mPreviewText = getResources().getString(R.string.emergency_ambient_listening_missed_call);
                    } else {
                        mPreviewText = getResources().getString(R.string.emergency_ambient_listening_missed_calls);
                    }
                    drawableId = R.drawable.ic_missed_ambient_listening_call;
                    break;
                // An unknown box type leaves drawableId at 0 and mPreviewText at "", so no icon is
                // added and the content ends up empty.
                default:
                    break;
            }
            // A resource id of 0 removes any leading drawable, and the padding of 5 pixels only
            // matters when an icon is present.
            mContentView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableId, 0, 0, 0);
            mContentView.setCompoundDrawablePadding(5);
        }
        // Non-empty previews are cut to 200 characters, or to 450 when the smallest screen width
        // is at least 600dp. For example, a 500-character body keeps its first 450 characters on
        // such a screen and its first 200 on a phone.
        if (!StringUtils.isEmpty(mPreviewText)) {
            int maxSnippetLength = 200;
            if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                maxSnippetLength = 450;
            }
            if (maxSnippetLength < mPreviewText.length()) {
                mPreviewText = mPreviewText.substring(0, maxSnippetLength);
            }
        }
        // The preview is converted once here. The branches below either show it as is or rebuild
        // it with a prefix or a replacement.
        SpannableString spanned = SpannableUtils.toSpannable(getContext(), mPreviewText);
        boolean isMgmMessage = lastMessage.getClassInstanceType() == 1;
        if (isMgmMessage) {
            final BaseMessage finalLastMessage = lastMessage;
            // For MGM messages with infected content, the preview is replaced by the filter reason
            // of the first delivery report, or by "" when there are no reports or no reason. The
            // method returns before the primary-color step, so the infected color set by
            // setBackgroundThreadItem is what remains.
            boolean containsMgmInfectedMessages = MessageTextUtils.containsInfectedMessages(context, finalLastMessage);
            if (containsMgmInfectedMessages) {
                // set content text
                final List<MessageDeliveryReport> deliveryReportList =
                        STWMessagingManager.getInstance().getDeliveryReportListByMessageId(context, lastMessage.getId());
                String failedRecipient = "";
                if (deliveryReportList != null && !deliveryReportList.isEmpty()) {
                    MessageDeliveryReport deliveryReport = deliveryReportList.get(0);
                    if (deliveryReport != null && !StringUtils.isEmpty(deliveryReport.getFilterReason()))
                        failedRecipient = deliveryReport.getFilterReason();
                }

                spanned = SpannableUtils.toSpannable(getContext(), failedRecipient);
                mContentView.setText(spanned);
                return;
            } else {
                // In group threads (type 2), MGM previews are prefixed with the sender. When there
                // are one or more delivery reports, box type 1 with fewer than two reports
                // identifies the sender from the single report's number, and any other case is
                // labeled with the "me" string.
                if (mThreadItem.getThreadType() == 2) {
                    String msgId = lastMessage.getId();
                    String recipient = "";
                    if (!StringUtils.isEmpty(msgId)) {
                        final List<MessageDeliveryReport> deliveryReportList =
                                STWMessagingManager.getInstance().getDeliveryReportListByMessageId(getContext(), msgId);
                        boolean smsGTW = false;
                        String internationalPhoneNumber = "";
                        if (deliveryReportList != null && !deliveryReportList.isEmpty()) {
                            if (deliveryReportList.size() < 2 && lastMessage.getBoxType() == 1) {
                                smsGTW = true;
                                internationalPhoneNumber = deliveryReportList.get(0).getInternationalPhoneNumber();
                            } else {
                                recipient = context.getResources().getString(R.string.me);
                            }
                        }
                        if (smsGTW) {
                            String numberInInternationalFormat = PhoneNumberUtils.toInternationalFormat(context, internationalPhoneNumber);
                            // When the report number has no "+", the formatted result is dropped
                            // and "+" is simply prepended, so "123" becomes "+123". The account
                            // number gets the same prefix, so both sides of the equality test
                            // below carry it.
                            if (!internationalPhoneNumber.contains("+")) {
                                numberInInternationalFormat = "+" + internationalPhoneNumber;
                            }
                            String myPhone = STWAccountManager.getInstance().getAccountPhoneNumber(context);
                            if (!myPhone.contains("+")) {
                                myPhone = "+" + myPhone;
                            }
                            // A matching number means the message came from this account and is
                            // labeled with the "me" string. Otherwise the number is looked up, and
                            // if no phone item is found the recipient stays "" and no prefix is
                            // added.
                            if (myPhone.equals(numberInInternationalFormat)) {
                                recipient = context.getResources().getString(R.string.me);
                            } else {
                                final PhoneItem phoneItem = STWContactManager.getInstance().getPhoneByNumber(getContext(), numberInInternationalFormat);
                                if (phoneItem != null) {
                                    String recipientPhoneOrName;
                                    // Without a system contact show the formatted number, otherwise the contact's display name
                                    if (StringUtils.isEmpty(phoneItem.getSystemContactId())) {
                                        recipientPhoneOrName = PhoneNumberUtils.formatNumber(context,
                                                phoneItem.getInternationalNumber());
                                    } else {
                                        recipientPhoneOrName = STWContactManager.getInstance()
                                                .getDisplayName(getContext(), phoneItem);
                                        if (StringUtils.isEmpty(recipientPhoneOrName)) {
                                            recipientPhoneOrName = PhoneNumberUtils.formatNumber(context,
                                                    phoneItem.getInternationalNumber());
                                        }
                                    }
                                    // The name is ellipsized to 125 pixels as measured by a
                                    // default TextPaint, so the prefix width does not depend on
                                    // the row's own font. The cast relies on ellipsize returning a
                                    // String for a String input.
                                    recipientPhoneOrName = (String) TextUtils.ellipsize(recipientPhoneOrName,
                                            new TextPaint(), 125.0F, TextUtils.TruncateAt.END);
                                    recipient = recipientPhoneOrName;
                                }
                            }
                        }
                    }
                    // With a recipient, the row reads, for example, "Bob : hello". Without one,
                    // the plain preview is shown.
                    if (StringUtils.isEmpty(recipient)) {
                        mContentView.setText(spanned);
                    } else {
                        spanned = SpannableUtils.toSpannable(getContext(), recipient
                                + " : " + spanned);
                        mContentView.setText(spanned);
                    }
                } else {
                    mContentView.setText(spanned);
                }
            }
        } else {
            mContentView.setText(spanned);
        }
        // Reached by every non-infected path; setBackgroundThreadItem may still recolor the
        // preview afterwards.
        mContentView.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.smColorPrimaryText, R.color.colorPrimaryText));
    }

    /**
     * Display thumbnail and title of the message attachment
     *
     * @param attachment
     */
    private void setThumbnailAndTitle(BaseAttachment attachment) {

        // Fills mIconPreview for the given attachment type and, for YouTube, link and news
        // attachments, replaces mPreviewText with their title. It runs from setMessageContent
        // before the hidden and draft handling and before truncation, so those steps apply to the
        // title too. Voice clips (type 15) and unknown types hide the preview and the video badge.
        if (attachment == null) {
            return;
        }
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.d(Pair.create("ThreadItemView", "setThumbnailAndTitle"), "THREAD", " Display Attachment thumbnail and title");

        int type = attachment.getAttachmentType();

        // Made visible up front so that each case only has to set its image; cases 15 and default
        // hide it again.
        mIconPreview.setVisibility(VISIBLE);
        switch (type) {
            case 1:
                loggerDelegate.d(Pair.create("ThreadItemView", "setThumbnailAndTitle"), "THREAD", "Attachment TYPE_IMAGE");
                if (!attachment.isAttachmentNotAvailable()) {
                    Uri uriImage = attachment.getAttachmentUri();
                    Uri thumbnailUri;
                    // status 5: attachment downloaded
                    if (attachment.getAttachmentStatus() == 5 && uriImage != null)
                        thumbnailUri = uriImage;
                    else
                        thumbnailUri = attachment.getThumbnailUri();
                    // A placeholder is shown until the loader delivers the image. The source is
                    // the full image when the attachment has status 5 and a URI, and the thumbnail
                    // otherwise.
                    ImageLoader.getInstance().loadImageWithPlaceholder(getContext(), DialogHelper.getImageRequestOwner(getContext()), thumbnailUri, R.drawable.icon_default_thumbnail_attachment, mIconPreview);
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mIconPreview.setBackgroundColor(0x00000000);
                } else {
                    setIconPreviewImageResource(R.drawable.ic_attachment_not_found);
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mIconPreview.setBackgroundColor(0x00000000);
                }
                break;
            case 2:
                loggerDelegate.d(Pair.create("ThreadItemView", "setThumbnailAndTitle"), "THREAD", "Attachment TYPE_VIDEO");
                if (!attachment.isAttachmentNotAvailable()) {
                    // Videos show the badge over the preview. The big thumbnail is used only when
                    // the status is 5 and that URI exists.
                    mVideoBadge.setVisibility(VISIBLE);

                    VideoAttachment videoAttachment = (VideoAttachment) attachment;
                    Uri bigThumbnailUri = videoAttachment.getBigThumbnailUri();
                    Uri thumbnailUri;
                    if (attachment.getAttachmentStatus() == 5 && bigThumbnailUri != null)
                        thumbnailUri = bigThumbnailUri;
                    else
                        thumbnailUri = attachment.getThumbnailUri();
                    ImageLoader.getInstance().loadImageWithPlaceholder(getContext(), DialogHelper.getImageRequestOwner(getContext()), thumbnailUri, R.drawable.icon_default_thumbnail_attachment, mIconPreview);
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mIconPreview.setBackgroundColor(0x00000000);
                } else {
                    setIconPreviewImageResource(R.drawable.ic_attachment_not_found);
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mIconPreview.setBackgroundColor(0x00000000);
                }
                break;
            case 3:
                loggerDelegate.d(Pair.create("ThreadItemView", "setThumbnailAndTitle"), "THREAD", "Attachment TYPE_AUDIO");
                if (!attachment.isAttachmentNotAvailable()) {
                    setIconPreviewImageResource(R.drawable.icon_music_attachment);
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mIconPreview.setBackgroundResource(R.drawable.bg_file_preview);
                } else {
                    setIconPreviewImageResource(R.drawable.ic_attachment_not_found);
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mIconPreview.setBackgroundColor(0x00000000);
                }
                break;
            case 4:
                loggerDelegate.d(Pair.create("ThreadItemView", "setThumbnailAndTitle"), "THREAD", "Attachment TYPE_LOCATION");
                LocationAttachment locationAttachment = (LocationAttachment) attachment;
                // Address-type locations show a static location icon. Other locations load their
                // thumbnail as a bitmap through a callback: success shows it center-cropped, and
                // failure falls back to the same static icon and file-preview background.
                if (locationAttachment.isAddressType()) {
                    setIconPreviewImageResource(R.drawable.icon_location_attachment);
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mIconPreview.setBackgroundResource(R.drawable.bg_file_preview);
                } else {
                    ImageLoader.getInstance().loadBitmap(getContext(), DialogHelper.getImageRequestOwner(getContext()), attachment.getThumbnailUri(), new ImageLoadCallback() {
                        @Override
                        public void onFailure() {
                            setIconPreviewImageResource(R.drawable.icon_location_attachment);
                            mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            mIconPreview.setBackgroundResource(R.drawable.bg_file_preview);
                        }

                        @Override
                        public void onSuccess(@androidx.annotation.NonNull Object data) {
                            Bitmap bitmap = (Bitmap) data;
                            setIconPreviewResource(bitmap);
                        }
                    });
                }
                break;
            case 5:
                loggerDelegate.d(Pair.create("ThreadItemView", "setThumbnailAndTitle"), "THREAD", "Attachment TYPE_CONTACT");
                if (!attachment.isAttachmentNotAvailable()) {
                    VCardAttachment vcardAtt = (VCardAttachment) attachment;
                    // The contact photo is decoded from the vCard's photo path. When that gives
                    // null, the vCard icon is shown on the file-preview background; when a photo
                    // exists, only the bitmap is set and the scale type and background stay as
                    // they were.
                    Bitmap photo = STWAttachmentManager.getInstance().getAttachmentBitmapFromPath(vcardAtt.getContactPhotoUri());
                    if (photo != null) {
                        mIconPreview.setImageBitmap(photo);
                    } else {
                        mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        mIconPreview.setBackgroundResource(R.drawable.bg_file_preview);
                        setIconPreviewImageResource(R.drawable.icon_vcard_attachment);
                    }
                } else {
                    setIconPreviewImageResource(R.drawable.ic_attachment_not_found);
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mIconPreview.setBackgroundColor(0x00000000);
                }
                break;
            case 9:
                loggerDelegate.d(Pair.create("ThreadItemView", "setThumbnailAndTitle"), "THREAD", "Attachment TYPE_FILE");
                FileAttachment fileAttachment = (FileAttachment) attachment;
                if (!attachment.isAttachmentNotAvailable()) {
                    setIconPreviewImageResource(R.drawable.icon_generic_attachment);
                    mIconPreview.setBackgroundResource(R.drawable.bg_file_preview);
                    // Available files start with the generic icon and background, then get the
                    // icon mapped to their MIME type, if any. Unavailable files use the second
                    // resource of the MIME pair, or the not-found icon when the type has no pair.
                    if (AttachmentUtils.mimeIconResources.containsKey(fileAttachment.getMimeType())) {
                        setIconPreviewImageResource(AttachmentUtils.mimeIconResources.get(fileAttachment.getMimeType()));
                    } else {
                        setIconPreviewImageResource(R.drawable.icon_generic_attachment);
                    }
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    if (AttachmentUtils.mimeIconPairs.containsKey(fileAttachment.getMimeType())) {
                        Pair<Integer, Integer> resources = AttachmentUtils.mimeIconPairs.get(fileAttachment.getMimeType());
                        setIconPreviewImageResource(resources.second);
                    } else {
                        setIconPreviewImageResource(R.drawable.ic_attachment_not_found);
                    }
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mIconPreview.setBackgroundColor(0x00000000);
                }
                break;
            case 7:
                loggerDelegate.d(Pair.create("ThreadItemView", "setThumbnailAndTitle"), "THREAD", "Attachment TYPE_CALENDAR");
                if (!attachment.isAttachmentNotAvailable()) {
                    setIconPreviewImageResource(R.drawable.icon_calendar_attachment);
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mIconPreview.setBackgroundResource(R.drawable.bg_file_preview);
                } else {
                    setIconPreviewImageResource(R.drawable.ic_attachment_not_found);
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mIconPreview.setBackgroundColor(0x00000000);
                }
                break;
            case 16:
                loggerDelegate.d(Pair.create("ThreadItemView", "setThumbnailAndTitle"), "THREAD", "Attachment TYPE_SETTING");
                if (!attachment.isAttachmentNotAvailable()) {
                    setIconPreviewImageResource(R.drawable.icon_settings_attachment);
                    mIconPreview.setBackgroundResource(R.drawable.bg_file_preview);
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    setIconPreviewImageResource(R.drawable.ic_attachment_not_found);
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mIconPreview.setBackgroundColor(0x00000000);
                }
                break;
            case 10:
                loggerDelegate.d(Pair.create("ThreadItemView", "setThumbnailAndTitle"), "THREAD", "Attachment TYPE_GIF");
                if (!attachment.isAttachmentNotAvailable()) {
                    // GIF thumbnails load as bitmaps through a callback. Scale type and background
                    // are set right away, and a failed load shows the default thumbnail drawable.
                    ImageLoader.getInstance().loadBitmap(getContext(), DialogHelper.getImageRequestOwner(getContext()), attachment.getThumbnailUri(), new ImageLoadCallback() {
                        @Override
                        public void onFailure() {
                            setIconPreviewImageResource(R.drawable.icon_default_thumbnail_attachment);
                        }

                        @Override
                        public void onSuccess(@androidx.annotation.NonNull Object data) {
                            Bitmap bitmap = (Bitmap) data;
                            setIconPreviewImageBitmap(bitmap);
                        }
                    });
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mIconPreview.setBackgroundColor(0x00000000);
                } else {
                    setIconPreviewImageResource(R.drawable.ic_attachment_not_found);
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mIconPreview.setBackgroundColor(0x00000000);
                }
                break;
            case 15:
                mVideoBadge.setVisibility(GONE);
                mIconPreview.setVisibility(GONE);
                break;
            case 11:
                loggerDelegate.d(Pair.create("ThreadItemView", "setThumbnailAndTitle"), "THREAD", "Attachment TYPE_YOUTUBE");
                // YouTube rows use the attachment URI itself as the thumbnail source, and the
                // title replaces the preview without an emptiness check. This differs from the
                // link case, which keeps the message text when the title is empty.
                Uri thumbUri = attachment.getAttachmentUri();
                if (thumbUri == null) {
                    setIconPreviewImageResource(R.drawable.icon_default_thumbnail_attachment);
                } else {
                    ImageLoader.getInstance().loadImage(getContext(), DialogHelper.getImageRequestOwner(getContext()), thumbUri, mIconPreview);
                }
                String title = ((YoutubeAttachment) attachment).getTitle();
                mPreviewText = title;
                mIconPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mIconPreview.setBackgroundColor(0x00000000);
                break;
            case 12:
                loggerDelegate.d(Pair.create("ThreadItemView", "setThumbnailAndTitle"), "THREAD", "Attachment TYPE_LINK");
                Uri thumbUri1 = attachment.getThumbnailUri();
                LinkAttachment linkAttachment = (LinkAttachment) attachment;
                // A link thumbnail is loaded only when the link status is 1 and a thumbnail URI
                // exists. Otherwise the generic link icon is shown on the file-preview background.
                if (linkAttachment.getStatus() != 1 ||
                        thumbUri1 == null) {
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    setIconPreviewImageResource(R.drawable.ic_attachment_link);
                    mIconPreview.setBackgroundResource(R.drawable.bg_file_preview);
                } else {
                    mIconPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mIconPreview.setBackgroundColor(0x00000000);
                    ImageLoader.getInstance().loadImage(getContext(), DialogHelper.getImageRequestOwner(getContext()), thumbUri1, mIconPreview);
                }
                String titleLink = linkAttachment.getTitle();
                if (!StringUtils.isEmpty(titleLink)) {
                    mPreviewText = titleLink;
                }
                break;
            case 13:
                loggerDelegate.d(Pair.create("ThreadItemView", "setThumbnailAndTitle"), "THREAD", "Attachment TYPE_NEWS");
                Uri newsThumbUri = attachment.getThumbnailUri();
                if (newsThumbUri == null) {
                    setIconPreviewImageResource(R.drawable.icon_default_thumbnail_attachment);
                } else {
                    ImageLoader.getInstance().loadImage(getContext(), DialogHelper.getImageRequestOwner(getContext()), newsThumbUri, mIconPreview);
                }
                // News titles replace the preview unconditionally, as YouTube titles do.
                String titleNews = ((NewsAttachment) attachment).getTitle();
                mPreviewText = titleNews;
                mIconPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mIconPreview.setBackgroundColor(0x00000000);
                break;
            default:
                mIconPreview.setVisibility(GONE);
                mVideoBadge.setVisibility(GONE);
                break;
        }
    }

    /**
     * Display joining call button to join group call when there is a call in progress
     */
    private void displayJoinGroupCallButton() {
        // Starts from a hidden button and shows it only for active group threads (type 2) where
        // the user may make walkie-talkie or conference calls and such a call is running in the
        // thread without an active local session for that group. Whatever the outcome, a click
        // listener bound to this row is attached.
        if (mThreadItem == null) {
            return;
        }
        mJoinGroupCallButton.setVisibility(GONE);
        boolean isPTTCallAllowedForUser = STWCallManager.getInstance().isWalkieTalkieAllowed(context);
        boolean isACCallAllowedForUser = STWCallManager.getInstance().isConferenceCallAllowed(context);
        // When neither call kind is allowed, or the thread is not a group, the button stays
        // hidden; those branches only log.
        if (!(isPTTCallAllowedForUser || isACCallAllowedForUser)) {
            STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemView", "displayJoinGroupCallButton"), "MESSAGE", "WalkieTalkie and Audio conferencing are not Allowed");
        } else if (mThreadItem.getThreadType() != 2) {
            STWLoggerHelper.LOGGER.d(Pair.create("ThreadItemView", "displayJoinGroupCallButton"), "MESSAGE", "item is not a group");
        } else if (mThreadItem.isActiveGroup()) {

            boolean existActivePTTGroupCallByThreadGroupId = STWCallManager.getInstance().existActivePTTGroupCallByThreadGroupId(mThreadItem.getGroupId());
            boolean existActiveAudioConferenceByThreadGroupId = STWCallManager.getInstance().existActiveAudioConferenceByThreadGroupId(mThreadItem.getGroupId());

            STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
            loggerDelegate.d(Pair.create("ThreadItemView", "displayJoinGroupCallButton"), "MESSAGE", "existActivePTTGroupCallByThread ? " + existActivePTTGroupCallByThreadGroupId
                    + ", existActiveAudioConference ? " + existActiveAudioConferenceByThreadGroupId);

            loggerDelegate.d(Pair.create("ThreadItemView", "displayJoinGroupCallButton"), "MESSAGE", "mThreadItem.isCallInProgress() ? "
                    + mThreadItem.isCallInProgress() + ", mThreadItem.isAudioConferenceCallInProgress() ? " + mThreadItem.isAudioConferenceCallInProgress());

            // show one join button for PTT, for the audio conference, or for both session types
            if (isPTTCallAllowedForUser && isACCallAllowedForUser && mThreadItem.isCallInProgress() && !existActivePTTGroupCallByThreadGroupId
                    && mThreadItem.isAudioConferenceCallInProgress() && !existActiveAudioConferenceByThreadGroupId) {
                // When both a walkie-talkie call and a conference call can be joined, one button
                // is shown with no drawable, since a single icon cannot stand for both kinds.
                loggerDelegate.d(Pair.create("ThreadItemView", "displayJoinGroupCallButton"), "MESSAGE", "display join call btn for the two sessions types");
                mJoinGroupCallButton.setVisibility(VISIBLE);
                mJoinGroupCallButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mIconPreview.setVisibility(GONE);
            } else if (isPTTCallAllowedForUser && mThreadItem.isCallInProgress() && !existActivePTTGroupCallByThreadGroupId) {
                mJoinGroupCallButton.setVisibility(VISIBLE);
                mJoinGroupCallButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_join_ptt, 0);
                mIconPreview.setVisibility(GONE);

            } else if (isACCallAllowedForUser && mThreadItem.isAudioConferenceCallInProgress() && !existActiveAudioConferenceByThreadGroupId) {
                mJoinGroupCallButton.setVisibility(VISIBLE);
                mJoinGroupCallButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_join_conf_call, 0);
                mIconPreview.setVisibility(GONE);
            } else {
                loggerDelegate.d(Pair.create("ThreadItemView", "displayJoinGroupCallButton"), "MESSAGE", "no join call btn to display  ");
                mJoinGroupCallButton.setVisibility(GONE);
            }
        }
        // A new listener is set on every bind even when the button is hidden.
        // JoinGroupCallClickListener receives this row, so it can reach the current thread through
        // the public getters.
        JoinGroupCallClickListener joinGroupCallClickListener = new JoinGroupCallClickListener(this);
        mJoinGroupCallButton.setOnClickListener(joinGroupCallClickListener);

    }

    /**
     * Forward a voip call request to the voip call listener
     *
     * @param recipients : participants to call
     * @param guests     : guest contacts
     * @param callAction : call type
     */
    public void dispatchVoipCall(@Nullable ArrayList<PhoneItem> recipients, @Nullable ArrayList<ContactItem> guests, int callAction) {
        // Forwards the recipients, guests and action together with the bound thread id and two
        // fixed flags. mThreadItem is read here without a null check, so a thread must be bound
        // before a call is dispatched.
        if (mVoipCallButtonListener != null) {
            mVoipCallButtonListener.onVoipCall(recipients, guests, callAction, false, mThreadItem.getId(), true);
        } else {
            STWLoggerHelper.LOGGER.e(Pair.create("ThreadItemView", "onVoipCallClicked"), "CUSTOM_VIEW", "Walkie-Talkie/Audio conference call button listener is null");
        }
    }

    public void setOnClickVoipListener(@Nullable ContactSelectionListener listener) {
        mVoipCallButtonListener = listener;
    }

    public ThreadItem getThreadItem() {
        return this.mThreadItem;
    }

    /**
     * The contact listener is registered only while the row is attached, paired with the
     * unregister call in onDetachedFromWindow, so rows that have left the window receive no
     * updates.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        STWContactManager.getInstance().registerContactListUpdatesListener(contactListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        STWContactManager.getInstance().unregisterContactListUpdatesListener(contactListener);
    }

    /**
     * Reacts only to single-contact updates; the other callbacks are empty. The listener is
     * created with the view, so the same instance is registered and unregistered.
     */
    public STWContactUpdateListener contactListener = new STWContactUpdateListener() {

        @Override
        public void onSingleContactsUpdated(@androidx.annotation.NonNull String threadId) {
            // Only bound one-to-one threads (type 0) with non-empty recipient ids are refreshed;
            // everything else returns.
            if (StringUtils.isEmpty(threadId)) {
                return;
            }
            if (getThreadItem() == null) {
                return;
            }
            if (getThreadItem().getThreadType() != 0) {
                return;
            }

            String recipientPhone = getThreadItem().getRecipientIds();
            if (StringUtils.isEmpty(recipientPhone)) {
                return;
            }
            // Every "+" is removed from the recipient ids before the comparison, so "+123" matches
            // a threadId of "123". An id that still contains another separator will not match.
            recipientPhone = recipientPhone.replace("+", "");
            if (threadId.equals(recipientPhone)) {
                STWLoggerHelper.LOGGER.i(Pair.create("ThreadItemView", "onSingleContactsUpdated"), "CONTACT", "do refresh ");

                // Only the contact icon is refreshed, through TaskExecutor; the name, guest label
                // and preview are not redrawn by this callback.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        setDisplayIcon();
                    }
                });

            }
        }

        @Override
        public void onSubscribersDeletedFromOrganisation(@androidx.annotation.NonNull List<String> subscribersNumbers) {

        }

        @Override
        public void onGroupListUpdated() {

        }

        @Override
        public void onSubscriberListUpdated() {

        }

        @Override
        public void onLocalContactUpdated() {

        }
    };

    /**
     * Binds the thread with the selection cleared, which also hides the check mark and sets the
     * deselected delete background.
     */
    public void setThreadItem(@NonNull ThreadItem threadItem) {
        setThreadItem(threadItem, false);
    }

}
