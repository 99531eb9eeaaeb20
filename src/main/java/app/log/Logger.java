/*
 * Writes messages to the Android log only while the global sDebug flag is set, under a fixed tag
 * or one the caller gives, and turns null or empty messages into readable placeholders.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.ggsdk.MiGlobalGameSdk;

import java.util.Arrays;

public class Logger {

    private static final String TAG = "ggsdk";

    public static void logDebug(final Object msg) {
        Object[] args = new Object[0];
        if (MiGlobalGameSdk.sDebug) {
            Log.d(TAG, toSafeString(msg) + Arrays.toString(args));
        }
    }

    public static void logError(final Object msg) {
        Object[] args = new Object[0];
        if (MiGlobalGameSdk.sDebug) {
            Log.e(TAG, toSafeString(msg) + Arrays.toString(args));
        }
    }

    public static void logErrorWithTag(final String tag, final Object msg, final Throwable t, final Object... args) {
        if (!MiGlobalGameSdk.sDebug) return;
        // The throwable is joined in through its toString, so only its class and message are
        // logged, not its stack trace.
        Log.e(tag, toSafeString(msg) + "Throwable:" + t + ",Args:" + Arrays.toString(args));
    }

    public static String toSafeString(Object e) {
        if (e == null) return "null";
        // A message whose toString is empty, such as "", logs as "empty" instead of nothing.
        if (TextUtils.isEmpty(e.toString())) return "empty";
        return e.toString();
    }
}
