/*
 * Abstract base for views that show one message attachment. The constructor stores the mode
 * listener, calls initView, runs FontUtil.applyCustomFonts on the whole view and then calls
 * initListeners, so subclasses look up their child views before they wire listeners to them.
 * updateAttachment stores a new attachment and asks the subclass to redraw through updateView.
 * onImageClick is the shared check that subclass click handlers call first. It throws
 * MessageInfectedException when the attachment's message was rejected by the filtering system, and
 * otherwise returns so the click can go on.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.util.FontUtil;

import app.callbacks.AttachmentListener;

import app.attachment5.AttachmentPressListener;
import app.attachment5.AttachmentViewMode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.api.messaging.item.MessageDeliveryReport;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;

import java.util.List;

public abstract class BaseAttachmentView extends LinearLayout {

		public final AttachmentViewMode listener;
		/**
		 * Null until updateAttachment receives a non-null attachment.
		 */
		public BaseAttachment attachment;
		/**
		 * setOnAttachmentClickListener does nothing while this is null.
		 */
		public LinearLayout clickContainer;
		public View contentView;
		public ImageView attachmentImage;

		public BaseAttachmentView(Context context, AttachmentViewMode listener) {
			this(context, null, listener);

		}
		/**
		 * Boolean to handle if the attachment click should open or not the attachment.
		 */
		public abstract boolean isOpenable();

		public BaseAttachmentView(Context context, AttributeSet attrs, AttachmentViewMode listener) {
			super(context, attrs);
			this.listener = listener;
			// initView must run before initListeners, because subclasses attach listeners to the
			// child views that initView looks up.
			initView();
			FontUtil.applyCustomFonts(getContext(), this);
			initListeners();
		}
		public abstract void initView();
		public abstract void initListeners();
		public void onImageClick() throws MessageInfectedException {
			// Reads the current attachment's id, so an attachment must already be set through
			// updateAttachment.
			BaseMessage message = STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), attachment.getAttachmentId());
			Context context = getContext();
			STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
			delegate.d(Pair.create("MessageUtil", "isMessageInfected"), "CUSTOM_VIEW", "check if message is infected");
			// If no message is found, only a warning is logged and the click goes on.
			if (message == null) {
				delegate.w(Pair.create("MessageUtil", "isMessageInfected"), "CUSTOM_VIEW", "base message is null");
			} else {
				List<MessageDeliveryReport> deliveryReports = STWMessagingManager.getInstance().getDeliveryReportListByMessageId(context, message.getId());
				if (deliveryReports != null && !deliveryReports.isEmpty()) {
					// Only the first delivery report decides whether the message counts as
					// infected.
					MessageDeliveryReport report = deliveryReports.get(0);
					if (report == null) {
						delegate.w(Pair.create("MessageUtil", "isMessageInfected"), "CUSTOM_VIEW", "message delivery is null");
					} else if (report.getMessageDeliveryStatus() == 1 && "REJECTED_BY_FILTERING_SYSTEM".equals(report.getReason())) {
						// The message was rejected by the filtering system: the click is blocked
						delegate.w(Pair.create("BaseAttachmentView", "setEnableImageClick"), "ATTACHMENT", "message infected, action click is disabled ");
						throw new MessageInfectedException("Message is infected!");
					}
				} else {
					// A null or empty report list also lets the click go on.
					delegate.w(Pair.create("MessageUtil", "isMessageInfected"), "CUSTOM_VIEW", "message delivery list is null");
				}
			}
		}
		public abstract void updateView();

		/**
		 * Allow to set attachment Item in the view
		 *
		 * @param attachment BaseAttachment
		 */
		public int updateAttachment(BaseAttachment attachment) {
			// A null attachment keeps the previous one and skips the redraw; 0 is returned in both
			// branches.
			if (attachment == null) {
				STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentView", "updateView"), "ATTACHMENT", "updatetView : attachment is empty");
				return 0;
			}
			this.attachment = attachment;
			updateView();
			return 0;
		}

		public BaseAttachment getAttachment() {
			return attachment;
		}

		public int getAttachmentType() {
			if (attachment != null) {
				return attachment.getAttachmentType();
			}
			// -1 means that no attachment is set.
			return -1;
		}

		public void setLongClickAttachmentListener(View.OnLongClickListener listener) {
		}

		public void setOnAttachmentClickListener(final AttachmentListener listener) {
			if (clickContainer != null) {
				// The listener is registered on the click container, not on the whole view.
				clickContainer.setOnClickListener(new AttachmentPressListener(listener, 1));
			}
		}
}
