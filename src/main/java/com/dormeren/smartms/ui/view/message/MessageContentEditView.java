/*
 * Runs the message composer footer: it inflates a layout with a text field, an attachment button,
 * send and acknowledge buttons, a voice record button and a selection-mode bar, and wires them to
 * listener objects that each receive this view. The recipient lists, threadId, the single pending
 * attachment and the sendEnabled and sendDirect flags are shared state. setSendType,
 * setAttachment, onRemove, setSendButtonEnable, onAudioRecordFinished and setSendDirectMode each
 * call checkSendEnable after changing that state, so checkSendEnable decides whether send is
 * enabled and the record button is shown. A send goes through handleSendClick, which checks the
 * text's byte size against the messaging manager's limit before calling
 * onSendListener.onLevelChanged. Only one attachment is held at a time: setAttachment refuses a
 * new one until onRemove clears the field.
 */
package com.dormeren.smartms.ui.view.message;

import app.util.ListUtils;
import app.util.StringUtils;
import util.WhereAreYouViewModel;
import app.util.FileUtil;
import app.util.LanguageUtil;


import app.messaging2.StopRecordingAudioListener;

import com.dormeren.smartms.lib.logger.LogMessageBuilder;

import app.attachment5.ComposerView;
import app.attachment5.AttachmentViewMode;
import app.attachment5.AttachmentSelectorPopupWindow;
import app.attachment5.AttachmentSelectionListener;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VideoAttachment;
import com.dormeren.smartms.ui.view.CustomAppCompatEditText;
import com.dormeren.smartms.ui.view.attachment.AddressAttachmentPreview;
import com.dormeren.smartms.ui.view.attachment.AudioAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.AudioClipAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentPreview;
import com.dormeren.smartms.ui.view.attachment.CalendarAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.FileAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.GifAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.ImageAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.LocationAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.NewsAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.SettingAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.VCardAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.VideoAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.YoutubeAttachmentPreView;
import com.dormeren.smartms.ui.view.message.record.RecordButton;
import com.dormeren.smartms.ui.view.message.record.RecordView;

import java.util.ArrayList;
import java.util.List;

import text.StringFormatter;

import app.ui.listener.RecordingCallback;
import app.ui.listener.PttFloorListener;
import app.ui.listener.KeyboardImageListener;
import app.ui.listener.CustomSendClickListener;
import app.ui.listener.AttachmentIconClickListener;
import app.ui.listener.SendClickListener;
import app.ui.listener.TransferClickListener;
import app.ui.listener.CancelTransferClickListener;
import app.ui.listener.SendLongClickListener;
import app.ui.listener.EditTextTouchListener;
import app.ui.listener.MessageContentEditListener;
import app.ui.listener.VoiceMessageRecordCallback;
import app.ui.listener.KeyBoardInputCallbackListener;
import app.ui.listener.ProgressCallback;

import preferences.PreferenceHelper;

import app.media3.ThumbnailManager;

import app.config7.AppConfig;

import logging.LogHelper;

import app.util.debug.ValueMappers;

import ui.text.widget.WidgetTextWatcher;

/**
 * Custom footer view that contains user input.
 */
public class MessageContentEditView extends RelativeLayout implements ComposerView {

