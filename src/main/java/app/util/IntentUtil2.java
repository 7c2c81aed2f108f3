/*
 * Static helpers that turn messaging data into Android intents: they launch the system contact
 * editor, file viewers, the address-book picker, in-app media, GIF and calendar screens, the mail
 * app, the dialer and the conversation screen. Each method builds one intent and starts it from
 * the given context, and several catch ActivityNotFoundException to show a toast instead of
 * crashing. No state is kept between calls; the only shared inputs are the app-wide singletons for
 * accounts, messaging, logging and the current activity.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment;
import com.dormeren.smartms.messaging.usecase.ConversationUseCase;
import com.dormeren.smartms.ui.activity.CalendarDetailActivity;
import com.dormeren.smartms.ui.activity.GifViewerActivity;
import com.dormeren.smartms.ui.activity.MediaPreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide helper functions for intent (dialer, add contact, ...) management related to messaging
 */
public abstract class IntentUtil2 {

    /**
     * Create an intent and add a contact with all upper information
     *
     * @param context     : the context
     * @param displayName : the contact name
     * @param email       : the contact email
     * @param company     : the contact organization
     * @param jobTitle    : the contact job title
     * @param phones      : the contact phone numbers
     * @param image       : the contact image
     */
    public static void addContact(Context context, String displayName, String email,
                                  String company, String jobTitle, List phones, byte[] image) {
        // Opens the system insert-contact screen prefilled, so the user reviews and saves the
        // contact there rather than this code writing to the contacts provider.
        Intent intent = new Intent(Intent.ACTION_INSERT);

        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        ArrayList<ContentValues> data = new ArrayList<>();
        // A null phone list adds no phone rows; each element is cast to String, so a list holding
        // anything else throws ClassCastException.
        if (phones != null)
            for (int n = 0; n < phones.size(); n++) {

                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, (String) phones.get(n));
                // Every number is tagged as a work phone, whatever its source.
                row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                data.add(row);
            }

