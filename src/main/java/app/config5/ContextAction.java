/*
 * Menu actions, each pairing a numeric code with a string resource for its label. getLabel turns
 * an action into display text, filling in a format argument for the not-reachable and forward
 * actions, and toLabels maps a list of actions to their labels in the same order. All resource
 * lookups go through getResources, which reads from the application context.
 */
package app.config5;

import android.content.res.Resources;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;

import java.util.ArrayList;
import java.util.List;

public enum ContextAction {
    /**
     * Each constant's first argument is its code and the second its label resource; getLabel
     * switches on the code, not on the constant, so renumbering a constant changes how its label
     * is formatted. Codes are not contiguous, for example 43 is followed by 48 and 65 by 67.
     */
    FREE_CALL(1, R.string.menu_free_call),
    FREE_CALL_NOT_REACHABLE(2, R.string.menu_free_call_not_reachable),
    WALKIE_TALKIE(3, R.string.calls__controller__walkie_talkie2),
    WALKIE_TALKIE_NOT_REACHABLE(4, R.string.menu_walkie_talkie_not_reachable),
    EXTERNAL_CALL(5, R.string.menu_external_call),
    CELLULAR_CALL(6, R.string.menu_cellular_call),
    CONTACT_DETAILS(7, R.string.menu_contact_details),
    EMAIL(8, R.string.menu_email),
    OPEN_CONTACT(9, R.string.menu_open_in_contacts),
    EDIT_CONTACT(10, R.string.menu_edit_contact),
    CREATE_NEW_CONTACT(11, R.string.menu_create_new_contact),
    ADD_TO_EXISTING_CONTACTS(12, R.string.menu_add_to_existing_contacts),
    DELETE_CONTACT(13, R.string.menu_delete_contact),
    NEW_CONVERSATION(14, R.string.menu_new_conversation),
    OPEN_CONVERSATION(15, R.string.menu_open_conversation),
    DELETE_CONVERSATION(16, R.string.menu_delete_conversation),
    MARK_AS_READ(17, R.string.menu_mark_as_read),
    MESSAGE_DETAILS(18, R.string.menu_message_details),
    DELETE_MESSAGE(19, R.string.menu_delete_message),
    COPY_TEXT(20, R.string.menu_copy_text),
    RESEND_MESSAGE(21, R.string.menu_resend_message),
    DOWNLOAD_ATTACHMENT(22, R.string.menu_download_attachment),
    FORWARD_ON_TEAM_ON_THE_RUN(23, R.string.menu_forward_on_team_on_the_run),
    FORWARD_BY_E_MAIL(24, R.string.menu_forward_by_e_mail),
    TAKE_A_PICTURE(25, R.string.menu_take_a_picture),
    CHOOSE_A_PHOTO(26, R.string.menu_choose_a_photo),
    DELETE_PICTURE(27, R.string.menu_delete_picture),
    OPEN_THE_GALLERY(28, R.string.menu_open_the_gallery),
    CAPTURE_A_VIDEO(29, R.string.menu_capture_a_video),
    OPEN_A_PROCESS(30, R.string.menu_open_a_process),
    HISTORY(31, R.string.menu_history),
    DELETE_PROCESS(32, R.string.menu_delete_process),
    FORWARD_PROCESS(33, R.string.menu_forward_process),
    FORWARD_PROCESS_BY_MAIL(34, R.string.menu_forward_by_mail),
    SEND_MESSAGE(35, R.string.menu_send_message),
    ACCESS_PROCESS_CONVERSATION(36, R.string.menu_access_process_conversation),
    VIDEO_CALL(37, R.string.menu_video_call),
    /**
     * Reuses the free-call not-reachable format string; getLabel fills it with the video call
     * label (code 38), so the text differs from FREE_CALL_NOT_REACHABLE.
     */
    VIDEO_CALL_NOT_REACHABLE(38, R.string.menu_free_call_not_reachable),
    OPEN_DIALER(39, R.string.menu_open_dialer),
    GEOLOCATION(40, R.string.menu_geolocation),
    VIDEO_STREAMING(41, R.string.menu_video_streaming),
    /**
     * Also reuses the free-call not-reachable format string, filled by getLabel with the video
     * streaming label (code 42).
     */
    VIDEO_STREAMING_NOT_REACHABLE(42, R.string.menu_free_call_not_reachable),
    /**
     * Shares its label resource with CONTACT_DETAILS, so both show the same text and are told
     * apart only by code.
     */
    CONTACT_GROUP_DETAILS(43, R.string.menu_contact_details),
    CONFERENCE_CALL(48, R.string.menu_conference_call),
    REMOVE_MEMBER(49, R.string.menu_remove_member),
    ADD_ADMIN(50, R.string.menu_add_admin),
    REMOVE_ADMIN(51, R.string.menu_remove_admin),
    CLOSE_GROUP(52, R.string.menu_close_group),
    COPY(53, R.string.menu_copy),
    ADD_FAVORITE(54, R.string.menu_add_favorite),
    REMOVE_FAVORITE(55, R.string.menu_remove_favorite),
    ADD_CONTACT(56, R.string.menu_add_contact),
    REMOVE_CONTACT(57, R.string.menu_remove_contact),
    PROCESS_LIST(58, R.string.menu_process_list),
    RESTRICTED_ROOM(59, R.string.menu_restricted_room),
    MEETING_ROOM(60, R.string.menu_meeting_room),
    SHARE_TO_CONTACTS(61, R.string.share_to_contacts_menu_item),
    SHARE_TO_CONVERSATIONS(62, R.string.share_to_conversations_menu_item),
    DELETE_MESSAGE_FOR_ME(63, R.string.menu_delete_message_for_me),
    DELETE_MESSAGE_FOR_EVERYONE(64, R.string.menu_delete_message_for_everyone),
    EDIT_NUMBER_BEFORE_CALL(65, R.string.edit_number_before_call),
    VIDEO_STREAMING_TO_CONTACT(67, R.string.menu_video_streaming_to_contact),
    VIDEO_STREAMING_TO_DISPATCHER(68, R.string.menu_video_streaming_to_dispatcher),
    MUTE_CONVERSATION(69, R.string.muteConversation),
    UNMUTE_CONVERSATION(70, R.string.unmuteConversation),
    CALL_BACK_INITIATOR(71, R.string.menu_call_back_initiator);

