/*
 * Displays a received location attachment and opens it on a map when its image is tapped. initView
 * binds the image and address views, updateView copies the address into the text, and
 * initListeners hands this view to click and long-click listener objects. onImageClick picks a
 * marker colour from the theme or, for alert messages, from their emergency level. It then parses
 * the stored coordinates and passes address, coordinates and colour to the map helper.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.attachment5.AttachmentViewMode;
import app.attachment5.AddressReceiveClickListener;
import attachment.AddressReceiveLongClickListener;
import attachment.AddressReceiveTextClickListener;
import app.process.util.ProcessQueryHelper;
import geolocation.util.GeolocationIntentUtil;
import app.resources.ColorResolver;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;

public class AddressAttachmentReceiveView extends BaseAttachmentNonTransactionView {

    public TextView addressView;

    public AddressAttachmentReceiveView(Context context, AttachmentViewMode mode) {
        this(context, null, mode);
    }

    public AddressAttachmentReceiveView(Context context, AttributeSet attrs, AttachmentViewMode mode) {
        super(context, attrs, mode);
    }

    public AddressAttachmentReceiveView(Context context) {
        this(context, null);
    }

    @Override
    public final void initView() {
        inflate(getContext(), 2131558534, this);
        attachmentImage = (AppCompatImageView) findViewById(2131362166);
        addressView = (TextView) findViewById(2131362167);
        STWLoggerHelper.LOGGER.i(Pair.create("AddressAttachmentReceiveView", "initView"),
                "ATTACHMENT", "Address Attachment Receive is displayed");
    }

    @Override
    public final void updateView() {
        LocationAttachment locationAttachment = (LocationAttachment) attachment;
        STWLoggerHelper.LOGGER.d(Pair.create("AddressAttachmentReceiveView", "updateView"),
                "ATTACHMENT", "Address Attachment Received");
        addressView.setText(locationAttachment.getAddress());
    }

    @Override
    public final void initListeners() {
        // Base listener setup runs first; a view keeps one click and one long-click listener, so
        // any the base class put on addressView or attachmentImage is replaced here.
        super.initListeners();
        addressView.setOnLongClickListener(new AddressReceiveLongClickListener(this));
        addressView.setOnClickListener(new AddressReceiveTextClickListener(this));
        attachmentImage.setOnClickListener(new AddressReceiveClickListener(this));
    }


    @Override
    public final void onImageClick() {
        // Everything sits in one try, so a MessageInfectedException from the base click or the
        // message lookup ends the handler without opening the map.
        try {
            super.onImageClick();
            // Default colour resolved from the theme; it is kept unless the alert branch below
            // replaces it.
            int alertlevel = ProcessQueryHelper.resolveThemeColor(getContext(), 2130968895, 2131099977);

            BaseMessage baseMessage = STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), attachment.getAttachmentId());
            // alert messages are shown in the colour of their alert level
            if (baseMessage != null && (baseMessage.getMessageSubType() == 2 || baseMessage.getMessageSubType() == 3)) {
                // The cast assumes every message with sub type 2 or 3 is an MgmMessage. Level 3
                // gets one colour, levels 1 and 4 share a second, level 2 a third; any other
                // level, e.g. 5, keeps the theme colour.
                if (((MgmMessage) baseMessage).getEmergencyAlertLevel() == 3)
                    alertlevel = ColorResolver.getColor(getContext(), 2131100344);
                else if (((MgmMessage) baseMessage).getEmergencyAlertLevel() == 1 || ((MgmMessage) baseMessage).getEmergencyAlertLevel() == 4)
                    alertlevel = ColorResolver.getColor(getContext(), 2131100338);
                else if (((MgmMessage) baseMessage).getEmergencyAlertLevel() == 2)
                    alertlevel = ColorResolver.getColor(getContext(), 2131100341);
            }
            String attachmentId = attachment.getAttachmentId();
            // The map opens only when the attachment has a non-empty ID; otherwise the tap does
            // nothing beyond the base click handling.
            if (attachmentId != null && !attachmentId.isEmpty()) {
                String lat = ((LocationAttachment) attachment).getLatitude();
                String lon = ((LocationAttachment) attachment).getLongitude();
                // A null or empty coordinate becomes 0.0, so an attachment is still passed on with
                // what it has, e.g. lat "52.1" and lon null give (52.1, 0.0).
                double latitude = (lat != null && !lat.isEmpty()) ? Double.parseDouble(lat) : 0.0;
                double longitude = (lon != null && !lon.isEmpty()) ? Double.parseDouble(lon) : 0.0;
                GeolocationIntentUtil.showLocationOnMap(getContext(), ((LocationAttachment) attachment).getAddress(), latitude, longitude, alertlevel);
            }
        } catch (MessageInfectedException e) {
            // message is infected
        }
    }
}
