package com.ralnovio;

import com.cydabex.LXMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts one activity as a device would and prints logcat (not run as a test):
 *   mvn -q test -Dtest=Launch#unity    (DemoUnityCustomMainActivity)
 *   mvn -q test -Dtest=Launch#main     (LXMainActivity)
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void unity() {
        launch(DemoUnityCustomMainActivity.class);
    }

    @Test
    public void main() {
        launch(LXMainActivity.class);
    }

    private static void launch(Class<? extends android.app.Activity> activityClass) {
        ShadowLog.stream = System.out;
        ActivityController<?> controller = Device.start(activityClass);
        controller.pause().stop().destroy();
    }
}
