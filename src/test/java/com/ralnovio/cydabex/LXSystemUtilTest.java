/*
 * Tests the LXSystemUtil singleton that an activity start creates. It covers the package facts the
 * singleton reads and the activity delegates it loads from the semicolon-separated names in the
 * com.cydabex.ActivityDelegate metadata. It also covers how delegates, plugins and services follow
 * the activity lifecycle, the Google Play update check and the installer check. The recording
 * classes below write into the static calls list, and setUp clears that list along with the
 * statics.
 */
package com.ralnovio.cydabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.cydabex.LXBaseActivityDelegate;
import com.cydabex.LXBasePlugin;
import com.cydabex.LXBaseService;
import com.cydabex.LXMainActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.InstallStatus;
import com.ralnovio.DemoUnityCustomMainActivity;
import com.ralnovio.Device;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LXSystemUtilTest {
    /**
     * The list is static because LXSystemUtil, not the test, creates the recording objects from
     * their classes, so they can reach the test only through a shared list.
     */
    static final List<String> calls = new ArrayList<>();

    public static class RecordingDelegate extends LXBaseActivityDelegate {
        @Override public boolean Initialize() { calls.add("delegate init"); return true; }
        @Override public void pause() { calls.add("delegate pause"); }
        @Override public void resume() { calls.add("delegate resume"); }
        @Override public void destroy() { calls.add("delegate destroy"); }
        @Override public void activityResult(int requestCode, int resultCode, Intent data) { calls.add("delegate result " + requestCode); }
    }

    /**
     * The class adds nothing, so its load log shows that a class extending LXBaseActivityDelegate
     * only through another class is still accepted.
     */
    public static class IndirectDelegate extends RecordingDelegate {
    }

    /**
     * LXBasePlugin declares none of these four methods, so they are not overrides, yet the
     * expected call list shows each one following the lifecycle. Initialize is not overridden, so
     * no plugin init is ever recorded.
     */
    public static class RecordingPlugin extends LXBasePlugin {
        public RecordingPlugin(String name, Context context) { super(name, context); }
        public void pause() { calls.add("plugin pause"); }
        public void resume() { calls.add("plugin resume"); }
        public void destroy() { calls.add("plugin destroy"); }
        public void activityResult(int requestCode, int resultCode, Intent data) { calls.add("plugin result " + requestCode); }
    }

    /**
     * Only Initialize is recorded, and the call list shows that a service gets no lifecycle calls.
     */
    public static class CountingService extends LXBaseService {
        public CountingService(Context context) { super(context); }
        @Override public boolean Initialize() { calls.add("service init"); return true; }
    }

    @Before
    public void setUp() throws Exception {
        Device.clearStatics();
        calls.clear();
    }

    /**
     * Builds an ApplicationInfo with only the metadata entry that LoadActivityDelegateAll reads,
     * so a test can pass its own delegate list.
     */
    private static ApplicationInfo delegates(String names) {
        ApplicationInfo info = new ApplicationInfo();
        info.metaData = new Bundle();
        info.metaData.putString("com.cydabex.ActivityDelegate", names);
        return info;
    }

    @Test
    public void startsOnceWithPackageFactsAndLoadsTheDelegate() {
        ActivityController<LXMainActivity> controller = Device.start(LXMainActivity.class);
        LXSystemUtil util = LXSystemUtil.getSingleton();
        assertSame(controller.get(), util.getContext());
        // A second getSingletonAndCreate returns the same object instead of making one for the
        // activity.
        assertSame(util, LXSystemUtil.getSingletonAndCreate(controller.get()));
        assertEquals("com.ralnovio.cydabex", util.getPackageName());
        assertEquals("1.01", util.getPackageVersion());
        assertEquals(1005, util.getPackageVersionCode());
        assertEquals(Device.ANDROID_ID, util.getAndroidID());
        assertEquals("1ceb8323913b5cfac860051298d0e897", util.getAndroidHashID());
        // The number logged with the context is 0 for LXMainActivity and 1 for the Unity activity
        // in the next test.
        assertTrue(Device.logged("CYDABEX", "Context : (0) [com.cydabex.LXMainActivity]"));
        assertTrue(Device.logged("CYDABEX", "(Load) ActivityDelegate : com.ralnovio.cydabex.LXPurchaseDelegate ok"));
    }

    @Test
    public void unityActivityRunsAsUnityAndIsTheFallbackBeforeAnyOther() throws Exception {
        assertNull(LXSystemUtil.getSingleton());
        DemoUnityCustomMainActivity activity = Device.start(DemoUnityCustomMainActivity.class).get();
        assertTrue(Device.logged("CYDABEX", "Context : (1) [com.ralnovio.DemoUnityCustomMainActivity]"));

        Device.clearStatics();
        // With the singleton cleared, getSingleton builds a new one on UnityPlayer.currentActivity
        // instead of returning null.
        UnityPlayer.currentActivity = activity;
        assertSame(activity, LXSystemUtil.getSingleton().getContext());
    }

    @Test
    public void delegatesAreInitializedLaterAndWithPluginsAndServicesFollowTheLifecycle() {
        ActivityController<LXMainActivity> controller = Device.create(LXMainActivity.class);
        LXSystemUtil util = LXSystemUtil.getSingleton();
        // The four names are a delegate, a class that does not exist, a delegate through a
        // subclass and a class that is not a delegate. The load still returns true and keeps the
        // two good ones.
        assertTrue(util.LoadActivityDelegateAll(delegates(RecordingDelegate.class.getName() + ";com.example.Missing;"
                + IndirectDelegate.class.getName() + ";" + String.class.getName())));
        assertTrue(Device.logged("CYDABEX", "com.example.Missing not found"));
        assertTrue(Device.logged("CYDABEX", IndirectDelegate.class.getName() + " ok"));
        assertTrue(Device.logged("CYDABEX", "java.lang.String not delegate"));
        // Delegate Initialize runs 100 ms after creation: nothing has run at 99 ms, and both have
        // run at 100 ms.
        Device.idle(99);
        assertEquals(List.of(), calls);
        Device.idle(1);
        assertTrue(util.makePluginObject(RecordingPlugin.class) != null);
        assertTrue(util.makeServiceObject(CountingService.class) != null);

        // Each resume, pause, result and destroy gives the two delegate calls in load order and
        // then the plugin call.
        controller.start().resume().pause();
        controller.get().onActivityResult(7, Activity.RESULT_OK, null);
        controller.stop().destroy();
        assertEquals(List.of("delegate init", "delegate init", "service init", "delegate resume", "delegate resume", "plugin resume",
                "delegate pause", "delegate pause", "plugin pause", "delegate result 7", "delegate result 7", "plugin result 7",
                "delegate destroy", "delegate destroy", "plugin destroy"), calls);
    }

    @Test
    public void updateCheckWithNoNewerVersionOpensNothing() {
        ShadowActivity activity = shadowOf(Device.start(LXMainActivity.class).get());
        // With the store version of 0 that clearStatics sets, the check finds no update and starts
        // no activity for result.
        assertTrue(Device.logged("CYDABEX", "(available)1005 [Not Available]"));
        assertNull(activity.getNextStartedActivityForResult());
    }

    @Test
    public void updateCheckOpensTheStoreAndAgainOnResumeWhenDownloaded() {
        // The store version is above the package's 1005, and its status is already downloaded.
        AppUpdateManager.setStoreVersion(1006, InstallStatus.DOWNLOADED);
        ActivityController<LXMainActivity> controller = Device.start(LXMainActivity.class);
        ShadowActivity activity = shadowOf(controller.get());
        assertTrue(Device.logged("CYDABEX", "(available)1006 [Available]"));
        assertEquals(LXSystemUtil.REQUEST_CODE_GOOGLEPLAY_UPDATE, activity.getNextStartedActivityForResult().requestCode);
        // the resume of the start has opened it once more
        ShadowActivity.IntentForResult again = activity.getNextStartedActivityForResult();
        // The repeat targets the Play Store package, and nothing else was started after it.
        assertEquals("com.android.vending", again.intent.getPackage());
        assertNull(activity.getNextStartedActivityForResult());

        controller.get().onActivityResult(LXSystemUtil.REQUEST_CODE_GOOGLEPLAY_UPDATE, Activity.RESULT_CANCELED, null);
        assertTrue(Device.logged("CYDABEX", "(checkGooglePlayUpdate) result : canceled"));
    }

    @Test
    public void installerIsGooglePlayOnlyWhenThePlayStoreInstalledIt() throws Exception {
        Device.start(LXMainActivity.class);
        assertFalse(LXSystemUtil.getSingleton().installerFromGooglePlay());

        // Statics are cleared so that the second start builds a new singleton after the installer
        // package is set.
        Device.clearStatics();
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.ralnovio.cydabex", "com.android.vending");
        Device.start(LXMainActivity.class);
        assertTrue(LXSystemUtil.getSingleton().installerFromGooglePlay());
    }
}
