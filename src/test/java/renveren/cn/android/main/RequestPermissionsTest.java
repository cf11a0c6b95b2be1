/*
 * Drives the app's launcher activity under Robolectric and checks when it hands over to
 * UnityPlayerActivity, with permissions granted or withheld through the shadow application. launch
 * resolves the launcher intent from the package manager, then builds and sets up that activity.
 * followNext then builds whatever activity the launcher queued. Timed behaviour is tested by
 * idling the main looper for set durations, so the two-second retry and overlay delays run without
 * real waiting. The static ChannelID is state shared across tests: one test changes it and
 * resetChannel puts it back after each.
 */
package renveren.cn.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.shijun.android.kzhan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * The launcher: the app started from its launcher intent reaches the game's activity once
 * both permissions are granted. Also the app's start command (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsTest {

    /**
     * With both of these granted before launch, the launcher has nothing to ask for.
     */
    private static final String[] BOTH = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void resetChannel() {
        // ChannelID is static, so it is set back after every test; otherwise the channel-2900
        // value would carry into later tests in the same run.
        RequestPermissions.ChannelID = "7100";
    }

    /**
     * Resolves the launcher entry from the package manager rather than naming RequestPermissions,
     * so the manifest's launcher entry is tested too. setup() runs create, start and resume, so
     * anything the launcher does in those callbacks has already happened on return.
     */
    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A package with no launcher intent gives null and a NullPointerException here; a
        // component that is not an Activity fails asSubclass with a ClassCastException.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launcher).setup();
        System.out.println("reached: " + controller.get().getClass().getName());
        return controller.get();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue. Building the activity
     * here means a failure in the reached activity's startup fails the test. If nothing was
     * started, next is null and this throws NullPointerException.
     */
    private static void followNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity reached = Robolectric.buildActivity(type, next).setup().get();
        System.out.println("reached: " + reached.getClass().getName());
    }

    @Test
    public void launcherIntentReachesGame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        Activity launcher = launch();
        assertTrue(launcher instanceof RequestPermissions);
        assertTrue(launcher.isFinishing());
        // peek leaves the intent queued, so followNext can still take it on the next line.
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(launcher).peekNextStartedActivity().getComponent().getClassName());
        followNext(launcher);
    }

    @Test
    public void asksEveryTwoSecondsUntilBothGranted() throws Exception {
        // Only one of the two permissions is granted, so the launcher must issue a request and
        // stay open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity launcher = launch();
        ShadowActivity shadow = shadowOf(launcher);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        // Both permissions are asked for, including the one already held.
        assertEquals(2, request.requestedPermissions.length);
        assertFalse(launcher.isFinishing());
        // still missing 2 s later: checked and asked again, not gone on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(launcher.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Empties the queue so the assertion below only sees an activity started after the second
        // grant.
        shadow.clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(UnityPlayerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    /** Once the user answers, even with a denial, the game starts; a cancelled request (no results) waits on. */
    @Test
    public void deniedStillReachesGame() throws Exception {
        // No permissions are granted here, so the launcher is left waiting on its request.
        Activity launcher = launch();
        // Empty arrays stand for a cancelled request, which must not start the game.
        launcher.onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertFalse(launcher.isFinishing());
        launcher.onRequestPermissionsResult(1001, BOTH, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void channel2900ShowsOverlayForTwoSecondsFirst() throws Exception {
        // Set before launch so the launcher reads 2900 during setup.
        RequestPermissions.ChannelID = "2900";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        Activity launcher = launch();
        // The window manager's shadow lists views added directly to the window, which is where the
        // overlay is looked for.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(launcher.getWindowManager());
        int shown = windows.getViews().size();
        boolean overlay = false;
        // Finds any window view whose background was inflated from portrait_bili; once the |= sets
        // overlay to true, later views cannot clear it.
        for (View view : windows.getViews()) {
            overlay |= view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.portrait_bili;
        }
        assertTrue(overlay);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds one view has left the window, and only then is the game activity
        // started.
        assertEquals(shown - 1, windows.getViews().size());
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
