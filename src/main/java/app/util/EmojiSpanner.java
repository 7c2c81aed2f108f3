/*
 * Turns emoji code strings in text into inline images. loadPatterns reads one string array
 * resource per entry of emojiArrayIds, compiles a regex for each string with addPattern, and maps
 * it to the drawable at the same index of emojiDrawableIds. It fills the shared emojiPatterns map
 * once. applyEmojiSpans then runs every pattern over a SpannableString and places an ImageSpan on
 * each standalone match. replaceWithEmojis runs both steps in order; applyEmojiSpans alone finds
 * nothing until the map has been filled.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EmojiSpanner {
    /**
     * String array resource ids, paired by index with emojiDrawableIds; both lists hold 23 entries
     * and must keep the same length and order.
     */
    public static final int[] emojiArrayIds = {
            2130903042,
            2130903053,
            2130903058,
            2130903059,
            2130903060,
            2130903061,
            2130903062,
            2130903063,
            2130903064,
            2130903043,
            2130903044,
            2130903045,
            2130903046,
            2130903047,
            2130903048,
            2130903049,
            2130903050,
            2130903051,
            2130903052,
            2130903054,
            2130903055,
            2130903056,
            2130903057
    };

    public static final int[] emojiDrawableIds = {
            2131232005,
            2131232016,
            2131232021,
            2131232022,
            2131232023,
            2131232024,
            2131232025,
            2131232026,
            2131232027,
            2131232006,
            2131232007,
            2131232008,
            2131232009,
            2131232010,
            2131232011,
            2131232012,
            2131232013,
            2131232014,
            2131232015,
            2131232017,
            2131232018,
            2131232019,
            2131232020
    };

    /**
     * Raw map from compiled Pattern to drawable resource id. Pattern does not override equals, so
     * a code string listed twice yields two separate keys.
     */
    public static final ConcurrentHashMap emojiPatterns = new ConcurrentHashMap();

    /**
     * Null input is treated as empty text. The method is synchronized on the class together with
     * loadPatterns, so two callers cannot fill the map at once.
     */
    public static synchronized SpannableString replaceWithEmojis(Context context, String input) {

        if (input == null) {
            input = "";
        }

        // load Patterns used for emoji replace
        loadPatterns(context);

        SpannableString str = new SpannableString(input);
        // Replace each icon with the image resources
        applyEmojiSpans(context, str);
        return str;
    }

    public static synchronized void loadPatterns(Context context) {
        //Prepare pattern for each image
        if (emojiPatterns.size() == 0) {
            for (int i = 0; i < emojiArrayIds.length; i++) {
                int dataArray = emojiArrayIds[i];
                TypedArray array = context.getResources().obtainTypedArray(dataArray);
                ArrayList<String> strings = null;

                if (array != null) {
                    int len = array.length();
                    // The last item of each array is skipped.
                    if (len != 0) {
                        strings = new ArrayList<>();
                        // Takes entries up to len - 1, leaving out the last one; an empty array
                        // gives no list and adds no pattern.
                        for (int j = 0; j < (len - 1); j++) {
                            strings.add(array.getString(j));
                        }
                        array.recycle();
                    }
                }

                if (strings != null && !strings.isEmpty()) {
                    for (String s : strings) {
                        String hexEmoji = "" + s;
                        addPattern(emojiDrawableIds[i], hexEmoji, emojiPatterns);
                    }
                }
            }
        }
    }

    /**
     * Wraps the quoted code in four alternatives so it matches only when it stands alone between
     * string edges or whitespace. The whitespace sits in lookarounds, so the match, and later the
     * span, covers only the code itself. In "hi :x" a code ":x" at the end matches case b, while
     * in "hi:x" it does not match. Pattern.quote makes regex metacharacters in the code literal.
     */
    public static void addPattern(int smile, String pattern, ConcurrentHashMap map) {

        // cases
        // a) the whole message is the smiley e.g. "0xF0 0x9F 0x98 0x9C"
        // b) the smiley is at end of message e.g "xxx xxx xxx 0xF0 0x9F 0x98 0x9C"
        // c) the smiley is at begin of message e.g "0xF0 0x9F 0x98 0x9C xxx xxx xxx"
        // d) the smiley is in the middle of the message e.g "xxx xxx 0xF0 0x9F 0x98 0x9C xxx xxx xxx"

        map.put(
                Pattern.compile(
                        "(^" + Pattern.quote(pattern) + "$)"
                                + "|((?<=\\s)" + Pattern.quote(pattern) + "$)"     // b
                                + "|(^" + Pattern.quote(pattern) + "(?=\\s))"   // c
                                + "|((?<=\\s)" + Pattern.quote(pattern) + "(?=\\s))" // d
                )
                , smile);
    }

    public static void applyEmojiSpans(Context context, SpannableString str) {
        // Map iteration order is unspecified, so when patterns overlap the result depends on which
        // one is visited first.
        for (Object o : emojiPatterns.entrySet()) {
            Map.Entry pairs = (Map.Entry) o;
            Pattern pattern = (Pattern) pairs.getKey();
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                // Existing ImageSpans touching the match are checked first. Those lying wholly
                // inside it are removed, but if one reaches past either end the new span is not
                // set and the wider image is kept.
                ImageSpan[] spans = str.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
                boolean spanNotSet = false;
                for (ImageSpan span : spans) {
                    if (str.getSpanStart(span) < matcher.start() || str.getSpanEnd(span) > matcher.end()) {
                        spanNotSet = true;
                        break;
                    } else {
                        str.removeSpan(span);
                    }
                }
                if (!spanNotSet) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from joining the
                    // image.
                    str.setSpan(new ImageSpan(context, (int) pairs.getValue()), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
        }
    }
}
