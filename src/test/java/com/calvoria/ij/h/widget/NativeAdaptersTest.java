/*
 * Drives the custom, express and media list adapters, each through a small subclass in a real
 * ListView or RecyclerView. The tests check that ads sit at their map keys, which view class each
 * pattern type gets, that exposure and clicks reach the ad, that an ad's button removes it, and
 * the item counts after the caller's data changes. Media tests also check the video preload limit
 * and the stop, resume and destroy steps. Custom ads report into the shared events list, and setUp
 * builds a fresh activity for every test.
 */
package com.calvoria.ij.h.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoria.ij.h.view.AdNative1Image2Text;
import com.calvoria.ij.h.view.AdNative2Image2Text;
import com.calvoria.ij.h.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The list adapters, each through a small subclass in a real ListView or RecyclerView.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdaptersTest {

    /**
     * Built fresh in setUp, and every adapter, list and ad view in a test is made on it.
     */
    private Activity activity;
    /**
     * Filled by the ads that customAd builds. JUnit makes a new test object per method, so each
     * test starts with it empty.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Plain string rows; a count of 4 gives "row0" to "row3".
     */
    private List<Object> rows(int count) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add("row" + i);
        }
        return rows;
    }

    /**
     * Gives an ad of the given pattern type whose exposure and click only append to events, naming
     * the type, so a test can tell which ad the adapter reached. The other constructor arguments
     * are fixed values.
     */
    private NativeADDataRef customAd(final int patternType) {
        return new NativeADDataRef(patternType, "t" + patternType, "d", "", "", Arrays.asList("", "", ""), false) {
            @Override
            public void onExposured(View view) {
                events.add("exposed " + patternType);
            }

            @Override
            public void onClicked(View view) {
                events.add("clicked " + patternType);
            }
        };
    }

    /**
     * Casts a given convertView to TextView, so a ListView that passed an ad view back for a plain
     * row would throw ClassCastException.
     */
    private static TextView row(ViewGroup parent, View convertView) {
        return convertView != null ? (TextView) convertView : new TextView(parent.getContext());
    }

    /**
     * An anonymous subclass, because RecyclerView.ViewHolder is abstract; its itemView is a bare
     * TextView.
     */
    private static RecyclerView.ViewHolder textHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    /**
     * Lays a list out tall enough to build every row; again after a change, a ListView hands each
     * row a view it built before as convertView.
     */
    private <T extends ViewGroup> T show(T list) {
        // The exact 1080 by 100000 size keeps the first visible position at 0, so getChildAt(i) is
        // adapter position i in the ListView checks.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        // Runs the work that layout and the adapters posted to the main looper, which Robolectric
        // holds until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private ListView listView(android.widget.ListAdapter adapter) {
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        return show(list);
    }

    private RecyclerView recyclerView(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        // Gives one row per position from top to bottom, so after show every position has a holder
        // to find.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        return show(list);
    }

    /** The ad view shown in a RecyclerView row: the holder's frame holds it. */
    private static View adIn(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that was not laid out, which
        // would throw here, so callers run show first.
        View frame = list.findViewHolderForAdapterPosition(position).itemView;
        // A plain text row is not a FrameLayout, so it comes back as it is, while an ad row gives
        // its first child.
        return frame instanceof FrameLayout && ((FrameLayout) frame).getChildCount() > 0 ? ((FrameLayout) frame).getChildAt(0) : frame;
    }

    /**
     * Places ads at positions 1, 3 and 4 with pattern types 3, 4 and 1, kept in ascending key
     * order by the TreeMap. The tests expect AdNative3Image, AdNative1Image2Text and
     * AdNative2Image2Text for these types.
     */
    private Map<Integer, NativeADDataRef> customAds() {
        Map<Integer, NativeADDataRef> ads = new TreeMap<>();
        ads.put(1, customAd(3));
        ads.put(3, customAd(4));
        ads.put(4, customAd(1));
        return ads;
    }

    /**
     * getItem reads the merged list of rows and ads, as the check after the removal shows, where
     * position 1 holds "row1".
     */
    class CustomList extends NativeCustomBaseAdapter {
        CustomList() {
            super(activity);
        }

        @Override
        public View bindToViewHolder(int position, View convertView, ViewGroup parent) {
            TextView view = row(parent, convertView);
            view.setText((String) getItem(position));
            return view;
        }
    }

    /**
     * Binds with rows.get(position), so the position it gets must index the caller's data. A
     * merged position such as 5 or 6 would run off the five-item data.
     */
    class CustomRecycler extends NativeCustomRecyclerAdapter {
        List<Object> rows;

        CustomRecycler() {
            super(activity);
        }

        @Override
        public void bindToViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText((String) rows.get(position));
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return textHolder(parent);
        }
    }

    @Test
    public void customAdsStandAtTheirKeysInListView() {
        CustomList adapter = new CustomList();
        List<Object> rows = rows(4);
        adapter.setData(rows);
        adapter.setAdPosition(customAds(), true);
        ListView list = listView(adapter);

        // Four rows and three ads make seven children: row0, ad, row1, ad, ad, row2, row3.
        assertEquals(7, list.getChildCount());
        assertEquals("row0", ((TextView) list.getChildAt(0)).getText());
        assertTrue(list.getChildAt(1) instanceof AdNative3Image);
        assertTrue(list.getChildAt(3) instanceof AdNative1Image2Text);
        assertTrue(list.getChildAt(4) instanceof AdNative2Image2Text);
        // Building the views reports every placed ad as exposed.
        assertTrue(events.containsAll(Arrays.asList("exposed 3", "exposed 4", "exposed 1")));
        assertTrue(adapter.isAd(3));
        assertFalse(adapter.isAd(2));

        // A click on the whole view of the type-4 ad reaches its onClicked.
        list.getChildAt(3).performClick();
        assertTrue(events.contains("clicked 4"));
        ((AdNative3Image) list.getChildAt(1)).buttonView.performClick();
        // The button on the ad at position 1 removed it, so seven items drop to six and row1 moves
        // up to position 1.
        assertEquals(6, adapter.getCount());
        assertEquals("row1", adapter.getItem(1));

        // refreshed with the caller's own list: its rows stay, and each row gets a view of its kind
        rows.add(0, "new");
        // setData gets the same list object the adapter already holds, now five rows. Five rows
        // and the two ads left make 7, and row0 follows the new first row.
        adapter.setData(rows);
        adapter.notifyDataSetChanged();
        show(list);
        assertEquals(7, list.getChildCount());
        assertEquals("row0", ((TextView) list.getChildAt(1)).getText());
    }

    @Test
    public void customAdsStandAtTheirKeysInRecyclerView() {
        CustomRecycler adapter = new CustomRecycler();
        adapter.rows = rows(4);
        // A custom ad inside the data itself, which the adapter also shows as an ad view; it is
        // the AdNative2Image2Text at the last position later on.
        adapter.rows.add(customAd(2));
        adapter.setData(adapter.rows);
        adapter.setAdPosition(customAds(), true);
        RecyclerView list = recyclerView(adapter);

        // Five data items plus three keyed ads make 8.
        assertEquals(8, adapter.getItemCount());
        assertEquals("row0", ((TextView) adIn(list, 0)).getText());
        assertTrue(adIn(list, 1) instanceof AdNative3Image);
        assertTrue(adIn(list, 3) instanceof AdNative1Image2Text);
        assertTrue(adIn(list, 4) instanceof AdNative2Image2Text);
        assertTrue(events.contains("exposed 4"));

        // A click on the whole view of the type-1 ad at position 4.
        adIn(list, 4).performClick();
        assertTrue(events.contains("clicked 1"));
        ((AdNative1Image2Text) adIn(list, 3)).buttonView.performClick();
        // The button on the ad at position 3 removed it, so 8 becomes 7. Position 3 still answers
        // isAd, now holding the ad that came after.
        assertEquals(7, adapter.getItemCount());
        assertTrue(adapter.isAd(3));
        // the last row is rebound too, so its button removes it
        show(list);
        ((AdNative2Image2Text) adIn(list, 6)).buttonView.performClick();
        // Removing the data's own ad brings 7 down to 6.
        assertEquals(6, adapter.getItemCount());

        adapter.rows.add(0, "new");
        adapter.setData(adapter.rows);
        // Adding a row to the caller's list and setting it again raises the count by exactly one,
        // from 6 to 7.
        assertEquals(7, adapter.getItemCount());
    }

    @Test
    public void adButtonHiddenWithoutClicksAndUnsupportedTypeBuildsNothing() {
        CustomList adapter = new CustomList();
        adapter.setData(rows(2));
        Map<Integer, NativeADDataRef> ads = new TreeMap<>();
        ads.put(0, customAd(3));
        ads.put(1, customAd(7));
        // With false the ad's button is GONE, as the next check shows.
        adapter.setAdPosition(ads, false);

        // getView is called directly, with no layout pass; position 0 holds the type-3 ad.
        AdNative3Image view = (AdNative3Image) adapter.getView(0, null, new ListView(activity));
        assertEquals(View.GONE, view.buttonView.getVisibility());
        // Pattern type 7 has no view form, so getView returns null and that ad is not exposed.
        assertNull(adapter.getView(1, null, new ListView(activity)));
        assertFalse(events.contains("exposed 7"));
    }

    private List<View> expressAds(Map<Integer, View> map) {
        // This first view is given a FrameLayout parent before it is placed, so the adapter
        // receives a view that already has a parent, which ViewGroup.addView refuses.
        NativeExpressADView first = new NativeExpressADView(activity);
        new FrameLayout(activity).addView(first);
        map.put(0, first);
        map.put(2, new NativeExpressADView(activity));
        // Values come back in key order, so index 0 is the ad at key 0 and index 1 the ad at key
        // 2.
        return new ArrayList<>(map.values());
    }

    @Test
    public void expressAdViewsRenderedAtTheirKeysInListView() {
        NativeExpressBaseAdapter adapter = new NativeExpressBaseAdapter(activity) {
            @Override
            public View bindToViewHolder(int position, View convertView, ViewGroup parent) {
                TextView view = row(parent, convertView);
                view.setText((String) getItem(position));
                return view;
            }
        };
        Map<Integer, View> map = new TreeMap<>();
        List<View> ads = expressAds(map);
        List<Object> rows = rows(3);
        adapter.setData(rows);
        adapter.setAdPosition(map);
        ListView list = listView(adapter);

        // The ListView shows the express views themselves at positions 0 and 2, not wrappers
        // around them.
        assertSame(ads.get(0), list.getChildAt(0));
        assertSame(ads.get(1), list.getChildAt(2));
        // The ad view has children after layout, so it was rendered.
        assertTrue(((ViewGroup) ads.get(0)).getChildCount() > 0);
        assertTrue(adapter.isAd(2));

        // Before the removal the list is ad, row0, ad, row1, row2. Removing the ad at 2 leaves 4
        // items, with row1 now at position 2.
        adapter.removeADView(2, ads.get(1));
        assertEquals(4, adapter.getCount());
        assertEquals("row1", adapter.getItem(2));

        rows.add("row3");
        adapter.setData(rows);
        adapter.notifyDataSetChanged();
        show(list);
        // Four rows and the one ad left make 5 children, and row1 stays at position 2.
        assertEquals(5, list.getChildCount());
        assertEquals("row1", ((TextView) list.getChildAt(2)).getText());
    }

    @Test
    public void expressAdViewsRenderedAtTheirKeysInRecyclerView() {
        final List<Object> rows = rows(3);
        NativeExpressRecyclerAdapter adapter = new NativeExpressRecyclerAdapter(activity) {
            @Override
            public void bindToViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText((String) rows.get(position));
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
                return textHolder(parent);
            }
        };
        Map<Integer, View> map = new TreeMap<>();
        List<View> ads = expressAds(map);
        adapter.setData(rows);
        adapter.setAdPosition(map);
        RecyclerView list = recyclerView(adapter);

        assertSame(ads.get(0), adIn(list, 0));
        assertSame(ads.get(1), adIn(list, 2));
        assertTrue(((ViewGroup) ads.get(1)).getChildCount() > 0);

        // Removing the ad at key 0 leaves three rows and one ad; the shared list then grows to
        // four rows, giving 5.
        adapter.removeADView(0, ads.get(0));
        assertEquals(4, adapter.getItemCount());
        rows.add("row3");
        adapter.setData(rows);
        assertEquals(5, adapter.getItemCount());
    }

    /** Native ads from the platform: types cycle 2, 1, 3, 4, so 0, 4, 8 and 12 are videos. */
    private List<NativeMediaADData> mediaAds() {
        final List<NativeMediaADData> ads = new ArrayList<>();
        // Only onADLoaded is overridden, and it fills the list when the load's result arrives.
        new NativeMediaAD(activity, "1001", "native-4", new MediaAdListener() {
            @Override
            public void onADLoaded(List<NativeMediaADData> list) {
                ads.addAll(list);
            }
        }).loadAD(16);
        // The load answers on the main looper, so the list stays empty until the looper is
        // advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ads;
    }

    /** Four video ads and one three-image ad, placed into five rows. */
    private Map<Integer, NativeMediaADData> mediaMap(List<NativeMediaADData> ads) {
        Map<Integer, NativeMediaADData> map = new TreeMap<>();
        // Keys 0, 2, 3 and 4 get the videos (ads 0, 4, 8 and 12), and key 1 gets ad 2, the
        // three-image ad.
        map.put(0, ads.get(0));
        map.put(1, ads.get(2));
        map.put(2, ads.get(4));
        map.put(3, ads.get(8));
        map.put(4, ads.get(12));
        return map;
    }

    /** At most three videos preload when placed; the fourth preloads when its row is built. */
    private static void checkPreloadLimit(List<NativeMediaADData> ads) {
        // Placing is done by key, so the videos at keys 0, 2 and 3 (ads 0, 4 and 8) preload, while
        // ad 12 at key 4 waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ads.get(0).isVideoLoaded() && ads.get(4).isVideoLoaded() && ads.get(8).isVideoLoaded());
        assertFalse(ads.get(12).isVideoLoaded());
    }

    /** A loaded video plays at once (autoPlay); stop, resume and destroy reach it. */
    private static void checkPlayback(List<NativeMediaADData> ads, Runnable stop, Runnable resume, Runnable destroy) {
        // Ad 0 is already playing because its row was built after its video loaded.
        assertTrue(ads.get(0).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Building the rows started ad 12's preload, so it is loaded one second later.
        assertTrue(ads.get(12).isVideoLoaded());
        stop.run();
        assertFalse(ads.get(0).isPlaying());
        resume.run();
        assertTrue(ads.get(0).isPlaying());
        destroy.run();
        // Destroy also leaves ad 0 stopped.
        assertFalse(ads.get(0).isPlaying());
    }

    @Test
    public void mediaAdsPreloadBindAndPlayInListView() {
        List<NativeMediaADData> ads = mediaAds();
        final NativeMediaBaseAdapter adapter = new NativeMediaBaseAdapter(activity) {
            @Override
            public View bindToViewHolder(int position, View convertView, ViewGroup parent) {
                return row(parent, convertView);
            }
        };
        List<Object> rows = rows(5);
        adapter.setData(rows);
        // With false as the second argument, the three-image ad's button below is GONE; the
        // RecyclerView test passes true and its buttons remove ads.
        adapter.setAdPosition(mediaMap(ads), false, true);
        checkPreloadLimit(ads);
        final ListView list = listView(adapter);
        // Key 1 holds ad 2, the three-image ad.
        assertTrue(list.getChildAt(1) instanceof AdNative3Image);
        assertEquals(View.GONE, ((AdNative3Image) list.getChildAt(1)).buttonView.getVisibility());
        // onScroll is called directly, since the list is fully laid out and does not scroll.
        adapter.onScroll(list);
        rows.add(0, "new");
        adapter.setData(rows);
        adapter.notifyDataSetChanged();
        show(list);
        // Six rows and five ads make 11 children.
        assertEquals(11, list.getChildCount());

        checkPlayback(ads, adapter::onStop, adapter::onResume, adapter::onDestroy);
    }

    @Test
    public void mediaAdsPreloadBindAndPlayInRecyclerView() {
        List<NativeMediaADData> ads = mediaAds();
        final NativeMediaRecyclerAdapter adapter = new NativeMediaRecyclerAdapter(activity) {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
                return textHolder(parent);
            }

            @Override
            public void bindToViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        List<Object> rows = rows(5);
        // A type-1 media ad inside the data, later shown at position 9 as AdNative2Image2Text.
        rows.add(ads.get(1));
        adapter.setData(rows);
        adapter.setAdPosition(mediaMap(ads), true, true);
        checkPreloadLimit(ads);
        final RecyclerView list = recyclerView(adapter);
        ((AdNative3Image) adIn(list, 1)).buttonView.performClick();
        // Six data items and five keyed ads made 11, and the button on the ad at 1 leaves 10.
        assertEquals(10, adapter.getItemCount());
        // A new layout pass so the row at position 9 is bound before its button is clicked.
        show(list);
        ((AdNative2Image2Text) adIn(list, 9)).buttonView.performClick();
        assertEquals(9, adapter.getItemCount());
        rows.add(0, "new");
        adapter.setData(rows);
        // Adding a row to the caller's list raises the count by one, from 9 to 10.
        assertEquals(10, adapter.getItemCount());
        adapter.onScroll(list);

        checkPlayback(ads, adapter::onStop, adapter::onResume, adapter::onDestroy);
    }

    /**
     * Gives empty bodies for every callback except onADLoaded, so each load site only has to write
     * that one.
     */
    abstract static class MediaAdListener implements NativeMediaAD.NativeMediaADListener {
        public void onNoAD(AdError error) {
        }

        public void onADStatusChanged(NativeMediaADData data) {
        }

        public void onADError(NativeMediaADData data, AdError error) {
        }

        public void onADVideoLoaded(NativeMediaADData data) {
        }

        public void onADExposure(NativeMediaADData data) {
        }

        public void onADClicked(NativeMediaADData data) {
        }
    }
}
