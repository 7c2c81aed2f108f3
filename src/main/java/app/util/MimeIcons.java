/*
 * Two static lookup tables keyed by exact MIME type string: one gives a drawable for an
 * attachment's file icon, the other a pair of title string resource and drawable. Both are filled
 * once by static initializers when the class first loads, in textual order, and are then read with
 * HashMap.get. Keys are compared exactly and case-sensitively, so a type not listed, including one
 * that differs only in case or carries parameters, yields null and callers must supply their own
 * fallback.
 */
package app.util;

import android.util.Pair;

import com.dormeren.smartms.R;

import java.util.HashMap;

/**
 * Provides mapping between mime type and icon to be displayed
 */
public abstract class MimeIcons {

    /**
     * Public and mutable: any class can read or change entries, and every later lookup in the
     * process sees those changes.
     */
    public static final HashMap<String, Integer> iconByMimeType = new HashMap<>();

    /** The icon table, for callers that read it through a getter. */
    public static HashMap<String, Integer> getIconByMimeType() {
        // Returns the same map object as the field, not a copy, so writes made through it alter
        // the shared table.
        return iconByMimeType;
    }

    static {
        // PDF is the only type mapped to the PDF icon.
        iconByMimeType.put("application/pdf", R.drawable.ic_pdf_file);

        // Word-processing formats from the legacy binary, Office Open XML, macro-enabled and
        // OpenDocument families all share the document icon; supporting another such type means
        // one more put with the same drawable.
        iconByMimeType.put("application/msword", R.drawable.ic_doc);
        iconByMimeType.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.ic_doc);
        iconByMimeType.put("application/vnd.ms-word.document.macroEnabled.12", R.drawable.ic_doc);
        iconByMimeType.put("application/vnd.ms-word.template.macroEnabled.12", R.drawable.ic_doc);
        iconByMimeType.put("application/vnd.oasis.opendocument.text", R.drawable.ic_doc);
        iconByMimeType.put("application/vnd.oasis.opendocument.text-master", R.drawable.ic_doc);
        iconByMimeType.put("application/vnd.oasis.opendocument.text-template", R.drawable.ic_doc);
        iconByMimeType.put("application/vnd.oasis.opendocument.text-web", R.drawable.ic_doc);
        iconByMimeType.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.ic_doc);
        iconByMimeType.put("application/vnd.openxmlformats-officedocument.wordprocessingml.template", R.drawable.ic_doc);

        // Presentation formats from the same families share the slide icon.
        iconByMimeType.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", R.drawable.ic_ppt);
        iconByMimeType.put("application/vnd.ms-powerpoint", R.drawable.ic_ppt);
        iconByMimeType.put("application/mspowerpoint", R.drawable.ic_ppt);
        iconByMimeType.put("application/vnd.ms-powerpoint.addin.macroEnabled.12", R.drawable.ic_ppt);
        iconByMimeType.put("application/vnd.ms-powerpoint.presentation.macroEnabled.12", R.drawable.ic_ppt);
        iconByMimeType.put("application/vnd.ms-powerpoint.slideshow.macroEnabled.12", R.drawable.ic_ppt);
        iconByMimeType.put("application/vnd.ms-powerpoint.template.macroEnabled.12", R.drawable.ic_ppt);
        iconByMimeType.put("application/vnd.oasis.opendocument.presentation", R.drawable.ic_ppt);
        iconByMimeType.put("application/vnd.oasis.opendocument.presentation-template", R.drawable.ic_ppt);
        iconByMimeType.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", R.drawable.ic_ppt);
        iconByMimeType.put("application/vnd.openxmlformats-officedocument.presentationml.template", R.drawable.ic_ppt);
        // The Keynote key gives iWork presentations the slide icon rather than a null lookup.
        iconByMimeType.put("application/x-iwork-keynote-sffkey", R.drawable.ic_ppt);

        // Spreadsheet formats share the sheet icon.
        iconByMimeType.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.drawable.ic_xls);
        iconByMimeType.put("application/vnd.openxmlformats-officedocument.spreadsheetml.template", R.drawable.ic_xls);
        iconByMimeType.put("application/vnd.ms-excel", R.drawable.ic_xls);
        iconByMimeType.put("application/msexcel", R.drawable.ic_xls);
        iconByMimeType.put("application/vnd.ms-excel.addin.macroEnabled.12", R.drawable.ic_xls);
        iconByMimeType.put("application/vnd.ms-excel.sheet.binary.macroEnabled.12", R.drawable.ic_xls);
        iconByMimeType.put("application/vnd.ms-excel.sheet.macroEnabled.12", R.drawable.ic_xls);
        iconByMimeType.put("application/vnd.ms-excel.template.macroEnabled.12", R.drawable.ic_xls);
        iconByMimeType.put("application/vnd.oasis.opendocument.spreadsheet", R.drawable.ic_xls);
        iconByMimeType.put("application/vnd.oasis.opendocument.spreadsheet-template", R.drawable.ic_xls);
        // The Numbers key gives iWork spreadsheets the sheet icon.
        iconByMimeType.put("application/x-iwork-numbers-sffnumbers", R.drawable.ic_xls);
        // CSV is grouped with spreadsheets rather than with plain text, so it shows the sheet
        // icon.
        iconByMimeType.put("text/csv", R.drawable.ic_xls);

        // RTF has its own icon here under both its application and text MIME types, though the
        // title table below labels it as a document.
        iconByMimeType.put("application/rtf", R.drawable.ic_rtf);
        iconByMimeType.put("text/rtf", R.drawable.ic_rtf);

        // Only text/plain gets the text icon; any other text subtype not listed in this table
        // returns null.
        iconByMimeType.put("text/plain", R.drawable.ic_txt);

        iconByMimeType.put("audio/*", R.drawable.ic_audio);
        iconByMimeType.put("audio/basic", R.drawable.ic_audio);
        iconByMimeType.put("audio/L24", R.drawable.ic_audio);
        iconByMimeType.put("audio/mid", R.drawable.ic_audio);
        iconByMimeType.put("audio/mpeg", R.drawable.ic_audio);
        // audio/mp4 and video/mp4 are separate keys, so an MP4 file's icon depends on which of the
        // two types it was labelled with.
        iconByMimeType.put("audio/mp4", R.drawable.ic_audio);
        iconByMimeType.put("audio/x-aiff", R.drawable.ic_audio);
        iconByMimeType.put("audio/x-mpegurl", R.drawable.ic_audio);
        iconByMimeType.put("audio/vnd.rn-realaudio", R.drawable.ic_audio);
        iconByMimeType.put("audio/ogg", R.drawable.ic_audio);
        iconByMimeType.put("audio/vorbis", R.drawable.ic_audio);
        iconByMimeType.put("audio/vnd.wav", R.drawable.ic_audio);
        iconByMimeType.put("audio/amr", R.drawable.ic_audio);
        // audio/3gpp maps to the audio icon while video/3gpp below maps to the video icon, so the
        // top-level type decides.
        iconByMimeType.put("audio/3gpp", R.drawable.ic_audio);
        iconByMimeType.put("audio/midi", R.drawable.ic_audio);
        iconByMimeType.put("audio/mobile-xmf", R.drawable.ic_audio);
        iconByMimeType.put("audio/x-m4a", R.drawable.ic_audio);
        iconByMimeType.put("audio/mpegurl", R.drawable.ic_audio);
        iconByMimeType.put("audio/prs.sid", R.drawable.ic_audio);
        iconByMimeType.put("audio/x-gsm", R.drawable.ic_audio);
        iconByMimeType.put("audio/x-ms-wma", R.drawable.ic_audio);
        iconByMimeType.put("audio/x-ms-wax", R.drawable.ic_audio);
        iconByMimeType.put("audio/x-pn-realaudio", R.drawable.ic_audio);
        iconByMimeType.put("audio/x-realaudio", R.drawable.ic_audio);
        iconByMimeType.put("audio/x-scpls", R.drawable.ic_audio);
        iconByMimeType.put("audio/x-sd2", R.drawable.ic_audio);
        iconByMimeType.put("audio/x-wav", R.drawable.ic_audio);
        iconByMimeType.put("audio/opus", R.drawable.ic_audio);

        iconByMimeType.put("video/*", R.drawable.ic_video);
        iconByMimeType.put("video/x-flv", R.drawable.ic_video);
        iconByMimeType.put("video/mp4", R.drawable.ic_video);
        // An HLS playlist type from the application tree is placed with video; its key keeps the
        // mixed case x-mpegURL, so an all-lowercase lookup misses it.
        iconByMimeType.put("application/x-mpegURL", R.drawable.ic_video);
        // Keys are case-sensitive: a lookup for video/mp2t would not find this entry.
        iconByMimeType.put("video/MP2T", R.drawable.ic_video);
        iconByMimeType.put("video/3gpp", R.drawable.ic_video);
        iconByMimeType.put("video/quicktime", R.drawable.ic_video);
        iconByMimeType.put("video/x-msvideo", R.drawable.ic_video);
        iconByMimeType.put("video/x-ms-wmv", R.drawable.ic_video);
        iconByMimeType.put("video/x-ms-asf", R.drawable.ic_video);
        iconByMimeType.put("video/mpeg", R.drawable.ic_video);
        iconByMimeType.put("video/x-sgi-movie", R.drawable.ic_video);
    }

    /**
     * Each value pairs a string resource id (first) with a drawable id (second). Static
     * initializers run in textual order, so this field is assigned before the block below fills
     * it, and that block must stay after this declaration.
     */
    public static final HashMap<String, Pair<Integer, Integer>> titleIconByMimeType = new HashMap<>();

    static {
        // Every entry in this table uses the same drawable, so only the title string varies by
        // type; PDF gets its own title.
        titleIconByMimeType.put("application/pdf", Pair.create(R.string.attachment_type_pdf, R.drawable.ic_smart_action_taskpredefined));

        // Word-processing types get the doc title, mirroring the document group in the icon table.
        titleIconByMimeType.put("application/msword", Pair.create(R.string.attachment_type_doc, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", Pair.create(R.string.attachment_type_doc, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.ms-word.document.macroEnabled.12", Pair.create(R.string.attachment_type_doc, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.ms-word.template.macroEnabled.12", Pair.create(R.string.attachment_type_doc, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.oasis.opendocument.text", Pair.create(R.string.attachment_type_doc, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.oasis.opendocument.text-master", Pair.create(R.string.attachment_type_doc, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.oasis.opendocument.text-template", Pair.create(R.string.attachment_type_doc, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.oasis.opendocument.text-web", Pair.create(R.string.attachment_type_doc, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", Pair.create(R.string.attachment_type_doc, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.openxmlformats-officedocument.wordprocessingml.template", Pair.create(R.string.attachment_type_doc, R.drawable.ic_smart_action_taskpredefined));
        // RTF shares the doc title here even though it has its own icon in the first table.
        titleIconByMimeType.put("application/rtf", Pair.create(R.string.attachment_type_doc, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("text/rtf", Pair.create(R.string.attachment_type_doc, R.drawable.ic_smart_action_taskpredefined));

        // Presentation types, Keynote included, get the ppt title.
        titleIconByMimeType.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", Pair.create(R.string.attachment_type_ppt, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.ms-powerpoint", Pair.create(R.string.attachment_type_ppt, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/mspowerpoint", Pair.create(R.string.attachment_type_ppt, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.ms-powerpoint.addin.macroEnabled.12", Pair.create(R.string.attachment_type_ppt, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.ms-powerpoint.presentation.macroEnabled.12", Pair.create(R.string.attachment_type_ppt, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.ms-powerpoint.slideshow.macroEnabled.12", Pair.create(R.string.attachment_type_ppt, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.ms-powerpoint.template.macroEnabled.12", Pair.create(R.string.attachment_type_ppt, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.oasis.opendocument.presentation", Pair.create(R.string.attachment_type_ppt, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.oasis.opendocument.presentation-template", Pair.create(R.string.attachment_type_ppt, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", Pair.create(R.string.attachment_type_ppt, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.openxmlformats-officedocument.presentationml.template", Pair.create(R.string.attachment_type_ppt, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/x-iwork-keynote-sffkey", Pair.create(R.string.attachment_type_ppt, R.drawable.ic_smart_action_taskpredefined));

        // Spreadsheet types, Numbers included, get the excel title.
        titleIconByMimeType.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", Pair.create(R.string.attachment_type_excel, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.openxmlformats-officedocument.spreadsheetml.template", Pair.create(R.string.attachment_type_excel, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.ms-excel", Pair.create(R.string.attachment_type_excel, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/msexcel", Pair.create(R.string.attachment_type_excel, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.ms-excel.addin.macroEnabled.12", Pair.create(R.string.attachment_type_excel, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.ms-excel.sheet.binary.macroEnabled.12", Pair.create(R.string.attachment_type_excel, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.ms-excel.sheet.macroEnabled.12", Pair.create(R.string.attachment_type_excel, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.ms-excel.template.macroEnabled.12", Pair.create(R.string.attachment_type_excel, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.oasis.opendocument.spreadsheet", Pair.create(R.string.attachment_type_excel, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/vnd.oasis.opendocument.spreadsheet-template", Pair.create(R.string.attachment_type_excel, R.drawable.ic_smart_action_taskpredefined));
        titleIconByMimeType.put("application/x-iwork-numbers-sffnumbers", Pair.create(R.string.attachment_type_excel, R.drawable.ic_smart_action_taskpredefined));
        // CSV gets the excel title, matching its sheet icon above.
        titleIconByMimeType.put("text/csv", Pair.create(R.string.attachment_type_excel, R.drawable.ic_smart_action_taskpredefined));

        // No audio or video type appears in this table, so a title lookup for them returns null
        // even though the icon table covers them.
        titleIconByMimeType.put("text/plain", Pair.create(R.string.attachment_type_text, R.drawable.ic_smart_action_taskpredefined));

    }


}
