package com.dormeren.smartms.ui.view.message;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.data.provider.cache.SimpleCache;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.CloudServiceListener;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.LinkAttachment;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.SmsMessage;
import com.dormeren.smartms.ui.activity.MessageActivity;
import com.dormeren.smartms.ui.adapter.recycleradapter.ClusteredItemsRecyclerViewAdapter;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.attachment.AttachmentNotAvailableReceiveView;
import com.dormeren.smartms.ui.view.attachment.AttachmentNotAvailableSendView;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentTransactionSendView;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentTransactionView;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentView;
import com.dormeren.smartms.ui.view.attachment.GifAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.GifAttachmentSendView;
import com.teamontherun.R;

import app.client.core.media.image.loader.ImageLoader;
import app.client.core.platform.framework.system.helper.DialogHelper;
import app.config5.AppConstants;
import app.client.core.ui.adapter.holder.MessageViewHolder;
import app.client.core.ui.view.attachment.AttachmentUtils;
import app.client.core.ui.view.menu.MessageResendHelper;
import app.client.core.ui.view.span.ReadMoreClickableSpan;
import app.client.core.util.ContactIconUtils;
import app.media.DateUtil;
import app.client.core.util.MessageTextUtils;
import app.client.core.util.SpannableUtils;
import app.util.StringUtils;
import app.util.FontUtil;

import java.util.Date;

/**
 * Message view
 *
 */
public class MessageView extends LinearLayout implements BaseAttachmentTransactionView.TransactionListener, BaseAttachmentView.LongClickAttachmentListener, BaseAttachmentTransactionView.AudioAttachmentListener {

  @Nullable
  public TextView bodyTextView;
	@Nullable
  public LinearLayout containerLayout;
	@Nullable
  public MessageInfoDetailView stateView;
	@Nullable
  public LinearLayout topLayout;
	@Nullable
  public LinearLayout bottomLayout;
	@Nullable
  public BaseMessage message;

  @Nullable
  public TextView dateSeparatorView;
  @Nullable
  public TextView unreadSeparatorView;
  @Nullable
  public LinearLayout attachmentContainer;
  @Nullable
  public AppCompatImageView imageView;
  @Nullable
  public BezelImageView replyerIconView;
  @Nullable
  public TextView replyerNameView;
  @Nullable
  public BaseAttachmentView attachmentView;

	@Nullable
  public MessageActivity.MessageModeHandler activityHost;
	@Nullable
  public MessageCallback callback;