        intent.putExtra(ContactsContract.Intents.Insert.NAME, displayName);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobTitle);


        // The photo goes in as a Photo data row next to the phone rows, and all rows are sent
        // together under the DATA extra.
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.Photo.PHOTO, image);
        data.add(row);


        if (!data.isEmpty()) {
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        }
        context.startActivity(intent);

    }

    /**
     * Open the file with a matching app
     */
    public static void openFile(Context context, Uri path, String mimeType) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(path, mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The read grant lets the receiving app open a content URI it could not otherwise read.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the MIME type, a short toast is shown instead of the
            // exception escaping.
            Toast.makeText(context, context.getString(R.string.no_matching_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pick a contact from mobile address book
     *
     * @param activity : the activity to return to after picking a contact
     */
    public static void pickContact(Activity activity) {
        // A null activity is only logged, because the pick result must be delivered back to an
        // activity.
        if (activity == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("IntentUtil", "openContactInAddressBook"), "ATTACHMENT", "openContactInAddressBook error !");
            return;
        }

        Intent addressbookIntent = null;
        try {
            addressbookIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // The caller's onActivityResult must check request code 1818 to receive the picked
            // contact URI.
            activity.startActivityForResult(addressbookIntent, 1818);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_phone), Toast.LENGTH_SHORT).show();
            STWLoggerHelper.LOGGER.w(Pair.create("IntentUtil", "openContactInAddressBook"), "APPLICATION", "no activity found to select a contact from AddressBook!");
        }
    }


    /**
     * Open a gif viewer to view gif image
     *
     * @param context : the context
     * @param data    : data uri of gif to open
     */
    public static void openGifViewer(Context context, Uri data) {
        Intent gifViewerIntent = new Intent(context, GifViewerActivity.class);
        // The URI is passed under the key viewer_gif_path; the receiving screen has to read the
        // same key.
        gifViewerIntent.putExtra("viewer_gif_path", data);
        context.startActivity(gifViewerIntent);
    }

    public static void openMediaPreviewAttachment(Context context, BaseAttachment attachment, int requestCode) {


        // Either argument being null logs a warning and opens nothing.
        if (context == null || attachment == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("IntentUtil", "openMediaPreviewAttachment"), "APPLICATION", "context and/or attachment are null");
            return;
        }
        Class<?> currentActivityClass = MainApplication.getInstance().getCurrentActivity().getClass();
        // Returns early when the foreground activity is MediaPreviewActivity or has it as its
        // grandparent class, so a quick second tap does not stack another preview.
        if (MediaPreviewActivity.class.equals(currentActivityClass) || MediaPreviewActivity.class.equals(currentActivityClass.getSuperclass().getSuperclass())) {
            STWLoggerHelper.LOGGER.w(Pair.create("IntentUtil", "openMediaPreviewAttachment"), "APPLICATION", "ignore double tap on attachment view");
            return;
        }

        // Attachment type 10 goes to the GIF viewer instead of the media preview.
        if (attachment.getAttachmentType() == 10) {
            openGifViewer(context, attachment.getAttachmentUri());
            return;
        }
        Intent mediaIntent = new Intent(context, MediaPreviewActivity.class);
        mediaIntent.putExtra("extra_media_preview_attachment", attachment);
        mediaIntent.putExtra("forward_from_external", false);
        mediaIntent.putExtra("extra_media_preview_caption", "");
        mediaIntent.putExtra("extra_media_preview_title", "");
        mediaIntent.putExtra("extra_media_preview_mode", Integer.valueOf(1));
        // request code 1819 selects a different menu component
        mediaIntent.putExtra("extra_menu_component", requestCode == 1819 ? 15 : 11);
        // A positive requestCode requires context to be an Activity, because it is cast for
        // startActivityForResult; zero or negative starts the preview without expecting a result.
        if (requestCode > 0) {
            ((Activity) context).startActivityForResult(mediaIntent, requestCode);
            return;
        }
        context.startActivity(mediaIntent);
    }

    /**
     * Open mail app to send email to an e-mail address
     *
     * @param context : the context
     * @param to      : e-mail address
     */
    public static void sendEmail(Context context, String to) {

        if (context.getResources().getBoolean(R.bool.show_mail_to_details_supported)) {
            return;
        }

        Intent emailIntent = new Intent(Intent.ACTION_VIEW);

        // ACTION_VIEW on a mailto: URI hands the address to whichever mail client the system
        // resolves.
        emailIntent.setData(Uri.parse("mailto:" + to));
        context.startActivity(emailIntent);

    }

    /**
     * Open an existing conversation
     *
     * @param context    : the context
     * @param threadId   : the conversation ID
     * @param openInCall : passed on to the conversation use case
     */
    public static void openConversation(Context context, String threadId, Boolean openInCall) {
        // threadId must be a decimal integer string or Integer.parseInt throws
        // NumberFormatException; every other optional argument of the use case is passed as null.
        ConversationUseCase.openConversation(context, Integer.parseInt(threadId), null, null, null, null, null, null, openInCall);
    }

    /**
     * Dial a number in the dialer
     *
     * @param context : the context
     * @param number  : the number to dial
     */
    public static void dialPhone(Context context, String number) {
        if (number == null) {
            return;
        }
        // A device without an active SIM gets a toast and a debug log instead of the dialer.
        if (!DeviceCompatibility.hasActiveSimTelephony(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.no_phone), Toast.LENGTH_SHORT).show();
            STWLoggerHelper.LOGGER.d(Pair.create("IntentUtil", "startSystemCellularCallScreen"), "APPLICATION", "Cellular call cannot be started since device has no telephony capability");
            return;
        }
        try {
            // Numbers are rewritten to E.164 only when the account uses phone numbers and the
            // input is a valid international number; otherwise it is dialled exactly as given.
            if (STWAccountManager.getInstance().usePhoneNumbers(context)) {
                if (PhoneNumberHelper.isValidInternationalNumber(number)) {
                    number = PhoneNumberHelper.toE164Format(context, number);
                }
            }
            Intent dialerIntent = new Intent();
            // ACTION_DIAL only fills in the dialer and leaves placing the call to the user.
            dialerIntent.setAction(Intent.ACTION_DIAL);
            dialerIntent.setData(Uri.parse("tel:" + number));
            // NEW_TASK allows starting from a non-Activity context such as the application
            // context.
            dialerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialerIntent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(context, context.getResources().getString(R.string.no_phone), Toast.LENGTH_SHORT).show();
            STWLoggerHelper.LOGGER.w(Pair.create("IntentUtil", "startSystemCellularCallScreen"), "APPLICATION", "no activity found to launch cellular call");
        }
    }

    public static void openCalendarDetail(Context mContext, CalendarAttachment mCalendarAttachment) {
        // The owning message is looked up to choose the screen mode; when no message holds this
        // attachment, nothing is opened.
        BaseMessage message = STWMessagingManager.getInstance().getMessageByAttachmentId(mContext, mCalendarAttachment.getAttachmentId());
        if (message != null) {
            int boxType = message.getBoxType();
            Intent intent = new Intent(mContext, CalendarDetailActivity.class);
            intent.putExtra("CalendarEventModel", mCalendarAttachment.getCalendarEventItem());
            // Box type 1 is logged as inbox and opens with mode_key 2, every other box type uses
            // mode_key 1; both are sent as short, so the receiving screen must read a short extra.
            if (boxType == 1) {
                short type = 2;
                STWLoggerHelper.LOGGER.d(Pair.create("IntentUtil", "statCalendarDetailActivity"), "ATTACHMENT", "Message Box Type INBOX");
                intent.putExtra("mode_key", type);
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("IntentUtil", "statCalendarDetailActivity"), "ATTACHMENT", "Message Box Type not INBOX");
                intent.putExtra("mode_key", (short) 1);
            }
            mContext.startActivity(intent);
        }
    }

}
