package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * StringUtil's text rules used across the app: batching arrays, blank and trimmed comparisons,
 * accent removal for search, digit checks and splitting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilTest {

    @Test
    public void partitionCutsInOrderedBatchesWithAShorterLastOne() {
        ArrayList<Object[]> batches = StringUtil.partition(2, new Object[] {"a", "b", "c", "d", "e"});
        assertEquals(3, batches.size());
        assertArrayEquals(new Object[] {"a", "b"}, batches.get(0));
        assertArrayEquals(new Object[] {"c", "d"}, batches.get(1));
        assertArrayEquals(new Object[] {"e"}, batches.get(2));

        // a batch size above the length gives one batch of all
        ArrayList<Object[]> single = StringUtil.partition(10, new Object[] {"a", "b"});
        assertEquals(1, single.size());
        assertArrayEquals(new Object[] {"a", "b"}, single.get(0));

        assertNull(StringUtil.partition(0, new Object[] {"a"}));
        assertTrue(StringUtil.partition(3, new Object[0]).isEmpty());
    }

    @Test
    public void blankAndTrimmedComparisonsTreatNullAndWhitespace() {
        assertTrue(StringUtil.isBlank(null));
        assertTrue(StringUtil.isBlank(" \t "));
        assertFalse(StringUtil.isBlank(" x "));
        assertTrue(StringUtil.anyBlank("a", "  ", "b"));
        assertFalse(StringUtil.anyBlank("a", "b"));

        assertTrue(StringUtil.equalsTrimmed("  abc ", "abc"));
        assertTrue(StringUtil.equalsTrimmed(null, null));
        assertFalse(StringUtil.equalsTrimmed(null, ""));
        assertFalse(StringUtil.equalsTrimmed("abc", "ABC"));
    }

    @Test
    public void removeAccentsStripsCombiningMarksOnly() {
        assertEquals("Eleve a Noel, ca va", StringUtil.removeAccents("Élève à Noël, ça va"));
        assertNull(StringUtil.removeAccents(null));
    }

    @Test
    public void isNumericAcceptsOnlyDigitsAndSplitToListKeepsEmptyMiddleParts() {
        assertTrue(StringUtil.isNumeric("0123"));
        assertFalse(StringUtil.isNumeric("12a"));
        assertFalse(StringUtil.isNumeric("-1"));
        assertFalse(StringUtil.isNumeric(null));

        ArrayList<String> parts = StringUtil.splitToList("a;;b", ";");
        assertEquals(3, parts.size());
        assertEquals("", parts.get(1));
        assertNull(StringUtil.splitToList("  ", ";"));
    }
}
