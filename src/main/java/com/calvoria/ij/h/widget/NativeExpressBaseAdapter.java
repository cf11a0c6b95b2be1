/*
 * Backs a ListView whose single list holds caller rows and ready-made ad views, returning the ad
 * views themselves and passing other rows to bindToViewHolder. Any element that is a View counts
 * as an ad, so data rows must be some other type. setData installs the rows, and setAdPosition
 * then splices the ad views into that list.
 */
package com.calvoria.ij.h.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvoria.ij.h.util.ListContentType;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class NativeExpressBaseAdapter extends BaseAdapter{
    private Context context;
    private List items = new ArrayList();
    /**
     * Map from setAdPosition keyed by the requested positions; only isAd reads it.
     */
    private Map<Integer, View> adPositions;

    public NativeExpressBaseAdapter(Context context) {
        this.context = context;
    }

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
        if (item instanceof View) {
            return ListContentType.TYPE_AD.ordinal();
        }else{
            return ListContentType.TYPE_DATA.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        return ListContentType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (ListContentType.values()[type] == ListContentType.TYPE_AD) {
            View adItem = (View) items.get(position);
            // A View can have only one parent, so the ad is detached from any row it was shown in
            // before being returned again.
            if (adItem.getParent() != null) {
                ((ViewGroup) adItem.getParent()).removeView(adItem);
            }
            // render is called on every getView of an express ad view, not only the first.
            if(adItem instanceof NativeExpressADView){
                ((NativeExpressADView) adItem).render();
            }
            return adItem;
        } else {
            return bindToViewHolder(position, convertView, parent);
        }
    }

    /**
     * Only index is read; the view argument is unused, and no range check is made before the
     * removal.
     */
    public void removeADView(int index, View view){
        items.remove(index);
        notifyDataSetChanged();
    }

    public boolean isAd(int position){

        if(adPositions == null)
            return false;
        return adPositions.get(position) != null;
    }

    public void setAdPosition(Map<Integer, View> adMap){

        // An empty list still triggers a refresh here, but the map is not stored and nothing is
        // inserted.
        if(items == null || items.size() == 0) {
            notifyDataSetChanged();
            return;
        }

        adPositions = adMap;
        if(adMap == null){
            return;
        }
        // Keys are used in map iteration order against the growing list, so each insert shifts
        // later rows, and a key equal to the current size is skipped.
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
     * Clears the old list object unless rows is that same list, then adopts rows without notifying.
     */
    public void setData(List rows){
        if (items != rows) {
            items.clear();
        }
        items = rows;
    }
}
