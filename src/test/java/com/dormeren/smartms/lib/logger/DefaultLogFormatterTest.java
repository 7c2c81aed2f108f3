package com.dormeren.smartms.lib.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The log file line format: "level|class|method|" leader from the text before the first colon,
 * repeated on every line of the message, with the date leader when asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultLogFormatterTest {

    private static final String NL = System.lineSeparator();

    @Test
    public void leaderIsRepeatedOnEachLineAndOnlyTheFirstColonSplits() {
        DefaultLogFormatter formatter = new DefaultLogFormatter("yyyy", false, false);

        String text = formatter.format(Pair.create("SipManager", "send"), LogLevel.INFO, "SIP",
                "INF:sent a:b" + NL + "second", null, null, null).toString();

        assertEquals("INF|SipManager|send|sent a:b" + NL + "INF|SipManager|send|second", text);
    }

    @Test
    public void missingClassOrMethodIsLeftOutAndAMessageWithoutColonKeepsItsText() {
        DefaultLogFormatter formatter = new DefaultLogFormatter("yyyy", false, false);

        assertEquals("DBG|Cls|x", formatter.format(Pair.create("Cls", (String) null), LogLevel.DEBUG, "T",
                "DBG:x", null, null, null).toString());
        assertEquals("|Cls|m|no colon here", formatter.format(Pair.create("Cls", "m"), LogLevel.DEBUG, "T",
                "no colon here", null, null, null).toString());
    }

    @Test
    public void dateLeaderComesFirstInTheGivenPattern() {
        DefaultLogFormatter formatter = new DefaultLogFormatter("'D'yyyy", true, false);

        String text = formatter.format(null, LogLevel.ERROR, "T", "ERR:boom", null, null, null).toString();

        assertTrue(text, text.matches("D\\d{4}\\|ERR\\|boom"));
    }
}
