package com.calvoria.ij.h.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.util.RewardNativeWrap;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.shijun.android.kzhan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

/**
 * The reward page's branches, each page started as NativeRewardVideoAd starts it: the ad wrapped
 * and stored under the intent's key. The stand-in's ads: 0 video, 1 image, 2 three images, 3 icon only.
 */
@RunWith(RobolectricTestRunner.class)
public class AdVideoActivityTest {
    private final StringBuilder log = new StringBuilder();
    private List<NativeMediaADData> ads;

    /** A listener of the given type that logs each call, with an ADError's code and message. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // The proxy returns null for every call, so only interfaces whose methods return void or
        // an object type can be recorded.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getName().equals("onADLoaded")) {
                // Keeps the loaded ads for the tests to open by index.
                ads = (List<NativeMediaADData>) a[0];
            }
            log.append(m.getName());
            // Only a first argument that is an ADError adds its code and message, so an error logs
            // as onError, then -1, then the message.
            if (a != null && a[0] instanceof ADError) {
                log.append(((ADError) a[0]).getCode()).append(((ADError) a[0]).getMessage());
            }
            // Each call ends with a comma, so one close logs as onClose, with its comma.
            log.append(',');
            return null;
        });
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void loadAds() {
        // Asks for four ads, typed by index as the class comment lists.
        new NativeMediaAD(RuntimeEnvironment.getApplication(), "1001", "native-4", recorder(NativeMediaAD.NativeMediaADListener.class)).loadAD(4);
        idle(500);
        // Only the video ad is preloaded, so its page can play at once.
        ads.get(0).preLoadVideo();
        idle(500);
    }

    private ActivityController<AdVideoActivity> open(NativeMediaADData ad) {
        RewardNativeWrap wrap = new RewardNativeWrap();
        wrap.adData = ad;
        wrap.listener = recorder(ADRewardListener.class);
        // The page looks its ad up under the intent's key; a null ad here gives the no-ad error.
        ADShow.getInstance().putRewardNative("k", wrap);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdVideoActivity.class).putExtra("key", "k");
        return Robolectric.buildActivity(AdVideoActivity.class, intent).setup();
    }

    private AdNativePasterView paster(ActivityController<AdVideoActivity> page) {
        // Reads the page's private field by name, so renaming the field breaks the test.
        return ReflectionHelpers.getField(page.get(), "pasterView");
    }

    /** Three images and image: their views, the close button after the 5 s countdown, a click. */
    @Test
    public void imageAdsCloseAfterCountdown() {
        Class<?>[] types = {AdNative2I2T.class, AdNative3I.class};
        // i + 1 takes ad 1, then ad 2, matching the view types in that order.
        for (int i = 0; i < 2; i++) {
            AdNativePasterView view = paster(open(ads.get(i + 1)));
            assertEquals(types[i], view.getClass());
            assertEquals("5秒", view.mTextCountDown.getText().toString());
            // 4 s into the 5 s countdown: 1 s left and the button still hidden.
            idle(4000);
            assertEquals("1秒", view.mTextCountDown.getText().toString());
            assertEquals(View.GONE, view.buttonView.getVisibility());
            // The last second makes the close button visible.
            idle(1000);
            assertEquals(View.VISIBLE, view.buttonView.getVisibility());
            view.performClick();
        }
        // only the image ad, not an app ad, takes the click on the view itself
        assertEquals(1, log.toString().split("onADClicked").length - 1);
    }

    @Test
    public void volumeButtonTogglesSoundAndIcon() {
        ActivityController<AdVideoActivity> page = open(ads.get(0));
        View text = ReflectionHelpers.getField(page.get(), "volumeText");
        View icon = ReflectionHelpers.getField(page.get(), "volumeIcon");
        // Sound starts off.
        assertEquals(R.drawable.gdt_ic_volume_off, shadowOf(icon.getBackground()).getCreatedFromResId());
        // Each click flips the ad's volume and swaps the icon.
        text.performClick();
        assertFalse(ReflectionHelpers.<Boolean>getField(ads.get(0), "volumeOn"));
        assertEquals(R.drawable.gdt_ic_volume_on, shadowOf(icon.getBackground()).getCreatedFromResId());
        text.performClick();
        assertTrue(ReflectionHelpers.<Boolean>getField(ads.get(0), "volumeOn"));
        assertEquals(R.drawable.gdt_ic_volume_off, shadowOf(icon.getBackground()).getCreatedFromResId());
    }

    /** No ad under the key: error -1; a type the page has no form for: closed. Either way the page goes. */
    @Test
    public void keyWithoutAdOrUnknownTypeFinishes() {
        // Clears what loading logged, so only this page's calls are compared.
        log.setLength(0);
        assertTrue(open(null).get().isFinishing());
        assertEquals("onError-1无视频数据,", log.toString());
        log.setLength(0);
        // Ad 3 is the icon-only ad, which the page has no view for.
        assertTrue(open(ads.get(3)).get().isFinishing());
        assertEquals("onClose,", log.toString());
    }

    /** Pause stops the video, resume plays it again; once completed it stays stopped. */
    @Test
    public void pauseStopsAndResumeResumes() {
        NativeMediaADData ad = ads.get(0);
        ActivityController<AdVideoActivity> page = open(ad);
        assertTrue(ad.isPlaying());
        page.pause();
        assertFalse(ad.isPlaying());
        page.resume();
        assertTrue(ad.isPlaying());
        // 5 s lets the video complete, so the reward is given.
        idle(5000);
        assertTrue(log.toString().contains("onReward"));
        // Once completed, resume does not start playback again.
        page.pause().resume();
        assertFalse(ad.isPlaying());
    }
}
