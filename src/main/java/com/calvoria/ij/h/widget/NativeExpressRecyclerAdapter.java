/*
 * Backs a RecyclerView with one list mixing caller rows and ad views, moving each ad view into a
 * FrameLayout holder at bind time and handing other rows to the subclass. Elements that are Views
 * count as ads. onCreateViewHolder uses the view type to choose the holder, and onBindViewHolder
 * uses the holder class to choose the binding. setData must come before setAdPosition, which
 * splices the ad views into that list; removeADView takes one out again.
 */
package com.calvoria.ij.h.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvoria.ij.h.util.ListContentType;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class NativeExpressRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List items = new ArrayList();
    /**
     * Map from setAdPosition, keyed by the requested positions; only isAd reads it.
     */
    private Map<Integer, View> adPositions;

    public NativeExpressRecyclerAdapter(Context context){
        this.context = context;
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
        // Any View element is treated as an ad row, so data rows must be some other type.
        if (item instanceof View)
            return ListContentType.TYPE_AD.ordinal();
        else
           return ListContentType.TYPE_DATA.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof AdViewHolder){
            bindAdToHolder((AdViewHolder)holder, position);
        }else {
            bindToViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ListContentType ordinal; ad rows get an empty FrameLayout as their
        // container.
        if(ListContentType.values()[viewType] == ListContentType.TYPE_AD){
            return new AdViewHolder(new FrameLayout(context));
        }else {
            return createViewHolder(parent);
        }
    }

    private void bindAdToHolder(AdViewHolder holder, int position) {
       View adItem = (View) items.get(position);
        // The holder may still contain a different ad view from its last bind, so it is cleared
        // first.
        holder.frameLayout.removeAllViews();
        // The ad view may still sit in another holder's container, and a View can have only one
        // parent, so it is detached before being added here.
        if (adItem.getParent() != null) {
            ((ViewGroup) adItem.getParent()).removeView(adItem);
        }
        holder.frameLayout.addView(adItem);

        // Rendering is repeated on every bind of an express ad view.
        if(adItem instanceof NativeExpressADView){
            ((NativeExpressADView) adItem).render();
        }
    }

    /**
     * The view argument is not used; after the animated removal all the remaining rows are
     * rebound.
     */
    public void removeADView(int index, View view){
        items.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(0, items.size());
    }

    public boolean isAd(int position){

        if(adPositions == null)
            return false;
        // Answers by the map's keys, not by what the list holds after inserts or removals.
        return adPositions.get(position) != null;
    }

    public void setAdPosition(Map<Integer, View> adMap){

        // An empty list still triggers a full refresh, but the map is not stored and nothing is
        // inserted.
        if(items == null || items.size() == 0) {
            notifyDataSetChanged();
            return;
        }

        adPositions = adMap;
        if(adMap == null){
            return;
        }
        // Each insert goes into the list as it stands, so earlier keys shift later rows: 3 rows
        // with keys 1 then 2 give r0, ad, ad, r1, r2. A key equal to the current size is skipped.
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

    public void setData(List rows){
        // An earlier, different list is emptied before the new one is adopted, and no notify is
        // sent, so callers must refresh.
        if (items != rows) {
            items.clear();
        }
        items = rows;
    }

    public abstract void bindToViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    /**
     * Holds the FrameLayout that each bind fills with exactly one ad view.
     */
    class AdViewHolder extends RecyclerView.ViewHolder{
        public FrameLayout frameLayout;
        public AdViewHolder(View itemView) {
            super(itemView);
            frameLayout = (FrameLayout) itemView;
        }
    }
}