    /**
     * Message text field; getContentText and checkSendEnable read it trimmed, while
     * handleSendClick sizes and sends the untrimmed text.
     */
    public final CustomAppCompatEditText editText;
    public final LinearLayout attachmentContainer;
    public final LinearLayout modeSelectBottomBar, defaultBottomBar;
    public final Button transferMessageButton, moreButton;
    public final LinearLayout editTextContainer;
    public final AppCompatImageView sendButton;
    public final AppCompatImageView attachmentButton;
    public final RecordView recordView;
    public final RecordButton recordButton;
    /**
     * Master switch for sending: checkSendEnable ANDs it into the send button state, the record
     * button's can-record check reads it, and setContentEditViewEnabled and setSendButtonEnable
     * write it.
     */
    public boolean sendEnabled = true;
    public final AttachmentSelectorPopupWindow attachmentSelectorPopup;
    /**
     * The one pending attachment, null when there is none; setAttachment refuses to replace it
     * while it is non-null, onRemove clears it, and setLocalAttachment overwrites it without
     * building a preview.
     */
    public BaseAttachment attachment;
    /**
     * An empty value sends checkSendEnable down its branch for a conversation without a thread; a
     * set value makes it require recipients or contacts before send can be enabled.
     */
    public String threadId;
    /**
     * Untyped lists holding the result of ListUtils.copyList; checkSendEnable counts them as
     * having recipients only when the first element is non-null.
     */
    public ArrayList recipients;
    public ArrayList recipientContacts;
    /**
     * Once true, checkSendEnable always enables send and hides recording, and handleSendClick
     * skips thumbnail caching and size checks; setSendDirectMode is the only method shown that
     * sets it.
     */
    public boolean sendDirect = false;
    public final Context context;
    /**
     * Written by setKeyboardVisible from the layout listener; requestEditTextFocus acts only while
     * it is true.
     */
    public boolean keyboardVisible = false;
    /**
     * Null until the first showPopup; each showPopup call creates a new PopupWindow and stores it
     * here.
     */
    public PopupWindow customButtonPopup;
    /**
     * Inflated with attachToRoot false, so it never joins this layout and serves only as the
     * content view of customButtonPopup.
     */
    public final LinearLayout customButtonContainer;
    /**
     * Alternate send button in the popup; updateSendButtonIcons swaps its icon with the main send
     * button's icon.
     */
    public final ImageButton ackButton;
    public ProgressCallback onSendListener;
    /**
     * Held as one instance so that requestEditTextFocus removes the same listener object that was
     * registered on the view tree observer.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = this::updateKeyboardVisible;
    public final RelativeLayout topSliderLayout;
    public final AppCompatTextView topSliderOkTextView;
    /**
     * Cleared by unregisterSessionEvents; because that method calls the call manager only while
     * this is true, calling it again after a clear does nothing.
     */
    public boolean isSessionRegistered;
    public final PttFloorListener sessionEventsListener;
    public KeyBoardInputCallbackListener keyBoardInputCallbackListener;

    public MessageContentEditView(Context context) {
        // Delegates with no attributes, so the layout's defaults apply.
        this(context, null);
    }

    public MessageContentEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final AttachmentIconClickListener attachmentIconClickListener = new AttachmentIconClickListener(this);
        final SendClickListener sendClickListener = new SendClickListener(this);
        final TransferClickListener transferClickListener = new TransferClickListener(this);
        final CancelTransferClickListener cancelTransferClickListener = new CancelTransferClickListener(this);
        final SendLongClickListener sendTouchListener = new SendLongClickListener(this);
        final WidgetTextWatcher textWatcher = new WidgetTextWatcher(this, 7);

        STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "MessageContentEditView"), "CUSTOM_VIEW", "MessageContentEditView is instantiated");

        this.context = context;
        // With this view as root, inflate attaches the layout's children here and returns this
        // view, so each findViewById below searches those children.
        View view = inflate(context, R.layout.list_item_footer_attachment, this);

        attachmentButton = view.findViewById(R.id.footerAttachment_ImageView_addAttachement);
        sendButton = view.findViewById(R.id.footer_attachment_ImageView_send);
        // Send starts disabled and stays so until checkSendEnable finds content and recipients.
        sendButton.setEnabled(false);

        final LinearLayout messageContentEditViewContainer = view.findViewById(R.id.messageContentEditViewContainer);
        // The container is passed only to give the inflated popup content layout parameters; it is
        // not attached to it.
        customButtonContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.list_item_popup_button, messageContentEditViewContainer, false);
        ackButton = customButtonContainer.findViewById(R.id.atContact_ImageView_satisfaction);
        ackButton.setOnClickListener(new CustomSendClickListener(this));

        // When acknowledgements are not allowed, the icons are set once here; setSendType
        // refreshes them again whenever recipients change.
        if (!STWMessagingManager.getInstance().isMessageRequireAckAllowed(getContext())) {
            updateSendButtonIcons();
        }

        recordView = view.findViewById(R.id.record_view);
        recordButton = view.findViewById(R.id.record_button);
        recordButton.setRecordView(recordView);
        // Recording is offered at first; checkSendEnable hides it as soon as send or transfer
        // becomes enabled.
        setRecordButtonVisibility(true);

        editText = view.findViewById(R.id.footerAttachment_EditText_message);
        attachmentContainer = view.findViewById(R.id.footerAttachment_LinearLayout_attachment);

        attachmentSelectorPopup = new AttachmentSelectorPopupWindow(context);

        defaultBottomBar = view.findViewById(R.id.mainBottomBarContainer);
        modeSelectBottomBar = view.findViewById(R.id.messageSelectModeBottomBarContainer);
        // The selection-mode bar stays hidden until setVisbilityMessageBottomBarModeSelect(true)
        // swaps it in place of the default bar.
        modeSelectBottomBar.setVisibility(View.GONE);
        transferMessageButton = view.findViewById(R.id.messageSelectModeTransferButton);
        // Transfer stays disabled until setTransferMessageButtonEnable turns it on;
        // checkSendEnable also reads this state to decide record visibility.
        transferMessageButton.setEnabled(false);
        moreButton = view.findViewById(R.id.messageSelectModeMoreButton);

        editTextContainer = view.findViewById(R.id.footerAttachment_LinearLayout_editTextSendContainer);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The keyboard's send action presses the send button, when sending is possible.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND && sendButton.isEnabled()) {
                sendButton.performClick();
                return true;
            }
            return false;
        });
        topSliderLayout = view.findViewById(R.id.inboxAddInboxRL);
        topSliderOkTextView = view.findViewById(R.id.inboxAddInboxOKbtn);
        // INVISIBLE keeps the slider's layout space; onAudioRecordFinished returns it to this
        // state after a recording.
        topSliderLayout.setVisibility(INVISIBLE);

        attachmentButton.setOnClickListener(attachmentIconClickListener);
        editText.addTextChangedListener(textWatcher);
        sendButton.setOnClickListener(sendClickListener);
        // The same SendLongClickListener handles a long press on send and a long press on the
        // record button.
        sendButton.setOnLongClickListener(sendTouchListener);
        transferMessageButton.setOnClickListener(transferClickListener);
        // The more button is wired to the cancel-transfer listener, not to a menu.
        moreButton.setOnClickListener(cancelTransferClickListener);
        recordButton.setOnLongClickRecordListener(sendTouchListener);

        editText.setOnTouchListener(new EditTextTouchListener(this));
        // Recording can start only while the composer is enabled (as SendMessageContainerView).
        recordButton.setCanRecordListener(() -> sendEnabled);
        // Recording events go to RecordingCallback, and PttFloorListener handles session floor
        // events until unregisterSessionEvents removes it.
        recordView.setOnRecordListener(new RecordingCallback(this));
        sessionEventsListener = new PttFloorListener(this);
        editText.setKeyBoardInputCallbackListener(new KeyboardImageListener(this));
    }

    /**
     * Stores the thread and the result of ListUtils.copyList for both recipient lists, then
     * refreshes the icons (which also dismisses the custom popup) and re-evaluates send.
     */
    public void setSendType(String threadId, List<PhoneItem> recipients, List<ContactItem> recipientContact) {
        this.threadId = threadId;
        this.recipients = ListUtils.copyList(recipients);
        this.recipientContacts = ListUtils.copyList(recipientContact);
        updateSendButtonIcons();
        checkSendEnable();
    }

    @Override
    public void setOnSendListener(ProgressCallback onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public void setAttachmentButtonVisibility(int attachmentButtonVisibility) {
        attachmentButton.setVisibility(attachmentButtonVisibility);
    }

    /**
     * Sets the same selector listener field that setListener sets.
     */
    public void setAttachmentSelectorPopupWindow(AttachmentSelectionListener attachmentSelectionListener) {
        attachmentSelectorPopup.listener = attachmentSelectionListener;
    }

    @Override
    public void setContentText(String text) {
        // An empty text leaves the field as it is; clearing goes through
        // setContentEditViewEnabled(false) or the field itself.
        if (!StringUtils.isEmpty(text)) {
            editText.setText(text);
        }
    }

    @Override
    public AppCompatImageView getSendButton() {
        return sendButton;
    }

    public RecordButton getRecordButton() {
        return recordButton;
    }

    public RecordView getRecordView() {
        return recordView;
    }

    @Override
    public void setContentEditViewEnabled(boolean isEnabled) {

        // INVISIBLE keeps the send button's space so the layout does not shift while the composer
        // is disabled.
        sendButton.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
        recordButton.setEnabled(isEnabled);
        recordButton.setAlpha(isEnabled ? 1f : 0.5f);
        // Only the flag is stored here; checkSendEnable is not called, so the send button's
        // enabled state changes on the next check.
        sendEnabled = isEnabled;
        editText.setEnabled(isEnabled);
        editText.setAlpha(isEnabled ? 1f : 0.5f);
        if (!isEnabled) {
            // Disabling also discards any typed text.
            editText.setText("");
        }
        attachmentButton.setEnabled(isEnabled);
        attachmentButton.setAlpha(isEnabled ? 1f : 0.5f);
    }

    @Override
    public String getContentText() {
        // Surrounding spaces are removed, so "  hi  " is returned as "hi" and a text of spaces
        // only comes back empty.
        return editText.getText().toString().trim();
    }

    @Override
    public BaseAttachment getAttachment() {
        return attachment;
    }

    /**
     * Keyboard layout listener (added while recording, removed by requestEditTextFocus): the
     * keyboard counts as shown when the visible window frame is more than 150 px shorter than the
     * root view, the threshold the app's other keyboard layout listener uses.
     */
    private void updateKeyboardVisible() {
        View root = getRootView();
        Rect visibleFrame = new Rect();
        root.getWindowVisibleDisplayFrame(visibleFrame);
        setKeyboardVisible(root.getHeight() - visibleFrame.height() > 150);
    }

    /**
     * Turns the editor into a direct-send composer (MediaUriPreviewActivity's mode 2): send stays
     * enabled whatever the recipients, text or attachment, and recording is hidden, as
     * checkSendEnable and the send path do for sendDirect.
     */
    public void setSendDirectMode() {
        sendDirect = true;
        checkSendEnable();
    }

    /**
     * Evaluates the gates in order and returns at the first one that decides. Example: threadId
     * set, one phone recipient, text "hi", no attachment, not recording and sendEnabled true gives
     * send enabled and the record button gone. With empty text instead, send is disabled and the
     * record button is shown unless transfer is enabled.
     */
    public final void checkSendEnable() {
        // The attachment button follows only the master flag, whatever the recipients or content.
        attachmentButton.setEnabled(sendEnabled);

        if (sendDirect) {
            sendButton.setEnabled(true);
            setRecordButtonVisibility(false);
            return;
        }

        boolean haveRecipients = false;
        // Only the first element decides: a non-empty list whose first entry is null counts as no
        // recipients.
        if (ListUtils.isNotEmpty(recipients) && recipients.get(0) != null) {
            haveRecipients = true;
        } else if (ListUtils.isNotEmpty(recipientContacts) && recipientContacts.get(0) != null) {
            haveRecipients = true;
        }
        boolean haveText = !StringUtils.isEmpty(editText.getText().toString().trim());
        boolean haveAttach = attachment != null;

        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        ValueMappers.logDebug(new StringBuilder("mSendEnable : "), sendEnabled, logger,
                Pair.create("MessageContentEditView", "checkSendEnable"), "CUSTOM_VIEW");
        LogHelper.logValue("haveRecipients : ", haveRecipients, logger, Pair.create("MessageContentEditView", "checkSendEnable"),
                "CUSTOM_VIEW");
        LogHelper.logValue("haveText : ", haveText, logger, Pair.create("MessageContentEditView", "checkSendEnable"), "CUSTOM_VIEW");
        LogHelper.logValue("haveAttach : ", haveAttach, logger, Pair.create("MessageContentEditView", "checkSendEnable"),
                "CUSTOM_VIEW");

        // An audioClip can be sent only once normal recipients are chosen
        if (attachment != null && attachment.getAttachmentType() == 15 && !haveRecipients) {
            sendButton.setEnabled(false);
            setRecordButtonVisibility(false);
            return;
        }

        // Any content without recipients blocks sending and hides recording. Example: text "hi"
        // with both lists empty leaves send disabled and the record button gone.
        if (((attachment != null) || haveText) && !haveRecipients) {
            sendButton.setEnabled(false);
            setRecordButtonVisibility(false);
            return;
        }

        // Without a thread and without content, nothing here returns, so the final computation
        // below runs and leaves send disabled.
        if (StringUtils.isEmpty(threadId)) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "checkSendEnable"), "CUSTOM_VIEW", "Thread id is empty");
            // An audioClip can be sent only once normal recipients are chosen
            if (attachment != null && attachment.getAttachmentType() == 15 && !haveRecipients) {
                sendButton.setEnabled(false);
                setRecordButtonVisibility(false);
                return;
            }
            if (((attachment != null) || haveText) && !haveRecipients) {
                sendButton.setEnabled(false);
                setRecordButtonVisibility(false);
                // Recipients list is empty
                return;
            }
        } else if (recipients == null || recipients.isEmpty()) {
            if (recipientContacts == null || recipientContacts.isEmpty()) {
                STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "checkSendEnable"), "CUSTOM_VIEW", "Recipients and contacts are empty");
                sendButton.setEnabled(false);
                // With a thread but nobody to send to, recording stays offered while send is off.
                setRecordButtonVisibility(true);
                return;
            }
        }

        boolean isRecording = STWAttachmentManager.getInstance().isRecordingAudio();
        LogHelper.logValue("isRecording : ", isRecording, logger, Pair.create("MessageContentEditView", "checkSendEnable"),
                "CUSTOM_VIEW");
        // Send needs both the master flag and something to send, text or attachment.
        sendButton.setEnabled(sendEnabled && (haveText || haveAttach));
        // Equivalent to isRecording || (!sendEnabled && !transferEnabled): the record button shows
        // during a recording, or when neither send nor transfer is active.
        setRecordButtonVisibility(!(!isRecording && (sendButton.isEnabled() || transferMessageButton.isEnabled())));
    }

    /**
     * Runs after a recording ends, with the clip or with null when none was kept.
     */
    public final void onAudioRecordFinished(AudioClipAttachment clipAttachment) {
        recordView.resetViews(true);
        // Brings the text row back and hides the slider that the recording UI used.
        editTextContainer.setVisibility(VISIBLE);
        topSliderLayout.setVisibility(INVISIBLE);
        if (clipAttachment != null) {
            // setAttachment shows a toast and keeps the old attachment if one is already present.
            setAttachment(clipAttachment);
        } else {
            // Without a clip, the attachment manager is told to stop the recording and reports
            // through StopRecordingAudioListener.
            STWAttachmentManager.getInstance().stopRecordingAudio(new StopRecordingAudioListener(this));
        }
        recordView.resetTimer();
        // Re-evaluates after the attachment and recording state changed; setAttachment has already
        // done this when a clip was added.
        checkSendEnable();
        // Floor events are dropped once a recording is over.
        unregisterSessionEvents();
    }

    public final void handleSendClick(int messageType) {
        // Direct mode passes the message type straight on, skipping thumbnail caching, text
        // analysis and the size check.
        if (onSendListener != null && sendDirect) {
            onSendListener.onLevelChanged(messageType);
            return;
        }
        long thumbnailSize = 0;
        if (attachment != null) {
            // Caches the image URI, or the video's big thumbnail URI, so the sent message can show
            // a bitmap; other types cache nothing.
            switch (attachment.getAttachmentType()) {
                case 1:
                    Uri localImageUri = attachment.getAttachmentUri();
                    ThumbnailManager.getInstance().cacheBitmap(getContext(), localImageUri);
                    break;
                case 2:
                    Uri localVideoUri = ((VideoAttachment) attachment).getBigThumbnailUri();
                    ThumbnailManager.getInstance().cacheBitmap(getContext(), localVideoUri);
                default:
                    break;
            }
        }
        String textBody = editText.getText().toString();
        // The text is analysed on every non-direct send, even when the size check below then
        // rejects it.
        new WhereAreYouViewModel().analyzeText(getContext(), textBody);
        boolean isFile = false;
        if (onSendListener != null) {
            // Image, GIF and video attachments carry a thumbnail that counts towards the size limit
            if (attachment != null
                    && (attachment.getAttachmentType() == 1 || attachment.getAttachmentType() == 10 || attachment.getAttachmentType() == 2)) {
                isFile = true;
            }
            if (isFile) {
                // Per the type labels in setAttachment, image, GIF and video attachments add their
                // thumbnail file size to the limit calculation.
                thumbnailSize = FileUtil.getPathFileSize(attachment.getThumbnailPath());
            }
            // An empty text skips the size check, so an attachment-only message always goes
            // through.
            if (!StringUtils.isEmpty(textBody)) {
                long sipMaxTextBodySize = STWMessagingManager.getInstance().getSipMaxTextBodySize(getContext(), isFile, thumbnailSize);
                long size = StringUtils.getByteLength(textBody);
                // Compares bytes, not characters. Example: with a limit of 1000 bytes, a 1001-byte
                // text shows the size toast and nothing is sent.
                if (size > sipMaxTextBodySize) {
                    STWLoggerHelper.LOGGER.w(Pair.create("MessageContentEditView", "handleSendClick"), "CUSTOM_VIEW",
                            "Content message size limit reached, connot send this message");
                    Toast.makeText(context, R.string.label_warning_mms_size_limit_reached, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // onLevelChanged receives the message type given to this method and performs the send.
            onSendListener.onLevelChanged(messageType);
            STWLoggerHelper.LOGGER.i(Pair.create("MessageContentEditView", "handleSendClick"), "CUSTOM_VIEW",
                    "Group name is not valid, ignore click on send message button");
        } else {
            // Without a listener the click only logs an error and nothing is sent.
            STWLoggerHelper.LOGGER.e(Pair.create("MessageContentEditView", "handleSendClick"), "CUSTOM_VIEW",
                    "mOnSendListener is null");
        }
    }

    /**
     * Closes both the custom button popup and the attachment selector.
     */
    public final void hideAttachmentPopupWindow() {
        STWLoggerHelper.LOGGER.i(Pair.create("MessageContentEditView", "hideAttachmentPopupWindow"), "CUSTOM_VIEW",
                "Hide FooterAttachmentsView popup");
        hideCustomButtonPopup();
        attachmentSelectorPopup.dismiss();
    }

    /**
     * Safe to call before showPopup, since a null popup is skipped.
     */
    public final void hideCustomButtonPopup() {
        STWLoggerHelper.LOGGER.w(Pair.create("MessageContentEditView", "hideCustomButtonPopup"), "CUSTOM_VIEW", "");
        if (customButtonPopup != null) {
            customButtonPopup.dismiss();
        }
    }

    /**
     * Dismisses the custom popup first, because its icons are about to swap.
     */
    public final void updateSendButtonIcons() {
        hideCustomButtonPopup();

        final boolean isMessageRequireAckAllowed = STWMessagingManager.getInstance().isMessageRequireAckAllowed(getContext());
        // Falls back to AppConfig.batchSize when the preference was never stored.
        final int sendOption = PreferenceHelper.getPreferences(getContext()).getInt("setting_message_send_options", AppConfig.batchSize);
        // Example: acknowledgements allowed and a stored option of 0 give the main button the
        // plain send icon and the popup button the ack icon; option 1, or acknowledgements not
        // allowed, swap the two icons.
        if (isMessageRequireAckAllowed && 1 != sendOption) {
            sendButton.setImageResource(R.drawable.ic_message_send2);
            ackButton.setImageResource(R.drawable.ic_message_send_ack);
        } else {
            sendButton.setImageResource(R.drawable.ic_message_send_ack);
            ackButton.setImageResource(R.drawable.ic_message_send2);
        }
    }

    /**
     * Places the acknowledge popup near the send button, using the bottom bar's position in the
     * window.
     */
    public final void showPopup() {
        int[] location = new int[2];
        defaultBottomBar.getLocationInWindow(location);
        Point point = new Point(location[0], location[1]);

        // A new PopupWindow is created on each call and always reuses the same content container.
        customButtonPopup = new PopupWindow(getContext());
        customButtonPopup.setContentView(customButtonContainer);
        customButtonPopup.setTouchable(true);
        customButtonPopup.setOutsideTouchable(true);
        // Example: bar at (0, 1800), bar width 1080 and a send button 120 px square give offsetX
        // 1080 + 50 - 120 = 1010 and offsetY 144, so the popup is shown at (1010, 1656).
        int offsetX = defaultBottomBar.getWidth() + 50 - sendButton.getWidth();
        int offsetY = (int) (sendButton.getHeight() * 1.2);
        // A transparent background lets outside touches dismiss the popup.
        customButtonPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringBuilder builder = new StringBuilder("px =");
        builder.append(point.x);
        builder.append(" , py =");
        builder.append(point.y).append(" , OFFSET_X = ").append(offsetX).append(" , OFFSET_Y = ");
        STWLoggerHelper.LOGGER.i(Pair.create("MessageContentEditView", "showPopup"), "MESSAGE", builder.append(offsetY).toString());

        if (LanguageUtil.isRightToLeftLocale()) {
            // In right-to-left locales, the TOP | END gravity makes the same offsets count from
            // the window's top-end corner.
            customButtonPopup.showAtLocation(customButtonContainer, Gravity.TOP | Gravity.END, point.x + offsetX, point.y - offsetY);
        } else {
            customButtonPopup.showAtLocation(customButtonContainer, Gravity.NO_GRAVITY, point.x + offsetX, point.y - offsetY);
        }
    }

    @Override
    public ViewTreeObserver.OnGlobalLayoutListener getKeyboardViewTreeObserver() {
        return keyboardLayoutListener;
    }

    @Override
    public void setKeyboardVisible(boolean keyboardVisible) {
        this.keyboardVisible = keyboardVisible;
    }

    @Override
    public PopupWindow getCustomButtonPopup() {
        return customButtonPopup;
    }

    @Override
    public View getEditView() {
        return editText;
    }

    @Override
    public void setListener(AttachmentSelectionListener listener) {
        this.attachmentSelectorPopup.listener = listener;
    }

    @Override
    public void setPopupHeight(int popupHeight) {
        LogHelper.logValue("Set popup height to ", popupHeight, STWLoggerHelper.LOGGER,
                Pair.create("MessageContentEditView", "setPopupHeight"), "CUSTOM_VIEW");
        // A showing popup is rebuilt so that showPopup repositions it against the new layout; the
        // height itself applies only to the attachment selector.
        if (customButtonPopup != null && customButtonPopup.isShowing()) {
            customButtonPopup.dismiss();
            showPopup();
        }
        attachmentSelectorPopup.setHeight(popupHeight);
    }

    /**
     * Unlike setContentEditViewEnabled, this leaves sendEnabled, alpha and visibility alone, so a
     * later checkSendEnable can turn the send button back on.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        sendButton.setEnabled(enabled);
        recordButton.setEnabled(enabled);
        editText.setEnabled(enabled);
        attachmentButton.setEnabled(enabled);
        if (!enabled) {
            // A disabled field shows no hint.
            editText.setHint("");
        } else {
            editText.setHint(R.string.type_hint);
        }
    }

    /**
     * Acts only once the layout listener has seen the keyboard; it then removes that listener, so
     * keyboard tracking stops until it is added again.
     */
    public final void requestEditTextFocus() {
        if (keyboardVisible) {
            editText.requestFocus();
            ViewTreeObserver obs = getViewTreeObserver();
            obs.removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    public CustomAppCompatEditText getEditText() {
        return editText;
    }

    @Override
    public List<PhoneItem> getRecipients() {
        // Returns the result of ListUtils.copyList for the stored phone recipients.
        return ListUtils.copyList(recipients);
    }

    public List<ContactItem> getRecipientsListContactGroups() {
        return ListUtils.copyList(recipientContacts);
    }

    @Override
    public void setVisbilityMessageBottomBarModeSelect(boolean visible) {
        LogHelper.logValue("Toggle MessageBottomBar container visibility to ", visible, STWLoggerHelper.LOGGER,
                Pair.create("MessageContentEditView", "setVisbilityMessageBottomBarModeSelect"), "CUSTOM_VIEW");

        // Exactly one of the two bars is visible after each call.
        if (visible) {
            modeSelectBottomBar.setVisibility(VISIBLE);
            defaultBottomBar.setVisibility(GONE);
        } else {
            modeSelectBottomBar.setVisibility(GONE);
            defaultBottomBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Skips the preview, the already-present check and checkSendEnable; callers must re-evaluate
     * send themselves.
     */
    @Override
    public void setLocalAttachment(BaseAttachment attachment) {
        this.attachment = attachment;
    }

    public LinearLayout getEditTextContainer() {
        return editTextContainer;
    }

    public RelativeLayout getTopSliderLayout() {
        return topSliderLayout;
    }

    public AppCompatTextView getTopSliderOkTextView() {
        return topSliderOkTextView;
    }

    /**
     * Changes the master flag and re-evaluates at once, unlike setContentEditViewEnabled.
     */
    public void setSendButtonEnable(boolean isEnabled) {
        sendEnabled = isEnabled;
        checkSendEnable();
    }

    public void setTransferMessageButtonEnable(boolean isEnabled) {
        transferMessageButton.setEnabled(isEnabled);
    }

    /**
     * GONE rather than INVISIBLE, so the freed space goes to the other views in the row.
     */
    public void setRecordButtonVisibility(boolean visible) {
        if (visible) {
            recordButton.setVisibility(VISIBLE);
        } else {
            recordButton.setVisibility(GONE);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clipping can be changed only once the view has parents, which is why this runs after
        // attachment.
        setClip(topSliderLayout);
    }

    /**
     * Walks up the parent chain and turns off child and padding clipping on each ViewGroup, so the
     * top slider can draw outside its parents' bounds.
     */
    public void setClip(View view) {
        // Stops at a view with no parent; the last step also stops once the parent is not a View.
        if (view.getParent() == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipChildren(false);
            ((ViewGroup) view).setClipToPadding(false);
        }
        if (view.getParent() instanceof View) {
            setClip((View) view.getParent());
        }
    }

    public final void unregisterSessionEvents() {
        STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "unregisterSessionEvents"), "VOIP",
                "unregister for PocFloor events:");
        if (isSessionRegistered) {
            // Removes only the floor listener; the other three arguments are passed as null.
            STWCallManager.getInstance().unregisterForSessionEvents(null, null, null, sessionEventsListener);
            isSessionRegistered = false;
        }
    }

    /**
     * The delete button of the attachment preview: the current attachment is dropped and the
     * text field and attachment button come back.
     */
    @Override
    public void onRemove() {
        this.attachment = null;
        attachmentContainer.removeAllViews();
        editText.setVisibility(VISIBLE);
        attachmentButton.setVisibility(VISIBLE);
        checkSendEnable();
    }

    @Override
    public void setAttachment(BaseAttachment attachment) {

        // A null attachment is logged and ignored, leaving the current state unchanged.
        if (attachment == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment is null");
            return;
        }

        // Only one attachment at a time: the user gets a toast and the existing one stays until
        // onRemove clears it.
        if (this.attachment != null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment already present");
            Toast.makeText(context, R.string.attachment_already_present, Toast.LENGTH_SHORT).show();
            return;
        }

        this.attachment = null;
        // Restores the text field and attachment button, which an audio clip preview hides.
        editText.setVisibility(VISIBLE);
        attachmentButton.setVisibility(VISIBLE);

        // Clears any earlier preview before the new one is added.
        attachmentContainer.removeAllViews();
        this.attachment = attachment;

        BaseAttachmentPreview attachmentView = null;

        AttachmentViewMode viewMode = AttachmentViewMode.DEFAULT_MODE;
        // Picks the preview class from the attachment type. For a type with no case here, the
        // attachment is still stored but no preview is added and send state is not re-evaluated.
        switch (attachment.getAttachmentType()) {
            case 1:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment type is TYPE_IMAGE");
                attachmentView = new ImageAttachmentPreView(getContext(), viewMode);
                break;

            case 2:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment type is TYPE_VIDEO");
                attachmentView = new VideoAttachmentPreView(getContext(), viewMode);
                break;

            case 3:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment type is TYPE_AUDIO");
                attachmentView = new AudioAttachmentPreView(getContext(), viewMode);
                break;

            case 15:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment type is TYPE_AUDIO_CLIP");
                attachmentView = new AudioClipAttachmentPreView(getContext(), viewMode);
                // An audio clip replaces the text and attachment controls until onRemove brings
                // them back.
                editText.setVisibility(GONE);
                attachmentButton.setVisibility(GONE);
                break;

            case 4:
                // The location type is split by isAddressType into an address preview or a map
                // location preview.
                LocationAttachment location = (LocationAttachment) this.attachment;
                if (location.isAddressType()) {
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment type is TYPE_LOCATION (address)");
                    attachmentView = new AddressAttachmentPreview(getContext(), viewMode);
                } else {
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment type is TYPE_LOCATION (location)");
                    attachmentView = new LocationAttachmentPreView(getContext(), viewMode);
                }
                break;

            case 5:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment type is TYPE_CONTACT");
                attachmentView = new VCardAttachmentPreView(getContext(), viewMode);
                break;

            case 7:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment type is TYPE_CALENDAR");
                attachmentView = new CalendarAttachmentPreView(getContext(), viewMode);
                break;

            case 9:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment type is TYPE_FILE");
                attachmentView = new FileAttachmentPreView(getContext(), viewMode);
                break;

            case 10:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment type is TYPE_GIF");
                attachmentView = new GifAttachmentPreView(getContext(), viewMode);
                break;

            case 11:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment type is TYPE_YOUTUBE");
                attachmentView = new YoutubeAttachmentPreView(getContext(), viewMode);
                break;

            case 13:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment type is TYPE_NEWS");
                attachmentView = new NewsAttachmentPreView(getContext(), viewMode);
                break;

            case 16:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "SettingAttachment type is TYPE_SETTING");
                attachmentView = new SettingAttachmentPreView(getContext(), viewMode);
                break;
        }

        if (attachmentView != null) {
            // The preview is filled before it is added to the container.
            attachmentView.updateAttachment(attachment);
            STWLoggerHelper.LOGGER.i(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Put attachment view in the composer");
            attachmentContainer.addView(attachmentView);
            checkSendEnable();
            // The preview's delete action calls back into onRemove on this view.
            attachmentView.setRemoveListener(this);
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("MessageContentEditView", "setAttachment"), "RefreshAttachmentView|", "Attachment view is null");
        }
    }

    public void setVoiceMessageRecordCallback(VoiceMessageRecordCallback recordCallback) {
    }

    public VoiceMessageRecordCallback getVoiceMessageVoipButtonCallback() {
        return null;
    }

    /**
     * Stores the keyboard input callback; the text field's own keyboard input goes to the
     * KeyboardImageListener set in the constructor.
     */
    public void setOnKeyBoardInputCallbackListener(KeyBoardInputCallbackListener keyBoardInputCallbackListener) {
        this.keyBoardInputCallbackListener = keyBoardInputCallbackListener;
    }

    public KeyBoardInputCallbackListener getKeyBoardInputCallbackListener() {
        return keyBoardInputCallbackListener;
    }

    public void setContentEditTouchListener(MessageContentEditListener listener) {
    }

    public MessageContentEditListener getContentEditTouchListener() {
        return null;
    }

    public void setRecordEnabled(boolean enabled) {
        // Passes the flag to the record button; sendEnabled is read separately through the
        // can-record check set in the constructor.
        recordButton.setRecordEnabled(enabled);
    }

}
