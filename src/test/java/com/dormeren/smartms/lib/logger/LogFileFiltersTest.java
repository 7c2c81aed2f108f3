package com.dormeren.smartms.lib.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Log directory file selection by name prefix: the rotating logger finds its live TEMP_ file
 * (mode 0), clears old pre_/snapshot_ copies (mode 1), and hands out the snapshot directory
 * without TEMP_ and snapshot_ files.
 */
public class LogFileFiltersTest {

    private static final String TEMP = "TEMP_debug_secure_20240101_120000_000.log";
    private static final String PRE = "pre_debug_secure_20240101_120000_000.log";
    private static final String SNAPSHOT = "snapshot_debug_secure_20240101_120000_000.log";
    private static final String ARCHIVED = "debug_secure_20240101_120000_000.log";

    @Test
    public void prefixFilterSelectsTempThenPreAndSnapshotThenTheRest() {
        PrefixFilenameFilter temp = new PrefixFilenameFilter(0);
        assertTrue(temp.accept(null, TEMP));
        assertFalse(temp.accept(null, PRE));
        assertFalse(temp.accept(null, ARCHIVED));

        PrefixFilenameFilter copies = new PrefixFilenameFilter(1);
        assertTrue(copies.accept(null, PRE));
        assertTrue(copies.accept(null, SNAPSHOT));
        assertFalse(copies.accept(null, TEMP));
        assertFalse(copies.accept(null, ARCHIVED));

        PrefixFilenameFilter rest = new PrefixFilenameFilter(2);
        assertTrue(rest.accept(null, ARCHIVED));
        assertFalse(rest.accept(null, TEMP));
        assertFalse(rest.accept(null, PRE));
        assertFalse(rest.accept(null, SNAPSHOT));
    }

    @Test
    public void snapshotFilterHidesTempAndSnapshotButKeepsPreCopies() {
        SnapshotTempFileFilter handedOut = new SnapshotTempFileFilter(1);
        assertTrue(handedOut.accept(new File(ARCHIVED)));
        assertTrue(handedOut.accept(new File(PRE)));
        assertFalse(handedOut.accept(new File(TEMP)));
        assertFalse(handedOut.accept(new File(SNAPSHOT)));

        assertTrue(new SnapshotTempFileFilter(0).accept(new File(TEMP)));
    }
}
