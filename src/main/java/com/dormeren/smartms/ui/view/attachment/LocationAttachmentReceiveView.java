/*
 * Shows a received location attachment as a map thumbnail plus a caption, and opens a map when the
 * image is tapped. updateView loads the thumbnail and retries its download when the URI is null.
 * It then picks the caption from the locations list or the address, and colours it by the message
 * that owns the attachment. onImageClick shows a single point, tinted by the same message's alert
 * level, when the locations list is null or empty, and shows the pin list otherwise. Both methods
 * cast the shared attachment field to LocationAttachment.
 */
package com.dormeren.smartms.ui.view.attachment;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.attachment5.AttachmentViewMode;
import app.attachment5.LocationReceiveCallback;

import app.media3.ThumbnailManager;

import app.util.CommonUtil;
import app.util.ListUtils;
import app.media.StringUtil;

import geolocation.util.GeolocationIntentUtil;

import app.theme.ThemeColorKt;

import app.resources.ColorResolver;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.widget.TextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.exception.MessageInfectedException;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;

public class LocationAttachmentReceiveView extends BaseAttachmentNonTransactionView {

    public static final int DEFAULT_VALUE = 0;

    public TextView addressView;

    public LocationAttachmentReceiveView(@NonNull Context context) {
        this(context, null);
    }

    public LocationAttachmentReceiveView(@NonNull Context context, AttachmentViewMode viewMode) {
        this(context, null, viewMode);
    }

    public LocationAttachmentReceiveView(@NonNull Context context, @Nullable AttributeSet attrs, AttachmentViewMode viewMode) {
        super(context, attrs, viewMode);
    }

    @Override
    public final void initView() {
        inflate(getContext(), R.layout.view_location_attachment_receive, this);
        attachmentImage = findViewById(R.id.location_attachment_image);
        addressView = findViewById(R.id.location_address);
        LOGGER.i(Pair.create("LocationAttachmentReceiveView", "initView"), "ATTACHMENT", "Location Attachment Receive is displayed");
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        // Taps route through onImageClick, so the logging and base check run on each tap.
        attachmentImage.setOnClickListener(v -> onImageClick());
    }

