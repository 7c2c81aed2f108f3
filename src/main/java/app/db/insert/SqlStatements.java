/*
 * Supplies the fixed SQL text for Room's SharedSQLiteStatement, one statement per instance, chosen
 * by the id given at construction. Ids 0 to 28 each map to one delete or update on tables such as
 * contacts, phones, threads, gmk and pck, and every other id deletes a thread. The caller binds
 * the ? placeholders in the order they appear in the chosen text.
 */
package app.db.insert;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SqlStatements extends SharedSQLiteStatement {
    /**
     * Fixed for the life of the instance, because Room compiles the text returned by createQuery
     * and reuses that compiled statement.
     */
    public final int statementId;

    public SqlStatements(RoomDatabase database, int statementId) {
        super(database);
        this.statementId = statementId;
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        switch (this.statementId) {
            case 0:
                return "DELETE FROM mb_async_http_request WHERE tag LIKE ? AND type= ?";
            case 1:
                return "DELETE FROM mb_async_http_request WHERE tag LIKE ?";
            case 2:
                // A single ? inside IN matches exactly one bound value, so binding the text "1,2"
                // compares against that whole string rather than against two ids.
                return "DELETE FROM attachments WHERE attachment_id IN (?) ";
            case 3:
                return "DELETE from contacts where system_contact_id =?";
            case 4:
                return "UPDATE contacts SET prearranged_call_group_id = ? WHERE contact_group_id = ?";
            case 5:
                return "UPDATE contacts SET prearranged_emergency_call_group_id = ? WHERE contact_group_id = ?";
            case 6:
                return "UPDATE contacts SET prearranged_audio_conference_group_id = ? WHERE contact_group_id = ?";
            case 7:
                return "UPDATE contacts SET contact_operational_status_id = (?) WHERE system_contact_id = (?)";
            case 8:
                // If no phone has the given number, the subquery yields NULL, the comparison is
                // never true and no contact changes.
                return "UPDATE contacts   SET contact_ids = ? WHERE  system_contact_id = ( SELECT system_contact_id FROM phones  WHERE international_number = ? )";
            case 9:
                return "UPDATE role_icon SET picture_timestamp = ? WHERE role_icon_id = ?";
            case 10:
                return "UPDATE contacts SET picture_timestamp = ? ,photo_uri = ? WHERE _id  = ?";
            case 11:
                return "DELETE from contacts where _id =?";
            case 12:
                return "DELETE from phones where international_number =?";
            case 13:
                return "DELETE FROM delivery WHERE delivery_id = ? ";
            case 14:
                return "DELETE FROM file_info where path=?";
            case 15:
                return "DELETE FROM geolocation_data WHERE type = ? AND timestamp > ?";
            case 16:
                // Takes no arguments, because the status is a literal in the text.
                return "DELETE FROM geolocation_data WHERE status = 'pending'";
            case 17:
                return "UPDATE gmk SET cug_timestamp = ?, gmk_imessage = ? , gmk_value = ? ,  gmk_id = ? , gmk_rand = ? , csb_id = ? WHERE contact_group_id = ?";
            case 18:
                return "DELETE from gmk";
            case 19:
                return "DELETE from pck";
            case 20:
                return "UPDATE threads SET  unread_mgm_count = 0 ,  unread_count = 0  WHERE thread_id = ?";
            case 21:
                return "UPDATE threads SET  unread_mgm_count = ? ,  unread_count = ?  WHERE thread_id = ?";
            case 22:
                return "UPDATE threads SET emergency_alert_state = ? WHERE thread_id IN (?)";
            case 23:
                return "UPDATE threads SET alert_type = ? WHERE thread_id IN (?)";
            case 24:
                // Binds only the thread id; the alert type, state and level are fixed values in
                // the text.
                return "UPDATE threads SET alert_type = 4 ,  emergency_alert_state = 3 ,  emergency_alert_level  = 1  WHERE thread_id = ?";
            case 25:
                return "UPDATE threads SET call_in_progress = ? WHERE thread_id = ?";
            case 26:
                return "UPDATE threads SET alert_type = 3 WHERE thread_id = ?";
            case 27:
                return "UPDATE threads SET broadcast_group_call = 1 WHERE thread_id = ?";
            case 28:
                return "UPDATE threads SET audio_conference_in_progress = ? WHERE thread_id = ?";
            // Any id outside 0 to 28, including a negative one, lands here and deletes the thread
            // with the bound id.
            default:
                return "DELETE FROM threads WHERE thread_id =?";
        }
    }
}
