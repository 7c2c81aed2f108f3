/*
 * Supplies Room with one fixed SQL write statement, chosen by an index given at construction, so a
 * single class serves many shared statements. They cover attachments, VoIP sessions and channels,
 * process templates, processes, categories, phones, threads, service orders and notifications.
 * SharedSQLiteStatement obtains the text from createQuery, and callers bind the ? placeholders by
 * position.
 */
package app.message.db;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

public final class SqlStatement extends SharedSQLiteStatement {
    // Selects which statement sql() returns
    public final int queryIndex;

    /**
     * The index is fixed for the life of the statement; values 0 to 28 pick a listed query, and
     * every other value falls to the default.
     */
    public SqlStatement(RoomDatabase roomDatabase, int i) {
        super(roomDatabase);
        this.queryIndex = i;
    }

    @Override
    public final String createQuery() {
        switch (this.queryIndex) {
            case 0:
                // Placeholders are bound by position, so callers must follow each query's ? order;
                // for example, index 11 takes the status id first and the international number
                // second.
                return "DELETE FROM attachments WHERE attachment_id = ? ";
            case 1:
                // Cases 1 and 14 return the same text.
                return "DELETE FROM voip_session WHERE ref_message_id =?";
            case 2:
                // Every favorite's rank rises by one in a single statement, so ranks 1, 2, 3
                // become 2, 3, 4.
                return "UPDATE process_templates SET favorite_rank = favorite_rank +1  WHERE favorite_set = 1";
            case 3:
                // Only favorites ranked above the bound value move down; with the bound value 2,
                // ranks 1, 2, 3, 4 become 1, 2, 2, 3.
                return "UPDATE process_templates SET favorite_rank = favorite_rank -1  WHERE favorite_set = 1 AND favorite_rank > ?";
            case 4:
                return "DELETE FROM process WHERE process_uuid =?";
            case 5:
                // Removes processes in tab 3 or 4 whose last update is at or before the bound
                // value.
                return "DELETE FROM process WHERE (tab = 4 OR tab = 3) AND last_update_date <= ?";
            case 6:
                // Clears both previous-owner columns to empty strings rather than null.
                return "UPDATE process SET previous_owner = '', previous_owner_name = ''  WHERE process_uuid = ?";
            case 7:
                return "DELETE FROM category WHERE category_uuid =?";
            case 8:
                return "UPDATE phones SET sync = 0";
            case 9:
                return "DELETE FROM phones WHERE _id =?";
            case 10:
                return "DELETE FROM phones WHERE admin =1";
            case 11:
                return "UPDATE phones SET phone_operational_status_id = (?) WHERE international_number = (?)";
            case 12:
                return "UPDATE phones SET role_icon_id = ? WHERE international_number = ?";
            case 13:
                // Seven values are bound in this order: two message ids, two dates, two unread
                // counts, then the thread id.
                return "UPDATE threads SET last_message_id = ?, last_mgm_message_id = ? , date = ?, mgm_date = ?, unread_count = ?, unread_mgm_count = ?  WHERE thread_id = ? ";
            case 14:
                return "DELETE FROM voip_session WHERE ref_message_id =?";
            case 15:
                return "DELETE from voip_channel where _id =?";
            case 16:
                return "DELETE from voip_channel where channel_session_id =?";
            case 17:
                return "DELETE from voip_channel where channel_session_id =? AND is_shared_channel = 1";
            case 18:
                return "DELETE from voip_channel where channel_session_id =? AND visitor_channel = 1";
            case 19:
                return "DELETE from voip_channel where visitor_channel = 1";
            case 20:
                return "UPDATE voip_channel SET active_channel = 0, last_activation_end_date = ?  WHERE active_channel = 1";
            case 21:
                return "DELETE from voip_channel where is_shared_channel = 1";
            case 22:
                return "DELETE FROM service_order WHERE server_id = ?";
            case 23:
                return "UPDATE service_order SET status = 'Confirmed', accepted_at = ? WHERE server_id = ?";
            case 24:
                return "UPDATE service_order SET status = 'In progress', real_start = ?  WHERE server_id = ?";
            case 25:
                return "UPDATE service_order SET status = 'Done', real_end = ?  WHERE server_id = ?";
            case 26:
                // Unlike cases 23 to 25, the status text is bound by the caller, and no timestamp
                // column is touched.
                return "UPDATE service_order SET status = ? WHERE server_id = ?";
            case 27:
                return "UPDATE notification SET read = 1 WHERE service_order = ?";
            case 28:
                return "UPDATE notification SET read = 1 WHERE process_uuid = ?";
            default:
                // Any index outside 0 to 28, negatives included, gives this delete.
                return "DELETE FROM notification WHERE service_order = ?";
        }
    }
}