    @Override
    public final void updateView() {
        LOGGER.d(Pair.create("LocationAttachmentReceiveView","updateView"), "ATTACHMENT", "updateView");
        // The cast requires attachment to be a non-null LocationAttachment.
        Uri thumbnailUri = ((LocationAttachment) attachment).getThumbnailUri();
        LOGGER.d(Pair.create("LocationAttachmentReceiveView","updateView"), "ATTACHMENT", "updateView");

        // The load runs even when the URI is null, showing the placeholder; the retry below covers
        // that case.
        ThumbnailManager.getInstance().loadAttachmentWithPlaceholder(getContext(),
                CommonUtil.findLifecycle(getContext()),
                thumbnailUri,
                attachmentImage);

        // in case the thumbnail does not exist, the thumbnail will be downloaded
        if (thumbnailUri == null) {
            // The callback holds this view, and the retry is keyed by the attachment id.
            STWAttachmentManager.getInstance().retryDownloadAttachmentThumbnail(getContext(), this.attachment.getAttachmentId(), new LocationReceiveCallback(this));
        }

        LocationAttachment locationAttachment = (LocationAttachment) attachment;
        String address;
        // Three entries produce the multiple-locations string with count 3. One entry uses the
        // single-location string with 1. A null or empty list falls back to the stored address.
        if (locationAttachment.getLocationsList() != null && locationAttachment.getLocationsList().size() > 1) {
            address = getContext().getString(R.string.multiple_locations_received, String.valueOf(locationAttachment.getLocationsList().size()));
        } else if (locationAttachment.getLocationsList() != null && locationAttachment.getLocationsList().size() == 1) {
            address = getContext().getString(R.string.single_location_received, String.valueOf(locationAttachment.getLocationsList().size()));
        } else {
            address = locationAttachment.getAddress();
        }

        // An empty caption hides the view. Otherwise the text is set and visibility restored, so a
        // view hidden by an earlier update shows again.
        if (StringUtil.isEmpty(address)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setText(address);
            addressView.setVisibility(View.VISIBLE);
        }
       // Color of the address
        BaseMessage message = null;
        // The message stays null without an attachment, which sends the colour choice to the final
        // branch.
        if (attachment!= null) {
            message = STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), attachment.getAttachmentId());
        }
        // Subtypes 1 and 4 give white text. Subtypes 2 and 3 colour by alert level: 3 gives black,
        // while 1, 2 and 4 give white.
        if (message != null && message.getMessageSubType() == 1) {
            addressView.setTextColor(Color.WHITE);
        } else if (message != null && (message.getMessageSubType() == 2 || message.getMessageSubType() == 3)) {
            // Subtypes 2 and 3 are cast to MgmMessage, so their messages must be MgmMessage
            // instances. Any other alert level leaves the colour unchanged.
            if (((MgmMessage) message).getEmergencyAlertLevel() == 3) {
                addressView.setTextColor(Color.BLACK);
            } else if (((MgmMessage) message).getEmergencyAlertLevel() == 1 || ((MgmMessage)message).getEmergencyAlertLevel() == 4) {
                addressView.setTextColor(Color.WHITE);
            } else if (((MgmMessage) message).getEmergencyAlertLevel() == 2) {
                addressView.setTextColor(Color.WHITE);
            }
        } else if (message != null && message.getMessageSubType() == 4) {
            addressView.setTextColor(Color.WHITE);
        } else if (listener == AttachmentViewMode.DEFAULT_MODE){
            addressView.setTextColor(Color.BLACK);
        }

    }

    @Override
    public final void onImageClick() {
        LOGGER.i(Pair.create("LocationAttachmentReceiveView", "onImageClick"), "ATTACHMENT", "Location Attachment Receive Image button is pressed");
        try {
            super.onImageClick();
            LocationAttachment locationAttachment = (LocationAttachment) attachment;
            // A null or empty locations list takes the single-point path.
            if (locationAttachment.getLocationsList() == null || !ListUtils.isNotEmpty(locationAttachment.getLocationsList())) {
                // The colour defaults to the theme's colorPrimary, falling back to the colour
                // resource. Alert levels 3, 1 or 4, and 2 override it with the notification,
                // emergency and SOS colours.
                int color = ThemeColorKt.resolveThemeColorOf(getContext(), R.attr.colorPrimary, R.color.colorPrimary);
                BaseMessage message = STWMessagingManager.getInstance().getMessageByAttachmentId(getContext(), attachment.getAttachmentId());
                if (message != null && (message.getMessageSubType() == 2 || message.getMessageSubType() == 3)) {
                    if (((MgmMessage) message).getEmergencyAlertLevel() == 3) {
                        color = ColorResolver.getColor(getContext(), R.color.notification_color);
                    } else if (((MgmMessage) message).getEmergencyAlertLevel() == 1 || ((MgmMessage) message).getEmergencyAlertLevel() == 4) {
                        color = ColorResolver.getColor(getContext(), R.color.emergency_color);
                    } else if (((MgmMessage) message).getEmergencyAlertLevel() == 2) {
                        color = ColorResolver.getColor(getContext(), R.color.sos_color);
                    }
                }
                String latitudeString = ((LocationAttachment) attachment).getLatitude();
                String longitudeString = ((LocationAttachment) attachment).getLongitude();
                // Missing or empty coordinates stay 0. A non-numeric string makes parseDouble
                // throw NumberFormatException, which this catch does not handle.
                double latitude = 0, longitude = 0;
                if (latitudeString != null && !latitudeString.isEmpty()) { latitude = Double.parseDouble(latitudeString);}
                if (longitudeString != null && !longitudeString.isEmpty()) { longitude = Double.parseDouble(longitudeString);}
                GeolocationIntentUtil.showLocationOnMap(getContext(), ((LocationAttachment) attachment).getAddress(), latitude, longitude, color);

            } else {
                // Pins are keyed by the attachment id parsed as an int. A null or empty id opens
                // nothing, and a non-numeric id throws NumberFormatException.
                String attachmentId = locationAttachment.getAttachmentId();
                if (attachmentId != null && !attachmentId.isEmpty()){
                    GeolocationIntentUtil.showLocationPins(getContext(),Integer.parseInt(attachmentId),null);
                }
            }
        } catch (MessageInfectedException ignored) {
        }
    }
}
