/*
 * Checks that Logger writes nothing while MiGlobalGameSdk.sDebug is false and, once it is true,
 * the exact text it writes under the ggsdk tag and under a tag the caller gives, read back through
 * Robolectric's ShadowLog.
 */
package app.log;

import static org.junit.Assert.assertEquals;

import com.xiaomi.ggsdk.MiGlobalGameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private static void logAll() {
        Logger.logDebug("debug");
        Logger.logError(null);
        Logger.logErrorWithTag("billing", "failed", null, 3);
    }

    @Test
    public void writesUnderItsTagsOnlyInDebug() {
        MiGlobalGameSdk.sDebug = false;
        logAll();
        assertEquals(0, ShadowLog.getLogsForTag("ggsdk").size() + ShadowLog.getLogsForTag("billing").size());

        MiGlobalGameSdk.sDebug = true;
        logAll();
        assertEquals("debug[]", ShadowLog.getLogsForTag("ggsdk").get(0).msg);
        assertEquals("null[]", ShadowLog.getLogsForTag("ggsdk").get(1).msg);
        assertEquals("failedThrowable:null,Args:[3]", ShadowLog.getLogsForTag("billing").get(0).msg);
        // The flag is static and outlives this test in the same run, so it is set back to false.
        MiGlobalGameSdk.sDebug = false;
    }
}
