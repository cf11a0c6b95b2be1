/*
 * Drives NativeRewardVideoAd under Robolectric by advancing the main looper's fake clock and
 * reading the listener calls. Each test loads an ad for a target name and then does one of two
 * things: it opens the page that showAd starts and inspects its views, or it lets retries run with
 * AdService set to no fill. The delays asserted are measured from loadAd.
 */
package com.calvoria.ij.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.view.AdNativePasterView;
import com.calvoria.ij.h.view.AdVideoActivity;
import com.calvoria.ij.h.view.AdVideoLandscapeActivity;
import com.qq.e.comm.AdService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * NativeRewardVideoAd: the native video through the reward page, and the rewarded ad with
 * its retries and native fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeRewardVideoAdTest {
    /**
     * Each listener call appends a token and a comma, so "success,reward," records both the calls
     * and their order.
     */
    private final StringBuilder log = new StringBuilder();
    private Activity host;
    private NativeRewardVideoAd ad;

    @After
    public void adsAgain() {
        // AdService's no-ad switch is static and outlives a test, so it is turned back off after
        // each test.
        AdService.setNoAd(false);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void load(String target) throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ad = new NativeRewardVideoAd(host, target, new ADRewardListener() {
            public void onSuccess() {
                log.append("success,");
            }

            public void onError(ADError e) {
                log.append("error ").append(e.getCode()).append(',');
            }

            public void onReward() {
                log.append("reward,");
            }

            public void onClose() {
                log.append("close,");
            }
        });
        ad.loadAd();
        // The 500 ms let the first request finish, so later idle times in a test add to this.
        idle(500);
    }

    /** Opens the page showAd started, which must be of the given class. */
    private <T extends Activity> T page(Class<T> type) {
        // getNextStartedActivity consumes the intent, so each call reads the next page; the class
        // check fails if showAd started the other orientation.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void nativeVideoPlaysRewardsAndCloses() throws Exception {
        load("native");
        assertEquals("success,", log.toString());
        assertTrue(ad.showAd());
        AdVideoActivity page = page(AdVideoActivity.class);
        AdNativePasterView view = ReflectionHelpers.getField(page, "pasterView");
        idle(500); // the video loads: its broadcast starts it
        assertEquals(View.VISIBLE, view.mediaView.getVisibility());
        assertEquals(View.GONE, view.buttonView.getVisibility());
        // After the video length the reward has arrived but not the close, which only follows the
        // button click below.
        idle(AdService.VIDEO_MS);
        assertEquals("success,reward,", log.toString());
        view.buttonView.performClick();
        assertEquals("success,reward,close,", log.toString());
        assertTrue(page.isFinishing());
    }

    /** Landscape slot; the app ad's card shows 3 s into the video, a click relabels its button. */
    @Test
    public void landscapeSlotAndDownloadCard() throws Exception {
        load("native_land");
        assertTrue(ad.showAd());
        AdVideoLandscapeActivity page = page(AdVideoLandscapeActivity.class);
        View card = ReflectionHelpers.getField(page, "clickLayout");
        // With playback starting 500 ms after the page opened, 3300 ms is 2800 ms into the video,
        // so the card is still hidden; 300 ms later it is 3100 ms in and visible.
        idle(3300); // playback started at 500
        assertEquals(View.INVISIBLE, card.getVisibility());
        idle(300);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        // idle(0) runs tasks that are already due, which is when the label changes after the
        // click.
        idle(0);
        assertEquals("下载中", ((TextView) ReflectionHelpers.getField(page, "downloadButton")).getText().toString());
    }

    @Test
    public void rewardedAdRetriedAfter20sShowsAndRewards() throws Exception {
        // The first request fails, and fill returns right after, so only the retry can succeed.
        AdService.setNoAd(true);
        load("reward");
        AdService.setNoAd(false);
        // With the 500 ms inside load, nothing has arrived 20900 ms after loadAd, and by 21000 ms
        // the retry has succeeded.
        idle(20400);
        assertEquals("", log.toString());
        idle(100);
        assertEquals("success,", log.toString());
        assertTrue(ad.showAd());
        idle(AdService.VIDEO_MS);
        assertEquals("success,reward,close,", log.toString());
    }

    @Test
    public void thirdRewardFailureReportsError() throws Exception {
        AdService.setNoAd(true);
        load("reward");
        // With no fill throughout, there is still no callback 41400 ms after loadAd; by 41500 ms
        // the third failure has reported code 501.
        idle(40900);
        assertEquals("", log.toString());
        idle(100);
        assertEquals("error 501,", log.toString());
    }

    @Test
    public void thirdRewardFailureFallsBackToNative() throws Exception {
        AdService.setNoAd(true);
        // After the third rewarded failure at 41500 ms, fill returns and the native load gives
        // success and a native page, with no error logged.
        load("both");
        idle(41000);
        AdService.setNoAd(false);
        idle(500);
        assertEquals("success,", log.toString());
        assertTrue(ad.showAd());
        page(AdVideoActivity.class);
    }
}
