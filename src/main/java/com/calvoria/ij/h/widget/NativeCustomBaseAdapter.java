/*
 * Backs a ListView with one list that mixes caller data rows and ad data objects, building ad rows
 * itself and passing every other row to the subclass through bindToViewHolder. setData installs
 * the rows and setAdPosition then splices ad objects into that same list, so the calls must come
 * in that order. getItemViewType tells the two kinds apart by whether an element is a
 * NativeADDataRef. Ad rows get a newly built view on every getView, and when clickEnabled is set,
 * their button removes the row through removeListener.
 */
package com.calvoria.ij.h.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvoria.ij.h.util.ListContentType;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.view.AdNative1Image2Text;
import com.calvoria.ij.h.view.AdNative2Image2Text;
import com.calvoria.ij.h.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class NativeCustomBaseAdapter extends BaseAdapter{
    private Context context;
    /**
     * Raw list shared by data rows and ad objects; every position the adapter receives indexes
     * this list, ads included.
     */
    private List items = new ArrayList();
    /**
     * Holds the map passed to setAdPosition, keyed by the positions given there; isAd reads it
     * rather than items.
     */
    private Map<Integer, NativeADDataRef> adPositions;
    /**
     * Stored by every setAdPosition call, even one that returns early; it decides whether ad
     * buttons are shown and given removeListener.
     */
    private boolean clickEnabled;
    /**
     * The button's tag holds the position it was bound at; the int cast throws for a tag that is
     * not an Integer, and the catch only prints the trace.
     */
    private View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) try {
                int position = (int) v.getTag();
                removeItem(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public NativeCustomBaseAdapter(Context context) {
        this.context = context;
    }

    private void removeItem(int position) {
        // Out-of-range positions are ignored; notifyDataSetChanged then rebinds every row, so each
        // remaining button's tag gets its new position.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Called by getView for every non-ad row, with the usual ListView recycling arguments.
     */
    public abstract View bindToViewHolder(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Any NativeADDataRef element is an ad row; every other element, whatever its class,
        // counts as data.
        if (item instanceof NativeADDataRef) {
            return ListContentType.TYPE_AD.ordinal();
        }else{
            return ListContentType.TYPE_DATA.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to be below this count, so it covers
        // each ListContentType constant.
        return ListContentType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The ordinal is mapped back to the enum; ad rows ignore convertView and are built fresh
        // by createAdView.
        if (ListContentType.values()[type] == ListContentType.TYPE_AD) {
            return createAdView(position);
        } else {
            return bindToViewHolder(position, convertView, parent);
        }
    }

    private View createAdView(int position) {
        // Stays null when the pattern type is not 1, 2, 3 or 4 or when a step throws, and that
        // null is what gets returned.
        ViewGroup adView = null;
        try {
            NativeADDataRef adData = (NativeADDataRef) items.get(position);
            // Pattern type 3 gets the three-image layout fed with the image list; 1 and 2 get the
            // single image with the media view hidden; 4 gets icon, title and text only. Each
            // branch sets the button's visibility, tag and listener from clickEnabled in the same
            // way.
            if (adData.getAdPatternType() == 3) {
                adView = new AdNative3Image(context);
                ((AdNative3Image) adView).setText(adData.getDesc());
                ((AdNative3Image) adView).setTitle(adData.getTitle());
                ((AdNative3Image) adView).setImages(adData.getImgList());
                ((AdNative3Image) adView).buttonView.setVisibility(clickEnabled ?View.VISIBLE:View.GONE);
                ((AdNative3Image) adView).buttonView.setTag(position);
                ((AdNative3Image) adView).buttonView.setOnClickListener(clickEnabled? removeListener: null);
            } else if (adData.getAdPatternType() == 1 || adData.getAdPatternType() == 2) {
                adView = new AdNative2Image2Text(context);
                ((AdNative2Image2Text) adView).setTitle(adData.getTitle());
                ((AdNative2Image2Text) adView).setText(adData.getDesc());
                ((AdNative2Image2Text) adView).setMediaImage(adData.getImgUrl());
                ((AdNative2Image2Text) adView).setLogoImage(adData.getIconUrl());
                ((AdNative2Image2Text) adView).mediaView.setVisibility(View.GONE);
                ((AdNative2Image2Text) adView).imageView.setVisibility(View.VISIBLE);
                ((AdNative2Image2Text) adView).buttonView.setVisibility(clickEnabled?View.VISIBLE:View.GONE);
                ((AdNative2Image2Text) adView).buttonView.setTag(position);
                ((AdNative2Image2Text) adView).buttonView.setOnClickListener(clickEnabled? removeListener: null);
            } else if (adData.getAdPatternType() == 4) {
                adView = new AdNative1Image2Text(context);
                ((AdNative1Image2Text) adView).setLogoImage(adData.getIconUrl());
                ((AdNative1Image2Text) adView).setTitle(adData.getTitle());
                ((AdNative1Image2Text) adView).setText(adData.getDesc());
                ((AdNative1Image2Text) adView).buttonView.setVisibility(clickEnabled?View.VISIBLE:View.GONE);
                ((AdNative1Image2Text) adView).buttonView.setTag(position);
                ((AdNative1Image2Text) adView).buttonView.setOnClickListener(clickEnabled? removeListener: null);
            }
            if (adView != null) {
                // onExposured runs each time the view is created, so every getView of an ad row
                // calls it again; clicks on the whole view go to a new AdClick.
                adData.onExposured(adView);
                adView.setOnClickListener(new AdClick(adData));
            } else {
                // No view is built for an unsupported pattern type; the log carries a new
                // exception naming that type.
                NSLog.e("NativeCustomRecyclerAdapter",
                        "生成视图失败",
                        new Exception("不支持的类型:" + adData.getAdPatternType()));
            }
        } catch (Exception e) {
            // A failure here, such as a ClassCastException when the element is not a
            // NativeADDataRef, is logged and null is returned.
            NSLog.e("NativeCustomRecyclerAdapter", "生成视图失败", e);
        }
        return adView;
    }

    public boolean isAd(int position){

        if(adPositions == null)
            return false;
        // Answers from the map's keys as passed in, not from what the list holds after inserts or
        // removals.
        return adPositions.get(position) != null;
    }

    public void setAdPosition(Map<Integer, NativeADDataRef> adMap, boolean clickEnabled){
        this.clickEnabled = clickEnabled;
        // With no rows, nothing is inserted and the ad map is not stored, so isAd keeps its
        // earlier answer.
        if(items == null || items.size() == 0) {
            return;
        }

        adPositions = adMap;
        if(adMap == null){
            return;
        }
        // Keys are used in the map's iteration order against the list as it stands, so each insert
        // shifts later rows. With 5 rows and keys 1 then 3, the first ad goes to index 1, the list
        // grows to 6, and the second lands at index 3, before original row 2. A key equal to the
        // current size is skipped.
        Set<Integer> keys = adMap.keySet();
        for (int k : keys) {
            if(k >= 0 && k < items.size()){
                if(adPositions.get(k) != null){
                    items.add(k,adPositions.get(k));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A different list passed in earlier is cleared before the reference is swapped; the same list
     * passed again keeps its rows. No notify is sent here.
     */
    public void setData(List rows){
        if (items != rows) {
            items.clear();
        }
        items = rows;
    }

    /**
     * Forwards clicks on an ad view to its data object; a new one is attached to each created
     * view.
     */
    class AdClick implements View.OnClickListener{

        private NativeADDataRef adRef;

        private AdClick(NativeADDataRef ad) {
            this.adRef = ad;
        }

        @Override
        public void onClick(View v) {
            if(adRef != null)
                adRef.onClicked(v);
        }
    }
}
