/*
 * Checks RewardVideoAd's listener callbacks, expiry, auto-show, error paths and the event reports
 * it sends to a configurable address. Each test builds the ad on a running activity and advances
 * the main looper's fake clock. Listener calls go into one ordered list, and error calls carry
 * their code and message. Settings come from the ADShow singleton, so values put into them persist
 * between tests unless reset.
 */
package com.calvoria.ij.reward;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.AdService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {

    /**
     * Calls are kept as strings in arrival order, so whole sequences can be compared with asList.
     */
    private final List<String> calls = new ArrayList<>();
    private final ADRewardListener listener = new ADRewardListener() {
        public void onSuccess() {
            calls.add("success");
        }

        public void onError(ADError error) {
            calls.add("error " + error.getCode() + " " + error.getMessage());
        }

        public void onReward() {
            calls.add("reward");
        }

        public void onClose() {
            calls.add("close");
        }
    };
    private Activity activity;
    private JSONObject settings;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The settings object is shared: a put here changes what every later ad reads.
        settings = ADShow.getInstance().getSettings(activity);
    }

    @After
    public void reset() throws Exception {
        AdService.setNoAd(false);
        // The no-ad switch is static in AdService and the report switch lives in the shared
        // settings, so both are restored here.
        settings.put("isRt", false);
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void loadsShowsOnceAndRewards() throws Exception {
        RewardVideoAd ad = new RewardVideoAd(activity, false, "reward", listener);
        // No expiry exists before a load has succeeded.
        assertNull(ad.getExpireTimestamp());
        ad.loadAd();
        idle(Duration.ofSeconds(1));
        assertEquals(asList("success"), calls);
        long expected = System.currentTimeMillis() + RewardVideoAD.VALID_MS;
        // The expiry is the load time plus RewardVideoAD.VALID_MS; the 2 s tolerance covers the
        // gap between the callback and reading the clock here.
        assertTrue(Math.abs(ad.getExpireTimestamp().getTime() - expected) < 2000);

        assertTrue(ad.showAd());
        idle(Duration.ofSeconds(6));
        assertEquals(asList("success", "reward", "close"), calls);
        // A shown ad is used up, so a second showAd returns false.
        assertFalse(ad.showAd());
    }

    @Test
    public void autoShowShowsOnLoadAndExpiredAdIsNotShown() throws Exception {
        // With auto-show on, the constructor alone loads and shows; no loadAd or showAd call is
        // made.
        new RewardVideoAd(activity, true, "reward", listener);
        idle(Duration.ofSeconds(6));
        assertEquals(asList("success", "reward", "close"), calls);

        calls.clear();
        RewardVideoAd ad = new RewardVideoAd(activity, false, "both", listener);
        // loadAd(true) shows on load for this ad too, giving the same three calls.
        ad.loadAd(true);
        idle(Duration.ofSeconds(6));
        assertEquals(asList("success", "reward", "close"), calls);

        ad.loadAd(false);
        // Loaded without being shown and then left 30 minutes on the fake clock, the ad is refused
        // by showAd.
        idle(Duration.ofMinutes(30));
        assertFalse(ad.showAd());
    }

    @Test
    public void errorsReachTheListener() throws Exception {
        new RewardVideoAd(activity, false, "native", listener);
        // The "native" target gives error -1 straight from the constructor, before any looper time
        // passes.
        assertEquals(asList("error -1 激励广告ID空"), calls);

        calls.clear();
        AdService.setNoAd(true);
        new RewardVideoAd(activity, false, "reward", listener).loadAd();
        idle(Duration.ofSeconds(1));
        // A no-fill load reports AdService's own code and message unchanged.
        assertEquals(asList("error " + AdService.NO_AD_CODE + " " + AdService.NO_AD_MSG), calls);

        calls.clear();
        activity.finish();
        try {
            // On a finished activity the constructor both reports error -1 to the listener and
            // throws with the same message.
            new RewardVideoAd(activity, false, "reward", listener);
            fail();
        } catch (Exception e) {
            assertEquals("Activity is not running", e.getMessage());
        }
        assertEquals(asList("error -1 Activity is not running"), calls);
    }

    @Test
    public void eventsReachTheReportAddressOnlyWithTheSwitchOn() throws Exception {
        // The handler runs on the server's thread and is read from the test thread, hence the
        // synchronized list.
        final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free port, which is read back for the report address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            reports.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            settings.put("reportUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/report");
            // Switch off: this run sends nothing, so the first report below is the first received.
            RewardVideoAd quiet = new RewardVideoAd(activity, false, "reward", listener);
            quiet.loadAd();
            idle(Duration.ofSeconds(1));
            quiet.showAd();

            // From here the report switch is on, so each event below is sent to the server.
            settings.put("isRt", true);
            RewardVideoAd ad = new RewardVideoAd(activity, false, "reward", listener);
            ad.loadAd();
            idle(Duration.ofSeconds(1));
            ad.showAd();
            // The reload with no fill adds a request and an error carrying AdService's message.
            AdService.setNoAd(true);
            ad.loadAd();
            idle(Duration.ofSeconds(1));

            // Reports arrive asynchronously on the server thread, so this waits up to 200 × 25 ms
            // = 5 s for the five expected ones.
            for (int i = 0; i < 200 && reports.size() < 5; i++) {
                Thread.sleep(25);
            }
            // Every report carries the same suffix; only the event name differs, plus a msg
            // parameter for errors. The order is request, success and exposure for the shown ad,
            // then request and error for the failed reload.
            String id = "&platform=1&type=8&posid=reward-8";
            assertEquals(asList("event=request" + id, "event=success" + id, "event=exposure" + id,
                    "event=request" + id, "event=error" + id + "&msg=" + AdService.NO_AD_MSG), reports);
        } finally {
            server.stop(0);
        }
    }
}
