package com.dormeren.smartms.lib.logger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The logger set-up read from the app configuration: level names mapped exactly (anything else
 * turns the logs off), the log directory name freed of whitespace, and a built configuration
 * that later edits to the caller's values or the builder do not reach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggerConfigurationTest {

    @Test
    public void levelNamesMapExactlyAndAnythingElseIsNone() {
        LoggerConfiguration configuration = new LoggerConfiguration.Builder()
                .applicationLogLevel("WARNING")
                .sipStackLogLevel("debug")
                .voipLogLevel((String) null)
                .build();

        assertEquals(LogLevel.WARNING, configuration.applicationLogLevel);
        assertEquals(LogLevel.NONE, configuration.sipStackLogLevel);
        assertEquals(LogLevel.NONE, configuration.voipLogLevel);
    }

    @Test
    public void directoryNameLosesWhitespaceAndEmptyNamesKeepThePreviousOne() {
        LoggerConfiguration.Builder builder = new LoggerConfiguration.Builder().appDirectoryName(" My  App\tLogs ");
        assertEquals("MyAppLogs", builder.build().appDirectoryName);

        builder.appDirectoryName("").appDirectoryName(null);
        assertEquals("MyAppLogs", builder.build().appDirectoryName);
    }

    @Test
    public void builtConfigurationIsNotChangedByLaterEdits() {
        String[] ignored = {"a.Foo", "b.Bar"};
        LoggerConfiguration.Builder builder = new LoggerConfiguration.Builder()
                .ignoredLoggerClasses(ignored)
                .applicationLogLevel(LogLevel.INFO);
        LoggerConfiguration first = builder.build();

        ignored[0] = "changed";
        builder.applicationLogLevel(LogLevel.ERROR);

        assertArrayEquals(new String[] {"a.Foo", "b.Bar"}, first.ignoredLoggerClasses);
        assertEquals(LogLevel.INFO, first.applicationLogLevel);

        // a builder made from a configuration starts from its values
        LoggerConfiguration copy = new LoggerConfiguration.Builder(first).build();
        assertEquals(LogLevel.INFO, copy.applicationLogLevel);
        assertArrayEquals(new String[] {"a.Foo", "b.Bar"}, copy.ignoredLoggerClasses);
    }
}
