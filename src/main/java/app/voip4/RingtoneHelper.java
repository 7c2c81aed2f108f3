/*
 * Turns a stored notification sound id into a value saved under a second key. That value is a
 * no-sound marker, the URI of the matching system notification ringtone, or the default
 * notification URI. The match is found by scanning the RingtoneManager cursor for a row whose id
 * equals the stored string.
 */
package app.voip4;

import app.util.StringUtils;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.data.item.MgmRingTone;

import preferences.PreferenceHelper;

public abstract class RingtoneHelper {
    public static void resolveRingtonePreference(MainApplication app, String notificationKey, String alertKey) {

        Uri defaultNotificationUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        // A missing key reads as empty, which leads to the default notification URI in the else
        // branch.
        String rawSound = PreferenceHelper.getInstance(app).getString(notificationKey, "");

        if (!StringUtils.isNullOrEmpty(rawSound)) {
            // A stored value of -1 is written through as the no-sound marker rather than looked
            // up.
            if (rawSound.equals("-1")) {
                PreferenceHelper.getInstance(app).putString(alertKey, "path_no_sound");
            } else {
                MgmRingTone selectedTone = null;

                if (!TextUtils.isEmpty(rawSound)) {

                    RingtoneManager rm = new RingtoneManager(app);
                    rm.setType(RingtoneManager.TYPE_NOTIFICATION);
                    Cursor cursor = rm.getCursor();

                    if (cursor != null) {
                        while (cursor.moveToNext()) {

                            // Rows are matched by their id text, so a stored value of 12 matches
                            // only the row whose id column reads 12.
                            if (rawSound.equals(cursor.getString(RingtoneManager.ID_COLUMN_INDEX))) {

                                selectedTone = new MgmRingTone();
                                selectedTone.setUriId(cursor.getString(RingtoneManager.ID_COLUMN_INDEX));
                                selectedTone.setSoundName(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                                selectedTone.setUriPrefix(Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX)));

                                // Closed here before the break, because the null check below
                                // closes the cursor only when no row matched.
                                cursor.close();
                                break;
                            }
                        }
                        if (selectedTone == null) {
                            cursor.close();
                        }
                    }
                }

                // a stored ringtone that no longer exists falls back to the default notification sound
                Uri result = selectedTone != null
                        ? Uri.withAppendedPath(selectedTone.getUriPrefix(), rawSound)
                        : defaultNotificationUri;
                // For a match, the saved URI is the row's prefix with the stored id appended as a
                // last path segment.
                PreferenceHelper.getInstance(app).putString(alertKey, result.toString());
            }
        } else {
            PreferenceHelper.getInstance(app).putString(alertKey, defaultNotificationUri.toString());
        }
    }
}