  /**
   * The attachment view listener
   */
	public CloudServiceListener attachmentListener = new CloudServiceListener() {

		@Override
		public void onProgress(long transferredBytes, long totalBytes) {
			if (attachmentView == null) {
				return;
			}

			BaseAttachmentTransactionView transactionView = (BaseAttachmentTransactionView) attachmentView;
			transactionView.publishProgress(transferredBytes, totalBytes);
		}


		@Override
		public void onCompleted(int response) {
			MessageStateView stateDetailView = (MessageStateView) stateView;
			// Any response code outside 200..299 counts as a failed transfer; for example 204 is a
			// success, 304 or 500 is an error.
			boolean isError=response/100!=2;
			stateDetailView.setTransactionState(isError);
			if (attachmentView != null && attachmentView.isTransactionView()) {
				BaseAttachmentTransactionView transactionView = (BaseAttachmentTransactionView) attachmentView;
				transactionView.setTransactionState(isError);
				BaseAttachment baseAttachment = STWAttachmentManager.getInstance().getAttachmentById(getContext(), ((MgmMessage)message).getAttachmentId());
				int maxWidth = attachmentView.getMaxWidth(baseAttachment);
				if (maxWidth > 0) {
					bodyTextView.setMaxWidth(maxWidth);
				}
			}
		}

		@Override
		public void onError(Exception e) {
			MessageStateView stateDetailView = (MessageStateView) stateView;
			stateDetailView.setTransactionState(true);
			if (attachmentView != null && attachmentView.isTransactionView()) {
				BaseAttachmentTransactionView transactionView = (BaseAttachmentTransactionView) attachmentView;
				transactionView.setTransactionState(true);
				BaseAttachment baseAttachment = STWAttachmentManager.getInstance().getAttachmentById(getContext(), ((MgmMessage)message).getAttachmentId());
				int maxWidth = attachmentView.getMaxWidth(baseAttachment);
				if (maxWidth > 0) {
					bodyTextView.setMaxWidth(maxWidth);
				}
			}

		}

		@Override
		public void onCancelled() {

			// After a cancel, the state line is rebuilt first, and then marked as failed.
			updateMessageLayout();
			MessageStateView stateDetailView = (MessageStateView) stateView;
			stateDetailView.setTransactionState(true);
			if (attachmentView != null && attachmentView.isTransactionView()) {
				BaseAttachmentTransactionView transactionView = (BaseAttachmentTransactionView) attachmentView;
				transactionView.setTransactionState(true);
				// For a sent message the cancelled upload is registered for a retry. A received
				// message gets no retry.
				if (message.getBoxType() != 1) {
					((BaseAttachmentTransactionSendView) transactionView).registerRetryTransactionAfterUploadCanceled();
				}
			}
		}
	};
	/**
	 * Attachment views, keyed by message uuid.
	 */
	@Nullable
  public SimpleCache<String, BaseAttachmentView> attachmentViewCache = new SimpleCache<>(16, 64, .75f, false);
  /**
   * A reference to the view holder
   */
	public MessageViewHolder.Holder viewHolder;

  public int selectionMode;
  public boolean checkedBody;

  public MessageView(@NonNull Context context) {
    this(context, null);
  }

