package com.ralnovio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.cydabex.LXIABManager;
import com.cydabex.LXMainActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.InstallStatus;
import com.ralnovio.cydabex.LXSystemUtil;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ggsdk.MiGlobalGameSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/** What a device does for the project's activities under Robolectric, shared by the tests and Launch. */
public final class Device {
    public static final String ANDROID_ID = "3f2a9c1e7b5d4086";

    /** Gives the device its ANDROID_ID and creates the activity. */
    public static <T extends Activity> ActivityController<T> create(Class<T> activityClass) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        return Robolectric.buildActivity(activityClass).create();
    }

    /** Creates and resumes the activity, and waits the 100 ms of the delayed initialization. */
    public static <T extends Activity> ActivityController<T> start(Class<T> activityClass) {
        ActivityController<T> controller = create(activityClass).start().resume();
        idle(100);
        return controller;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Static state lives on from test to test in one run. */
    public static void clearStatics() throws Exception {
        for (Class<?> cls : new Class<?>[] {LXSystemUtil.class, LXIABManager.class}) {
            setStatic(cls, "_singleton");
        }
        setStatic(LXMainActivity.class, "_mainActivity");
        UnityPlayer.currentActivity = null;
        AppUpdateManager.setStoreVersion(0, InstallStatus.UNKNOWN);
        MiGlobalGameSdk.sDebug = false;
    }

    private static void setStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
