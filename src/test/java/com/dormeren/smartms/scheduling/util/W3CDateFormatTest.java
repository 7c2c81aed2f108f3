package com.dormeren.smartms.scheduling.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class W3CDateFormatTest {

    private static final long MAY_1_2020_10_30_15_GMT = 1588329015000L;

    private static W3CDateFormat gmtFormat() {
        W3CDateFormat format = new W3CDateFormat(W3CDateFormat.Pattern.AUTO);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    @Test
    public void autoFormatPicksTheShortestPatternAndWritesZForGmt() {
        W3CDateFormat format = gmtFormat();
        assertEquals("2020-05-01T10:30:15Z", format.format(new Date(MAY_1_2020_10_30_15_GMT)));
        assertEquals("2020-05-01T10:30Z", format.format(new Date(MAY_1_2020_10_30_15_GMT - 15000)));
        assertEquals("2020-05-01", format.format(new Date(1588291200000L)));
    }

    @Test
    public void parseReadsAColonOffsetAndTheZDesignator() throws Exception {
        W3CDateFormat format = gmtFormat();
        assertEquals(new Date(MAY_1_2020_10_30_15_GMT), format.parse("2020-05-01T11:30:15+01:00"));
        assertEquals(new Date(MAY_1_2020_10_30_15_GMT), format.parse("2020-05-01T10:30:15Z"));
    }
}