    /**
     * Used as the switch key in getLabel; labelRes is a string resource id, and for codes 2, 4,
     * 23, 33, 38 and 42 it is a format string that takes one argument.
     */
    public final int code;
    public final int labelRes;


    ContextAction(int code, int labelRes) {
        this.code = code;
        this.labelRes = labelRes;
    }

    /**
     * Codes 2, 4, 38 and 42 pass another menu label as the format argument, codes 23 and 33 pass
     * the app name, and every other code resolves labelRes as is. Example:
     * WALKIE_TALKIE_NOT_REACHABLE (code 4) formats menu_walkie_talkie_not_reachable with the
     * walkie-talkie label.
     */
    public final String getLabel() {
        // Placeholder only; every branch of the switch assigns a resource string before the
        // return.
        String label = "label";
        switch (code) {
            case 2:
                label = getResources().getString(labelRes,
                        getResources().getString(R.string.menu_free_call));
                break;
            case 4:
                label = getResources().getString(labelRes,
                        getResources().getString(R.string.calls__controller__walkie_talkie2));
                break;
            case 23:
            case 33:
                // The app name comes from the account manager, which is given the context and the
                // application label string.
                label = getResources().getString(labelRes,
                        STWAccountManagerKt.INSTANCE.getAppName(MainApplication.getContext(),
                                getResources().getString(R.string.application__label)));
                break;
            case 38:
                label = getResources().getString(labelRes,
                        getResources().getString(R.string.menu_video_call));
                break;
            case 42:
                label = getResources().getString(labelRes,
                        getResources().getString(R.string.menu_video_streaming));
                break;
            default:
                label = getResources().getString(labelRes);
                break;
        }
        return label;
    }

    /**
     * A null list gives null and an empty list gives an empty list; otherwise labels are returned
     * in the input order, and a null element throws a NullPointerException when getLabel is called
     * on it.
     */
    public static ArrayList<String> toLabels(final List<ContextAction> actions) {
        if (actions == null) {
            return null;
        }

        final int size = actions.size();
        final ArrayList<String> result = new ArrayList<String>();

        for (int index = 0; index < size; index++) {
            result.add(actions.get(index).getLabel());
        }

        return result;
    }

    /**
     * Fetched from the application context on every call rather than cached in a field.
     */
    public static Resources getResources() {
        return MainApplication.getContext().getResources();
    }
}
