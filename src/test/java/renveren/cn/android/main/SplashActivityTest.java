/*
 * Runs SplashActivity under Robolectric against the ad SDK's stubs, whose AdService answers 500 ms
 * after a request on the main looper; a splash ad then stays up for 3 s. Idling the main looper
 * moves that clock on. After 1 s the ad view is in the container; after 3 s more it is removed,
 * and the activity finishes with result 666 and the extra "result" set to "splashFinish". The
 * static no-ad switch is set by one test and reset after each.
 */
package renveren.cn.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADShow;
import com.qq.e.comm.AdService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The game's splash screen, started for its result: the splash ad shows, then 666/"splashFinish".
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void reset() {
        // The no-ad switch is static, so if it were left on, every later request in the same run
        // would be answered with "no ad".
        AdService.setNoAd(false);
    }

    private static Activity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static void assertSplashFinished(Activity splash) {
        assertTrue(splash.isFinishing());
        assertEquals(666, shadowOf(splash).getResultCode());
        assertEquals("splashFinish", shadowOf(splash).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void splashAdShowsThenFinishesWith666() {
        Activity splash = start();
        // The first child of the content frame is the layout SplashActivity set. Its background
        // must be fully transparent (alpha 00).
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.parseColor("#00ffffff"), ((ColorDrawable) root.getBackground()).getColor());
        // Null splash and logo drawables show nothing: only the ad container is there.
        assertEquals(1, root.getChildCount());
        ViewGroup adContainer = (ViewGroup) root.getChildAt(0);

        // One second covers the 500 ms answer delay, so the ad view has been added, but the 3 s
        // display has not run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, adContainer.getChildCount());
        assertFalse(splash.isFinishing());

        // At 1 + 3 = 4 s the dismissal, due at 500 + 3000 = 3500 ms, has run: the ad view is gone
        // and the activity has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, adContainer.getChildCount());
        assertSplashFinished(splash);
    }

    @Test
    public void noAdOrNoSplashIdFinishesAtOnce() throws Exception {
        // Every request is now answered with error 501, and the one-second idle lets that answer
        // arrive.
        AdService.setNoAd(true);
        Activity splash = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSplashFinished(splash);

        // The first slot is edited in place on the object getSettings returns.
        JSONObject entry = ADShow.getInstance().getSettings(splash).getJSONArray("slots").getJSONObject(0);
        String posId = entry.getString("posId");
        // With an empty position id, the stub AdService answers with its empty-id error (400).
        entry.put("posId", "");
        try {
            assertSplashFinished(start());
        } finally {
            // The finally block restores the id even when the assertion fails, so later tests see
            // the settings unchanged.
            entry.put("posId", posId);
        }
    }
}
