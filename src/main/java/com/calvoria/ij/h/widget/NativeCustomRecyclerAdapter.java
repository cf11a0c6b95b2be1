/*
 * Backs a RecyclerView with one list that mixes caller rows and ad data objects; ad rows are bound
 * here and the rest go to the subclass's createViewHolder and bindToViewHolder. getItemViewType
 * marks NativeADDataRef elements as ads, onCreateViewHolder gives those an empty FrameLayout
 * holder, and bindAdToHolder fills it with a newly built layout on every bind. setData installs
 * the rows before setAdPosition splices ads into the same list. With clickEnabled set, each ad's
 * button removes its row through removeListener.
 */
package com.calvoria.ij.h.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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

public abstract class NativeCustomRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Holds data rows and ad objects together; adapter positions index it directly.
     */
    private List items = new ArrayList();
    private Map<Integer, NativeADDataRef> adPositions;
    /**
     * Stored by each setAdPosition call, even when it returns early, and read at bind time for the
     * ad button.
     */
    private boolean clickEnabled;
    /**
     * The tag is the adapter position from the last bind; the int cast throws for other tag types,
     * and the exception is only printed.
     */
    private View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag() != null)try {
                int position = (int) v.getTag();
                removeItem(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public NativeCustomRecyclerAdapter(Context context){
        this.context = context;
    }

    private void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            // After the removal animation, every remaining row is rebound, which resets each
            // button tag to its new position; a stale tag would point one row past its ad.
            notifyItemRemoved(position);
            notifyItemRangeChanged(0, items.size());
        }
    }

    @Override
    public int getItemCount(){
        if(items == null)
            return 0;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        Object item = items.get(position);
        // Any NativeADDataRef element is an ad; every other element is a data row.
        if (item instanceof NativeADDataRef)
            return ListContentType.TYPE_AD.ordinal();
        else
            return ListContentType.TYPE_DATA.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the element, picks the path; the two agree because
        // onCreateViewHolder makes an AdViewHolder only for the ad view type.
        if(holder instanceof AdViewHolder){
            bindAdToHolder((AdViewHolder) holder, position);
        }else {
            bindToViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal from getItemViewType; each ad row gets a bare FrameLayout that
        // bindAdToHolder fills.
        if(ListContentType.values()[viewType] == ListContentType.TYPE_AD){
            return new AdViewHolder(new FrameLayout(context));
        }else {
            // Calls the subclass's one-argument abstract createViewHolder, not
            // RecyclerView.Adapter's final two-argument method.
            return createViewHolder(parent);
        }
    }

    private void bindAdToHolder(AdViewHolder holder, int position) {
        try {
            final NativeADDataRef adData = (NativeADDataRef) items.get(position);
            // A recycled holder still holds the previous ad's layout, so it is emptied before a
            // new one is built.
            holder.frameLayout.removeAllViews();
            ViewGroup adItem = null;
            // Pattern type 3 uses the image list, 1 and 2 the single image with the media view
            // hidden, and 4 the icon with title and text. Each branch sets the button's
            // visibility, tag and listener from clickEnabled.
            if (adData.getAdPatternType() == 3) {
                adItem = new AdNative3Image(context);
                ((AdNative3Image) adItem).setText(adData.getDesc());
                ((AdNative3Image) adItem).setTitle(adData.getTitle());
                ((AdNative3Image) adItem).setImages(adData.getImgList());
                ((AdNative3Image) adItem).buttonView.setVisibility(clickEnabled ?View.VISIBLE:View.GONE);
                ((AdNative3Image) adItem).buttonView.setTag(position);
                ((AdNative3Image) adItem).buttonView.setOnClickListener(clickEnabled? removeListener: null);

            } else if (adData.getAdPatternType() == 1 || adData.getAdPatternType() == 2) {
                adItem = new AdNative2Image2Text(context);
                ((AdNative2Image2Text) adItem).setTitle(adData.getTitle());
                ((AdNative2Image2Text) adItem).setText(adData.getDesc());
                ((AdNative2Image2Text) adItem).setMediaImage(adData.getImgUrl());
                ((AdNative2Image2Text) adItem).setLogoImage(adData.getIconUrl());
                ((AdNative2Image2Text) adItem).mediaView.setVisibility(View.GONE);
                ((AdNative2Image2Text) adItem).imageView.setVisibility(View.VISIBLE);
                ((AdNative2Image2Text) adItem).buttonView.setVisibility(clickEnabled?View.VISIBLE:View.GONE);
                ((AdNative2Image2Text) adItem).buttonView.setTag(position);
                ((AdNative2Image2Text) adItem).buttonView.setOnClickListener(clickEnabled? removeListener: null);
            } else if (adData.getAdPatternType() == 4) {
                adItem = new AdNative1Image2Text(context);
                ((AdNative1Image2Text) adItem).setLogoImage(adData.getIconUrl());
                ((AdNative1Image2Text) adItem).setTitle(adData.getTitle());
                ((AdNative1Image2Text) adItem).setText(adData.getDesc());
                ((AdNative1Image2Text) adItem).buttonView.setVisibility(clickEnabled?View.VISIBLE:View.GONE);
                ((AdNative1Image2Text) adItem).buttonView.setTag(position);
                ((AdNative1Image2Text) adItem).buttonView.setOnClickListener(clickEnabled? removeListener: null);
            }
            // The layout is added to the container before onExposured is called; that call and a
            // new AdClick are repeated on every bind.
            if (adItem != null) {
                holder.frameLayout.addView(adItem);
                adData.onExposured(adItem);
                adItem.setOnClickListener(new AdClick(adData));
            } else {
                // An unsupported pattern type leaves the container empty and is logged with an
                // exception naming the type.
                NSLog.e("NativeCustomRecyclerAdapter",
                        "生成视图失败",
                        new Exception("不支持的类型:" + adData.getAdPatternType()));
            }
        } catch (Exception e) {
            // Errors such as a non-ad element at this position are logged, and the holder keeps
            // whatever was added before the failure.
            NSLog.e("NativeCustomRecyclerAdapter", "生成视图失败", e);
        }
    }

    public boolean isAd(int position){

        if(adPositions == null)
            return false;
        // Looks up the map given to setAdPosition, so it answers by the keys passed there, not by
        // what the list now holds.
        return adPositions.get(position) != null;
    }

    public void setAdPosition(Map<Integer, NativeADDataRef> adMap, boolean clickEnabled){
        this.clickEnabled = clickEnabled;
        // With no rows, the ad map is neither stored nor inserted, and no notify is sent.
        if(items == null || items.size() == 0) {
            return;
        }

        adPositions = adMap;
        if(adMap == null){
            return;
        }
        // Inserts follow the map's iteration order against the growing list, so each shifts later
        // rows: 4 rows with keys 0 then 2 give ad, r0, ad, r1, r2, r3. A key equal to the current
        // size is skipped.
        Set<Integer> keys = adMap.keySet();
        for (int k : keys) {
            if(k >= 0 && k < items.size()){
                if(adPositions.get(k) != null){
                    items.add(k, adPositions.get(k));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the previous list object, unless rows is that same list, before replacing it and sends
     * no notify; callers must refresh.
     */
    public void setData(List rows){
        if (items != rows) {
            items.clear();
        }
        items = rows;
    }

    /**
     * Binds every non-ad row in a holder made by createViewHolder.
     */
    public abstract void bindToViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    /**
     * Wraps the bare FrameLayout that serves as the container for one ad layout.
     */
    class AdViewHolder extends RecyclerView.ViewHolder{
        public FrameLayout frameLayout;
        public AdViewHolder(View itemView) {
            super(itemView);
            frameLayout = (FrameLayout) itemView;
        }
    }

    /**
     * Passes clicks on an ad's layout to its data object; a new instance is attached on every
     * bind.
     */
    class AdClick implements View.OnClickListener{

        private NativeADDataRef adRef;

        private AdClick(NativeADDataRef ad){
            this.adRef = ad;
        }

        @Override
        public void onClick(View v) {
            if(adRef != null)
                adRef.onClicked(v);
        }
    }
}
