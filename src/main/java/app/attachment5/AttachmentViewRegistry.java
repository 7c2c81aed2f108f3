/*
 * Builds a static lookup table from string keys to attachment view classes, filled once when the
 * class initialises and read through the public field. The map is raw, so a lookup returns an
 * Object that callers must cast to a Class. Each key is built by Java string concatenation of an
 * int prefix, an empty string and, for some entries, a suffix. Keys such as "11", "1-1" and "112"
 * are therefore distinct strings, not sums. One view class can sit under several keys, and
 * AttachmentNotificationView covers many keys that start with 3.
 */
package app.attachment5;

import com.dormeren.smartms.ui.view.attachment.AddressAttachmentPreview;
import com.dormeren.smartms.ui.view.attachment.AddressAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.AddressAttachmentSendView;
import com.dormeren.smartms.ui.view.attachment.AttachmentNotificationView;
import com.dormeren.smartms.ui.view.attachment.AudioAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.AudioAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.AudioAttachmentSendView;
import com.dormeren.smartms.ui.view.attachment.AudioClipAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.AudioClipAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.AudioClipAttachmentSendView;
import com.dormeren.smartms.ui.view.attachment.CalendarAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.CalendarAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.CalendarAttachmentSendView;
import com.dormeren.smartms.ui.view.attachment.FileAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.FileAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.FileAttachmentSendView;
import com.dormeren.smartms.ui.view.attachment.GifAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.GifAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.GifAttachmentSendView;
import com.dormeren.smartms.ui.view.attachment.ImageAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.ImageAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.ImageAttachmentSendView;
import com.dormeren.smartms.ui.view.attachment.LinkAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.LinkAttachmentSendView;
import com.dormeren.smartms.ui.view.attachment.LocationAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.LocationAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.LocationAttachmentSendView;
import com.dormeren.smartms.ui.view.attachment.NewsAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.NewsAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.NewsAttachmentSendView;
import com.dormeren.smartms.ui.view.attachment.SettingAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.SettingAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.SettingAttachmentSendView;
import com.dormeren.smartms.ui.view.attachment.VCardAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.VCardAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.VCardAttachmentSendView;
import com.dormeren.smartms.ui.view.attachment.VideoAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.VideoAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.VideoAttachmentSendView;
import com.dormeren.smartms.ui.view.attachment.YoutubeAttachmentPreView;
import com.dormeren.smartms.ui.view.attachment.YoutubeAttachmentReceiveView;
import com.dormeren.smartms.ui.view.attachment.YoutubeAttachmentSendView;

import java.util.HashMap;

/**
 * Abstract and with no members beyond the static table, so it cannot be instantiated directly; it
 * exists to hold the map filled below.
 */
public abstract class AttachmentViewRegistry
{
    // Maps a view mode prefix followed by an attachment type code to the view class that renders it.
    public static final HashMap viewClasses;
    
