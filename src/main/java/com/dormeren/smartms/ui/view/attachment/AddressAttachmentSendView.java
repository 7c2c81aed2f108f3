/*
 * Displays a sent location attachment and opens it on a map when its image is tapped. initView
 * binds the image and address views, updateView copies the address into the text, and
 * initListeners hands this view to click and long-click listener objects. onImageClick starts from
 * a theme colour, swaps in a level colour for alert messages, and passes address, parsed
 * coordinates and colour to the map helper.
 */
package com.dormeren.smartms.ui.view.attachment;

import app.resources.ColorResolver;

import app.process.util.ProcessQueryHelper;
import geolocation.util.GeolocationIntentUtil;

import app.attachment5.AttachmentViewMode;
import app.attachment5.AddressSendLongClickListener;
import app.attachment5.AddressSendClickListener;
import app.attachment5.AddressSendImageClickListener;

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

public class AddressAttachmentSendView extends BaseAttachmentNonTransactionView {

    public TextView addressView;

    public AddressAttachmentSendView(Context context, AttachmentViewMode mode) {
        this(context, null, mode);
    }

    public AddressAttachmentSendView(Context context, AttributeSet attrs, AttachmentViewMode mode) {
        super(context, attrs, mode);
    }

    /**
     * Chains to the (Context, AttachmentViewMode) constructor, so this form leaves the mode null.
     */
    public AddressAttachmentSendView(Context context) {
        this(context, null);
    }

    @Override
    public final void initView() {
        inflate(getContext(), 2131558535, this);
        attachmentImage = (AppCompatImageView) findViewById(2131362166);
        addressView = (TextView) findViewById(2131362167);
        STWLoggerHelper.LOGGER.i(Pair.create("AddressAttachmentSendView", "initView"),
                "ATTACHMENT", "Address Send View is displayed");
    }

    @Override
    public final void updateView() {
        LocationAttachment locationAttachment = (LocationAttachment) attachment;
        STWLoggerHelper.LOGGER.d(Pair.create("AddressAttachmentSendView", "updateView"),
                "ATTACHMENT", "Address Send is set");
        addressView.setText(locationAttachment.getAddress());
    }

    @Override
    public final void initListeners() {
        // Runs the base setup first; the listeners set below replace any the base class put on the
        // same views, since each view holds one click and one long-click listener.
        super.initListeners();
        addressView.setOnLongClickListener(new AddressSendLongClickListener(this));
        addressView.setOnClickListener(new AddressSendClickListener(this));
        attachmentImage.setOnClickListener(new AddressSendImageClickListener(this));
    }

    @Override
    public final void onImageClick() {
        // A MessageInfectedException thrown from the base click or the message lookup ends the
        // handler here and no map is shown.
        try {
            super.onImageClick();
            int alertlevel = ProcessQueryHelper.resolveThemeColor(getContext(), 2130968895, 2131099977);

            BaseMessage baseMessage = STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), attachment.getAttachmentId());
            // alert messages are shown in the colour of their alert level
            if (baseMessage != null && (baseMessage.getMessageSubType() == 2 || baseMessage.getMessageSubType() == 3)) {
                // The cast relies on messages of sub type 2 or 3 being MgmMessage. Level 3 maps to
                // one colour, levels 1 and 4 to a shared second, level 2 to a third, and any other
                // level leaves the theme colour.
                if (((MgmMessage) baseMessage).getEmergencyAlertLevel() == 3)
                    alertlevel = ColorResolver.getColor(getContext(), 2131100344);
                else if (((MgmMessage) baseMessage).getEmergencyAlertLevel() == 1 || ((MgmMessage) baseMessage).getEmergencyAlertLevel() == 4)
                    alertlevel = ColorResolver.getColor(getContext(), 2131100338);
                else if (((MgmMessage) baseMessage).getEmergencyAlertLevel() == 2)
                    alertlevel = ColorResolver.getColor(getContext(), 2131100341);
            }
            // No attachment ID check guards this path, so every tap that gets past the base click
            // reaches the map helper.
            String lat = ((LocationAttachment) attachment).getLatitude();
            String lon = ((LocationAttachment) attachment).getLongitude();
            // A null or empty coordinate falls back to 0.0, e.g. lat "" and lon "13.4" give (0.0,
            // 13.4).
            double latitude = (lat != null && !lat.isEmpty()) ? Double.parseDouble(lat) : 0.0;
            double longitude = (lon != null && !lon.isEmpty()) ? Double.parseDouble(lon) : 0.0;
            GeolocationIntentUtil.showLocationOnMap(getContext(), ((LocationAttachment) attachment).getAddress(), latitude, longitude, alertlevel);
        } catch (MessageInfectedException e) {
            //message is infected
        }
    }
}
