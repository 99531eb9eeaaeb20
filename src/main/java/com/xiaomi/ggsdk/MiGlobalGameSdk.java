package com.xiaomi.ggsdk;

public class MiGlobalGameSdk {
    // Logger writes to logcat only while this is true.
    public static boolean sDebug = false;
}