    static {
        // The map is created before any put, and this block adds every entry. A key that is not
        // listed, such as "-112" or "217", returns null from HashMap.get, so callers must handle a
        // missing view class.
        viewClasses = new HashMap();
        // A single int followed by "" becomes its decimal text, so 11 + "" gives "11". Keys "11"
        // and "31" both map to ImageAttachmentReceiveView.
        AttachmentViewRegistry.viewClasses.put(11 + "", ImageAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(31 + "", ImageAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(21 + "", ImageAttachmentSendView.class);
        AttachmentViewRegistry.viewClasses.put(-11 + "", ImageAttachmentPreView.class);
        AttachmentViewRegistry.viewClasses.put(13 + "", AudioAttachmentReceiveView.class);
        // Unlike the image and video rows, this type's key starting with 3 maps to
        // AttachmentNotificationView instead of its receive view. The same split holds for the
        // location, file, calendar, vCard, audio clip and settings rows.
        AttachmentViewRegistry.viewClasses.put(33 + "", AttachmentNotificationView.class);
        AttachmentViewRegistry.viewClasses.put(23 + "", AudioAttachmentSendView.class);
        AttachmentViewRegistry.viewClasses.put(-13 + "", AudioAttachmentPreView.class);
        AttachmentViewRegistry.viewClasses.put(14 + "", LocationAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(34 + "", AttachmentNotificationView.class);
        AttachmentViewRegistry.viewClasses.put(24 + "", LocationAttachmentSendView.class);
        AttachmentViewRegistry.viewClasses.put(-14 + "", LocationAttachmentPreView.class);
        AttachmentViewRegistry.viewClasses.put(19 + "", FileAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(39 + "", AttachmentNotificationView.class);
        AttachmentViewRegistry.viewClasses.put(29 + "", FileAttachmentSendView.class);
        AttachmentViewRegistry.viewClasses.put(-19 + "", FileAttachmentPreView.class);
        // A negative suffix is concatenated as text, so 1 + "" + -1 yields "1-1" and -1 + "" + -1
        // yields "-1-1". Here the prefix is a single digit, unlike the two-digit prefixes
        // elsewhere.
        AttachmentViewRegistry.viewClasses.put(1 + "" + -1, AddressAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(3 + "" + -1, AddressAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(2 + "" + -1, AddressAttachmentSendView.class);
        AttachmentViewRegistry.viewClasses.put(-1 + "" + -1, AddressAttachmentPreview.class);
        AttachmentViewRegistry.viewClasses.put(12 + "", VideoAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(32 + "", VideoAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(22 + "", VideoAttachmentSendView.class);
        AttachmentViewRegistry.viewClasses.put(-12 + "", VideoAttachmentPreView.class);
        AttachmentViewRegistry.viewClasses.put(17 + "", CalendarAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(37 + "", AttachmentNotificationView.class);
        AttachmentViewRegistry.viewClasses.put(27 + "", CalendarAttachmentSendView.class);
        AttachmentViewRegistry.viewClasses.put(-17 + "", CalendarAttachmentPreView.class);
        AttachmentViewRegistry.viewClasses.put(15 + "", VCardAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(35 + "", AttachmentNotificationView.class);
        AttachmentViewRegistry.viewClasses.put(25 + "", VCardAttachmentSendView.class);
        AttachmentViewRegistry.viewClasses.put(-15 + "", VCardAttachmentPreView.class);
        // Concatenation runs left to right, so 11 + "" + 2 first becomes "11" and then "112", not
        // 13. This group has no key with the -11 prefix.
        AttachmentViewRegistry.viewClasses.put(11 + "" + 2, LinkAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(31 + "" + 2, LinkAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(21 + "" + 2, LinkAttachmentSendView.class);
        // Suffix-0 keys such as "110" differ from "11", so the GIF views are found only when the
        // extra digit is part of the key; without it the lookup lands on the image views.
        AttachmentViewRegistry.viewClasses.put(11 + "" + 0, GifAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(31 + "" + 0, GifAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(21 + "" + 0, GifAttachmentSendView.class);
        AttachmentViewRegistry.viewClasses.put(-11 + "" + 0, GifAttachmentPreView.class);
        AttachmentViewRegistry.viewClasses.put(11 + "" + 3, NewsAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(31 + "" + 3, NewsAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(21 + "" + 3, NewsAttachmentSendView.class);
        AttachmentViewRegistry.viewClasses.put(-11 + "" + 3, NewsAttachmentPreView.class);
        // Every key in this block is unique. A later put with an existing key, such as another
        // "111", would replace the earlier class, because HashMap.put overwrites.
        AttachmentViewRegistry.viewClasses.put(11 + "" + 1, YoutubeAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(31 + "" + 1, YoutubeAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(21 + "" + 1, YoutubeAttachmentSendView.class);
        AttachmentViewRegistry.viewClasses.put(-11 + "" + 1, YoutubeAttachmentPreView.class);
        AttachmentViewRegistry.viewClasses.put(11 + "" + 5, AudioClipAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(31 + "" + 5, AttachmentNotificationView.class);
        AttachmentViewRegistry.viewClasses.put(21 + "" + 5, AudioClipAttachmentSendView.class);
        AttachmentViewRegistry.viewClasses.put(-11 + "" + 5, AudioClipAttachmentPreView.class);
        AttachmentViewRegistry.viewClasses.put(11 + "" + 6, SettingAttachmentReceiveView.class);
        AttachmentViewRegistry.viewClasses.put(31 + "" + 6, AttachmentNotificationView.class);
        AttachmentViewRegistry.viewClasses.put(21 + "" + 6, SettingAttachmentSendView.class);
        AttachmentViewRegistry.viewClasses.put(-11 + "" + 6, SettingAttachmentPreView.class);
        // Suffix 7 is registered only with prefix 31, so "317" resolves to
        // AttachmentNotificationView, while "117", "217" and "-117" return null.
        AttachmentViewRegistry.viewClasses.put(31 + "" + 7, AttachmentNotificationView.class);
    }
}