  public MessageView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MessageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    initViews();
    FontUtil.applyCustomFonts(getContext(), this);
    initEvents();
  }

  /**
   * Gets the base message
   *
   * @return The base message
   */
  @Nullable
  public BaseMessage getBaseMessage() {
    return this.message;
  }

  /**
   * Sets whether the message body is checked (selected) or not
   */
  public void setCheckedBody(boolean defaultMessage) {
    STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "setCheckedBody"), "CUSTOM_VIEW", "Put message body view selection to " + defaultMessage);
    this.checkedBody = defaultMessage;
  }

  public int getIViewHolderPositionInAdapter() {
    return viewHolder.getPositionInAdapter();
  }

  /**
	 * Set the holder
	 */
	public void setIViewHolder(@NonNull MessageViewHolder.Holder viewHolder) {
		this.viewHolder = viewHolder;
	}

	public void setMessageInfoDetailsView() {
    // Messages of class type 4 get no state or date line.
    if (message == null || message.getClassInstanceType() == 4) {
			return;
		}
		// The state view stays hidden while it is filled and is made visible again at the end. If
		// an exception other than NumberFormatException leaves early, it stays hidden.
		stateView.setVisibility(GONE);
		MessageStateView stateDetailView = (MessageStateView) stateView;
		stateDetailView.setBaseMessage(this.message);

		// Set dateText
		try {
			// The server date is expected as epoch milliseconds in a string. A non-numeric value
			// is logged and the date text is left as it was.
			String mDateText = DateUtil.formatDate(stateDetailView.getContext(), new Date(Long.parseLong(stateDetailView.getBaseMessage().getServerDate())));
			if (!StringUtils.isEmpty(mDateText)) {
				stateDetailView.dateText.setText(mDateText);
			}
		} catch (NumberFormatException e) {
			STWLoggerHelper.LOGGER.e(Pair.create("MessageStateView", "setMessageDate"), e, "CUSTOM_VIEW", "Error when display message date");
		}

		// Set message detail view
		stateDetailView.updateStateView(this.message);

        /*
        In case of attachment transactions
         */
		if (message.getClassInstanceType() == 1) {
			MgmMessage mgmMessage = (MgmMessage) message;

			/* Listener for attachment upload/download */
			if (attachmentView != null) {
				// The listener is registered only when an attachment view exists, so
				// attachmentListener callbacks can assume a transaction target. It is removed in
				// onDetachedFromWindow.
				boolean added = STWAttachmentManager.getInstance().addAttachmentOperationListener(getContext(), mgmMessage.getAttachmentId(), attachmentListener);
				if (added) {
					STWLoggerHelper.LOGGER.i(Pair.create("MessageView", "setMessageStateView"), "CUSTOM_VIEW", "listen to the current attachment");
				} else {
					STWLoggerHelper.LOGGER.i(Pair.create("MessageView", "setMessageStateView"), "CUSTOM_VIEW", "attachment not added to the operation listener");
				}
			}
		}

		stateView.setVisibility(VISIBLE);

	}

  /**
   * Binds a message to this view. Fields are stored first, then the body is filled according to
   * the class type (2 SMS, 3 MMS, 1 MGM), then the state line is set up and auto download is
   * checked. Nothing is displayed when message, bodyTextView or attachmentContainer is null.
   */
  public void setMessageItem(@Nullable BaseMessage message, boolean message_deleted, @Nullable MessageActivity.MessageModeHandler activityHost, int selectionMode, @Nullable String searchToken,
      @Nullable ClusteredItemsRecyclerViewAdapter.ClusterType cluster, boolean isLoading, @Nullable MessageCallback listener) {
    this.message = message;
		// message_deleted is stored as the body-checked flag.
		this.checkedBody = message_deleted;
		this.activityHost = activityHost;
		this.callback = listener;
    this.selectionMode = selectionMode;
		if (message != null && bodyTextView != null && attachmentContainer != null) {
			if (message.getClassInstanceType() == 2) {
				STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "setMessageText"), "CUSTOM_VIEW", "Message is an SMS");
				String body = MessageTextUtils.formatBody(((SmsMessage) message).getBody());
				SpannableString spannableBody = SpannableUtils.createSpannable(getContext(), body);
				bodyTextView.setVisibility(VISIBLE);
				bodyTextView.setText(spannableBody);
				attachmentContainer.setVisibility(GONE);
			} else if (message.getClassInstanceType() == 3) {
				STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "setMessageText"), "CUSTOM_VIEW", "Message is an MMS");
				bodyTextView.setVisibility(GONE);
				bodyTextView.setText("");
				attachmentContainer.setVisibility(GONE);
			} else if (message.getClassInstanceType() == 1) {
				STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "setMessageText"), "CUSTOM_VIEW", "Message is an MGM");
				MgmMessage mgmMessage = (MgmMessage) message;

				// set the content or attachment
				String urisAndPhones = MessageTextUtils.getBody(mgmMessage);
				if (StringUtils.isEmpty(urisAndPhones)) {
					bodyTextView.setVisibility(GONE);
				} else {
					bodyTextView.setVisibility(VISIBLE);
					if (MessageTextUtils.isTooLong(urisAndPhones)) {
						// Bodies that MessageTextUtils reports as too long are cut to their first
						// 1000 characters, then get an ellipsis and a "read more" link.
						urisAndPhones = urisAndPhones.subSequence(0, 1000).toString();
						SpannableString spannableBody = SpannableUtils.createSpannable(getContext(), urisAndPhones);
						SpannableStringBuilder readMoreButton = new SpannableStringBuilder(getContext().getString(R.string.read_more));
						readMoreButton.setSpan(new ReadMoreClickableSpan(this), 0, readMoreButton.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						SpannableStringBuilder textBuilder = new SpannableStringBuilder();
						textBuilder.append(spannableBody);
						textBuilder.append("…");
						textBuilder.append(readMoreButton);
						bodyTextView.setText(textBuilder);
						// LinkMovementMethod is what passes taps on to the ReadMoreClickableSpan.
						// Without it, the "read more" text would not react to clicks.
						bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						SpannableString spannableBody = SpannableUtils.createSpannable(getContext(), urisAndPhones);
						bodyTextView.setText(spannableBody);
					}

					getContext();
					String links = StringUtils.extractLinks(urisAndPhones);
					STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "setMessageText"), "CUSTOM_VIEW", "udp = " + links);
					ContactIconUtils.highlightLinks(bodyTextView, links, -16776961, getContext());
				}

				// handle emergency alert and emergency message content
        if (message.getMessageSubType() == 2
            || message.getMessageSubType() == 3) {

          MgmMessage mgmMessage1 = (MgmMessage) message;
					BaseAttachment attachmentLocationEmergencyAlert = null;

					if (mgmMessage1.getAttachmentId() != null) {
						attachmentLocationEmergencyAlert = STWAttachmentManager.getInstance().getAttachmentById(getContext(), mgmMessage1.getAttachmentId());
					}
					if (attachmentLocationEmergencyAlert != null && attachmentLocationEmergencyAlert.getAttachmentType() == 4) {
						STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "handleBodyMessageEmergencyAlert"), "CUSTOM_VIEW", "don't display body of attachmentLocationEmergencyAlert");

          } else {
            String bodyText = MessageTextUtils.getEmergencyBody(getContext(), mgmMessage1);
						bodyTextView.setVisibility(VISIBLE);
						bodyTextView.setText(bodyText);
					}
				}

        setAttachmentViews(mgmMessage);

			}
		}

		setMessageInfoDetailsView();
    // This runs after setAttachmentViews, because the download decision reads attachmentView.
    checkAutoRetrievalAttachment();
  }

  private void checkAutoRetrievalAttachment() {
    if (message != null && message.getClassInstanceType() == 1) {
			int automaticDownload = DialogHelper.getPreferences(getContext()).getInt("automatic_download", AppConstants.DEFAULT_AUTOMATIC_DOWNLOAD);
			int automaticOnlyDownloadOnWifi = DialogHelper.getPreferences(getContext()).getInt("automatic_download_only_on_wifi", AppConstants.DEFAULT_AUTOMATIC_DOWNLOAD_ONLY_ON_WIFI);
			STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "checkAutoRetrievalAttachment"), "NETWORK", "SETTING_AUTOMATIC_DOWNLOAD_ONLY_ON_WIFI value = "
					+ automaticOnlyDownloadOnWifi + " , SETTING_AUTOMATIC_DOWNLOAD value = " + automaticDownload);
			// Each preference counts as enabled only when its stored value is exactly 1.
			boolean needToDownloadAttachment = autoRetrievalAttachments(getContext(), (MgmMessage) message, automaticDownload == 1, automaticOnlyDownloadOnWifi ==
					1);
			STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "checkAutoRetrievalAttachment"), "CUSTOM_VIEW", "Attachment need to automatic download : " + needToDownloadAttachment);
			if (needToDownloadAttachment) {
				STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "checkAutoRetrievalAttachment"), "CUSTOM_VIEW", "Start downloading attachment");
				boolean isWebChatSend = attachmentView.isTransactionView() && message.getBoxType() != 1 && ((BaseAttachmentTransactionSendView) attachmentView)
						.isWebChatSendAttachment();
				STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "checkAutoRetrievalAttachment"), "CUSTOM_VIEW", "isWebChatSendAttachment : " + isWebChatSend);
				// Only received messages (box type 1), or sent web chat attachments, start a
				// download, and only when the view is a transaction view.
				if ((attachmentView.isTransactionView() && message.getBoxType() == 1) || isWebChatSend) {
					downloadAttachment();
				}
			}
		}
	}

  /**
   * Tells whether the attachment of the message has to be downloaded automatically
   */
  private static boolean autoRetrievalAttachments(@Nullable Context context, @Nullable MgmMessage mgmMessage, boolean automaticDownload, boolean onlyOnWifi) {
    STWLoggerHelper.LOGGER.d(Pair.create("NetworkSettingsHelper", "autoRetrievalAttachments"), "NETWORK", "Call to autoRetrievalAttachments method");
    if (mgmMessage == null || context == null) {
      STWLoggerHelper.LOGGER.w(Pair.create("NetworkSettingsHelper", "autoRetrievalAttachments"), "NETWORK", "autoRetrievalAttachments : message || context argument  are null");
      return false;
    }
    String attachmentId = mgmMessage.getAttachmentId();
    STWLoggerHelper.LOGGER.d(Pair.create("NetworkSettingsHelper", "autoRetrievalAttachments"), "NETWORK", "attachmentId = " + attachmentId);
    if (StringUtils.isEmpty(attachmentId)) {
      STWLoggerHelper.LOGGER.d(Pair.create("NetworkSettingsHelper", "autoRetrievalAttachments"), "NETWORK", "need to download attachment = " + false);
      return false;
    }
    BaseAttachment attachment = STWAttachmentManager.getInstance().getAttachmentById(context, attachmentId);
    if (attachment == null) {
      STWLoggerHelper.LOGGER.w(Pair.create("NetworkSettingsHelper", "autoRetrievalAttachments"), "NETWORK", "autoRetrievalAttachments : attachment is null");
      return false;
    }
    int attachmentType = attachment.getAttachmentType();
    // location, link, youtube and news attachments are never downloaded
    if (attachmentType == 4 || attachmentType == 11 || attachmentType == 12 || attachmentType == 13) {
      STWLoggerHelper.LOGGER.w(Pair.create("NetworkSettingsHelper", "autoRetrievalAttachments"), "NETWORK", "autoRetrievalAttachments : no need to download location/Link/Youtube/News attachment");
      return false;
    }
    // An audio clip of type 15 that has no local URI ignores both download settings.
    if (attachmentType == 15 && attachment.getAttachmentUri() == null) {
      STWLoggerHelper.LOGGER.w(Pair.create("NetworkSettingsHelper", "autoRetrievalAttachments"), "NETWORK", "autoRetrievalAttachments : need to download audio clip attachment without check auto download settings values");
      return true;
    }
    boolean needToDownload = false;
    if (attachment.getAttachmentUri() == null && automaticDownload) {
      needToDownload = true;
      if (onlyOnWifi) {
        boolean isOnWifi = DialogHelper.isOnWifi();
        STWLoggerHelper.LOGGER.d(Pair.create("NetworkSettingsHelper", "autoRetrievalAttachments"), "NETWORK", "isOnWifi = " + isOnWifi);
        needToDownload = isOnWifi;
      }
    }
    STWLoggerHelper.LOGGER.d(Pair.create("NetworkSettingsHelper", "autoRetrievalAttachments"), "NETWORK", "need to download attachment = " + needToDownload);
    return needToDownload;
  }

	public void initViews() {
		inflate(getContext(), R.layout.message_send, this);

		dateSeparatorView = findViewById(R.id.message_send_date_separator);
		containerLayout = findViewById(R.id.message_send_container_layout);
		bodyTextView = findViewById(R.id.message_send_text_content);
		attachmentContainer = findViewById(R.id.message_send_attachment_container_layout);
		stateView = findViewById(R.id.message_send_state);
		replyerIconView = findViewById(R.id.message_send_replyer_icon);
		replyerNameView = findViewById(R.id.message_send_replyer_name);

	}

	public void initEvents() {
		// attach handler
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				STWLoggerHelper.LOGGER.i(Pair.create("MessageView", "initEvent"), "CUSTOM_VIEW", "Message view is long pressed");
				return handleLongPress();
			}
		});

		if (bodyTextView != null) {
			bodyTextView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					STWLoggerHelper.LOGGER.i(Pair.create("MessageView", "initEvent"), "CUSTOM_VIEW", "Message content text is long pressed");
					String body = bodyTextView.getText().toString();
					// Long-pressing the body turns auto-linking off and puts the text back as a
					// plain string. This drops the spans set in setMessageItem, so links and "read
					// more" go away until setMessageItem runs again.
					bodyTextView.setAutoLinkMask(0);
					bodyTextView.setText(body);
					return handleLongPress();
				}
			});
		}

		// The date separator consumes no clicks or long presses, so pressing it does not start the
		// message long-press handling.
		dateSeparatorView.setOnClickListener(null);
		dateSeparatorView.setOnLongClickListener(null);

	}

	public boolean handleBodyLongPress() {
    // In selection mode 1, long presses are left to the selection handling and return false.
    if (selectionMode != 1) {
      getIViewHolderPositionInAdapter();
      if (MessageResendHelper.handleMessageLongClick(this, getContext(), message, activityHost, true, bodyTextView)) {
        return true;
			}
		}
		return false;
	}

  public boolean handleLongPress() {
    if (selectionMode != 1) {
      getIViewHolderPositionInAdapter();
      if (MessageResendHelper.handleMessageLongClick(this, getContext(), message, activityHost, true, bodyTextView)) {
        return true;
			}
		}
		return false;
	}

	public void hideUnreadSeparator() {
		unreadSeparatorView.setVisibility(View.GONE);
	}

	public void updateVolumeControlStream(int callVolumeStream) {
		activityHost.updateVolumeControlStream(callVolumeStream);
	}

	public void resetVolumeControlStream() {
		activityHost.resetVolumeControlStream();
	}

  /**
   * Try to download the attachment
   */
	public void downloadAttachment() {
    STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "onDownload"), "CUSTOM_VIEW", "Download attachment is clicked");

    if (message == null) {
      STWLoggerHelper.LOGGER.w(Pair.create("MessageView", "onDownload"), "CUSTOM_VIEW", "mBaseMessage is null");
      return;
    }
    if (message.getClassInstanceType() == 1) {
      final MgmMessage mgmMessage = (MgmMessage) message;
			STWAttachmentManager.getInstance().downloadAttachment(getContext(), mgmMessage.getAttachmentId(), new STWOperationCallback() {

				@Override
                public void onError(@NonNull com.dormeren.smartms.lib.core.api.Error error) {
              MessagingError messagingError = (MessagingError) error;
				}

				@Override
				public void onSuccess() {
					BaseAttachment attachment = STWAttachmentManager.getInstance().getAttachmentById(getContext(), mgmMessage.getAttachmentId());
					if (attachment != null && attachment.getAttachmentType() == 1) {
						// A fresh image download invalidates the cached bitmap for that URI, so
						// the new file is shown.
						ImageLoader.getInstance().invalidate(attachment.getAttachmentUri());
					}
					refreshAttachmentViews();
				}
			});
			// Make some ui updates
			updateMessageLayout();
		}
	}

	// Stop listening to the attachment operations
	public void removeAttachmentListener() {
		if (message != null && message.getClassInstanceType() == 1) {
      STWAttachmentManager.getInstance().removeAttachmentOperationListener(getContext(), ((MgmMessage) message).getAttachmentId(), attachmentListener);
		}
	}

	public void updateMessageLayout() {
		setMessageInfoDetailsView();
		if (attachmentView != null) {
			BaseAttachment baseAttachment = STWAttachmentManager.getInstance().getAttachmentById(getContext(), ((MgmMessage) message).getAttachmentId());
			int maxWidth = attachmentView.getMaxWidth(baseAttachment);
			if (maxWidth > 0) {
				bodyTextView.setMaxWidth(maxWidth);
			}
		}
	}

	public void refreshAttachmentViews() {
		if (message == null || message.getClassInstanceType() != 1) {
			return;
		}
		MgmMessage mgmMessage = (MgmMessage) message;
		setAttachmentViews(mgmMessage);
		if (attachmentView != null) {
			BaseAttachment att = STWAttachmentManager.getInstance().getAttachmentById(getContext(), ((MgmMessage) message).getAttachmentId());
			// Once an attachment is marked not available, the layout and width update are skipped.
			if (att.isAttachmentNotAvailable()) {
				return;
			}
			updateMessageLayout();
		}

	}

  public boolean showUnreadSeparator(int unreadMessagesCount, int unreadMessagesVoipCount) {
    STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "showUnreadSeparator"), "CUSTOM_VIEW", "unreadMessagesCount = " + unreadMessagesCount +
                                                                                       ", unreadMessagesVoipCount = " + unreadMessagesVoipCount);

    // The separator is shown when either count is positive, and the text joins the two phrases
    // only when both are positive.
    if (unreadMessagesCount + unreadMessagesVoipCount > 0) {

      unreadSeparatorView.setVisibility(View.VISIBLE);

      String messageCountText = getResources()
          .getQuantityString(R.plurals.thread_unread_message_number, unreadMessagesCount, unreadMessagesCount);

      String notAnsweredCallCountText = getResources()
          .getQuantityString(R.plurals.thread_missed_call_number, unreadMessagesVoipCount, unreadMessagesVoipCount);

      String unreadMessagesAndMissedCallsText;

      if (unreadMessagesCount > 0 && unreadMessagesVoipCount > 0) {
        unreadMessagesAndMissedCallsText = new StringBuilder()
            .append(messageCountText)
            .append(" ")
            .append(getResources().getString(R.string.thread_and))
            .append(" ")
            .append(notAnsweredCallCountText)
            .toString();
			} else {
				if (unreadMessagesCount > 0) {
					unreadMessagesAndMissedCallsText = messageCountText;
				} else {
					if (unreadMessagesVoipCount > 0) {
						unreadMessagesAndMissedCallsText = notAnsweredCallCountText;
					} else {
						unreadMessagesAndMissedCallsText = "";
					}
				}
			}

			unreadSeparatorView.setText(unreadMessagesAndMissedCallsText);
			return true;
		} else {
			unreadSeparatorView.setVisibility(View.GONE);
			return false;
		}
	}

	public void stopGifAnimation() {
		if (message == null || message.getClassInstanceType() != 1) {
			return;
		}

		// Stop Animation for sent messages
		if (attachmentView != null && attachmentView.getAttachmentType() == 10 && message.getBoxType() != 1 &&
				attachmentView.getClass() == GifAttachmentSendView.class) {
			((GifAttachmentSendView) attachmentView).stopGifAnimation();
    } else if (
        attachmentView != null && attachmentView.getAttachmentType() == 10 && message.getBoxType() == 1 &&
            attachmentView.getClass() == GifAttachmentReceiveView.class) {
			// Stop Animation for received messages
			((GifAttachmentReceiveView) attachmentView).stopGifAnimation();
		}

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes this view's attachment listener, so transfer callbacks stop reaching a detached
		// view.
		removeAttachmentListener();
	}

  public void setAttachmentViews(@NonNull MgmMessage message) {
    BaseAttachmentView.AttachmentDisplayMode displayMode = BaseAttachmentView.AttachmentDisplayMode.DEFAULT_MODE;
    // The container is cleared before every bind. A cached attachment view is added again below,
    // so it must not still be attached to another parent.
    attachmentContainer.removeAllViews();
    BaseAttachment baseAttachment = STWAttachmentManager.getInstance().getAttachmentById(getContext(), message.getAttachmentId());

    if (baseAttachment == null) {
      STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "setAttachmentViews"), "CUSTOM_VIEW", "Message without attachment");
      attachmentContainer.setVisibility(GONE);
      attachmentView = null;
      return;
    } else {
      // Link attachments are shown only once their status is 1. Until then the container is hidden
      // and attachmentView is cleared.
      if (baseAttachment.getAttachmentType() == 12) {
        STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "setAttachmentViews"), "CUSTOM_VIEW", "Attachment type is TYPE_LINK");
        LinkAttachment linkAttachment = (LinkAttachment) baseAttachment;
        if (linkAttachment.getStatus() != 1) {
          STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "setAttachmentViews"), "CUSTOM_VIEW", "Attachment status is different from STATUS_DOWNLOAD_FINISHED");
          attachmentContainer.setVisibility(GONE);
          attachmentView = null;
          return;
        }
      }

      attachmentContainer.setVisibility(VISIBLE);
      String uuid = message.getUuid();
      // Attachment views are cached by message uuid, up to the SimpleCache limits. A view found in
      // the cache is reused as it is, so the construction and progress reset below run only once
      // per uuid.
      attachmentView = attachmentViewCache.get(uuid);
      if (attachmentView == null) {
        int boxType = message.getBoxType();
        int attachmentType = baseAttachment.getAttachmentType();
        // A location attachment of the address kind is sent to AttachmentUtils as type -1, which
        // keeps it apart from the regular type 4 view.
        if (attachmentType == 4 && ((LocationAttachment) baseAttachment).isAddressType()) {
          attachmentType = -1;
        }

        if (!baseAttachment.isAttachmentNotAvailable()) {
          attachmentView = AttachmentUtils.createAttachmentView(getContext(), boxType, attachmentType, displayMode, false);

          if (attachmentView == null) {
						// in case of non supported attachment types we just hide this
						attachmentContainer.setVisibility(GONE);
						return;
					}

					if (attachmentView.isTransactionView()) {
						BaseAttachmentTransactionView transactionView = (BaseAttachmentTransactionView) attachmentView;
						// A new transaction view starts with progress max and value both at 0,
						// until onProgress reports real byte counts.
						transactionView.progressBar.setMax(0);
						transactionView.progressBar.setProgress(0);
						if (boxType != 1) {
							// This is true only for a sent message with transfer type 1 whose
							// attachment status is not 5. checkAutoRetrievalAttachment later reads
							// it to decide whether a sent attachment is downloaded.
							boolean isWebChatSendAttachment = this.message.getBoxType() != 1 && baseAttachment.getTransferType() == 1
									&& baseAttachment.getAttachmentStatus() != 5;
							((BaseAttachmentTransactionSendView) attachmentView).setWebChatSendAttachment(isWebChatSendAttachment);
						}
					}
				} else if (boxType == 1) {
					attachmentView = new AttachmentNotAvailableReceiveView(getContext(), displayMode);
				} else {
					attachmentView = new AttachmentNotAvailableSendView(getContext(), displayMode);
				}
				// Both the normal views and the not-available placeholder views are cached, so a
				// message whose attachment becomes available later keeps its placeholder for as
				// long as the uuid stays cached.
				attachmentViewCache.put(uuid, attachmentView);
			}

			// Listeners and max width are set again on every bind, even for cached views, because
			// this MessageView may be a different host from the one that created the view.
			attachmentView.setLongClickAttachmentListener(this);

			if (attachmentView.isTransactionView()) {
				// Is Transaction View
				((BaseAttachmentTransactionView) attachmentView).setTransactionListener(this);

				// Is Audio View
				if (baseAttachment.getAttachmentType() == 3 || baseAttachment.getAttachmentType() == 15) {
					((BaseAttachmentTransactionView) attachmentView).setAudioAttachmentListener(this);
				}

			}

			int maxWidth = attachmentView.getMaxWidth(baseAttachment);
			if (maxWidth > 0) {
				bodyTextView.setMaxWidth(maxWidth);
			}

			attachmentContainer.addView(attachmentView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			attachmentView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					STWLoggerHelper.LOGGER.i(Pair.create("MessageView", "setAttachmentViews"), "CUSTOM_VIEW", "Attachment view is long pressed");
          if (selectionMode == 1) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessageView", "setAttachmentViews"), "CUSTOM_VIEW", "Current mode is MODE_SELECT, ignore attachment view long pressed");
            return false;
          } else {
            getIViewHolderPositionInAdapter();
            return MessageResendHelper.handleMessageLongClick(MessageView.this, getContext(), MessageView.this.message, activityHost, true,
                bodyTextView);
          }
        }
      });
    }

	}

  public interface MessageCallback {}

}
