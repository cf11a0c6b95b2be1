/*
 * Adapts a mixed list of data rows and SDK native ads to a ListView. setData supplies the row
 * list, setAdPosition inserts each ad from a position map into that same list, and getView sends
 * ad entries to a newly built ad view and all other entries to the subclass's bindToViewHolder.
 * The position map is kept and shared with the lifecycle methods, which stop, replay, destroy or
 * scroll-notify the ads. onStop must run before onResume, because only onStop fills the list of
 * ads to resume. A visible close button on an ad removes that entry from the list.
 */
package com.calvoria.ij.h.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calvoria.ij.h.util.ListContentType;
import com.calvoria.ij.h.util.NSLog;
import com.calvoria.ij.h.view.AdNative1Image2Text;
import com.calvoria.ij.h.view.AdNative2Image2Text;
import com.calvoria.ij.h.view.AdNative3Image;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 媒体Adapter基类
 * @see NativeMediaADData
 */
public abstract class NativeMediaBaseAdapter extends BaseAdapter {
    /**
     * Holds data rows and, after setAdPosition, the ad objects spliced among them; the instanceof
     * check in getItemViewType is what tells the two apart.
     */
    private List items = new ArrayList();
    private Context context;

    //广告集合<位置,广告>
    private Map<Integer, NativeMediaADData> adMap;
    //正在播放视频的广告
    private List<NativeMediaADData> playingAds;

    //是否显示广告按钮
    private boolean buttonVisible;
    //视频广告自动播放
    private boolean autoPlay;

    public NativeMediaBaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the element itself, so it follows the ad when removals shift
        // positions; isAd instead looks up adMap keys.
        if (items.get(position) instanceof NativeMediaADData) {
            return ListContentType.TYPE_AD.ordinal();
        }
        return ListContentType.TYPE_DATA.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Returning the number of enum constants keeps every ordinal from getItemViewType between
        // 0 and the count minus 1, as ListView requires.
        return ListContentType.values().length;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * When a different list is passed, the old list is emptied before being replaced, while
     * passing the same list keeps its contents. No notify is sent here, so callers refresh the
     * view or call setAdPosition, which notifies.
     */
    public void setData(List items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Checks the position as an adMap key, which is the index the ad was inserted at. Returns
     * false until setAdPosition stores a map.
     */
    public boolean isAd(int position) {
        return adMap != null && adMap.get(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        if (ListContentType.values()[itemType] == ListContentType.TYPE_AD) {
            // Ad rows always get a newly built view and ignore convertView. The result is null
            // when the pattern type is unsupported or when building throws.
            return createAdView(position);
        } else {
            return bindToViewHolder(position, convertView, parent);
        }
    }

    /**
     * 生成广告视图
     */
    private View createAdView(int position) {
        View view = null;
        try {
            NativeMediaADData ad = (NativeMediaADData) items.get(position);
            // Each pattern type selects a different view class. Types other than 1 to 4 leave view
            // null and are logged below.
            if (ad.getAdPatternType() == 3) {
                AdNative3Image adNative3Image = new AdNative3Image(context);
                adNative3Image.setText(ad.getDesc());
                adNative3Image.setTitle(ad.getTitle());
                adNative3Image.setImages(ad.getImgList());
                // The tag records this row's position for buttonClickListener, and the listener is
                // attached only when the button is shown.
                adNative3Image.buttonView.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
                adNative3Image.buttonView.setTag(position);
                adNative3Image.buttonView.setOnClickListener(buttonVisible ? buttonClickListener : null);
                view = adNative3Image;
            } else if (ad.getAdPatternType() == 1 || ad.getAdPatternType() == 2) {
                AdNative2Image2Text adNative2Image2Text = new AdNative2Image2Text(context);
                adNative2Image2Text.setTitle(ad.getTitle());
                adNative2Image2Text.setText(ad.getDesc());
                adNative2Image2Text.setMediaImage(ad.getImgUrl());//填充多媒体视图图片
                adNative2Image2Text.setLogoImage(ad.getIconUrl());
                // The still image is shown and the media view hidden first; for type 2,
                // bindMediaView below may take over once the video is loaded.
                adNative2Image2Text.mediaView.setVisibility(View.GONE);
                adNative2Image2Text.imageView.setVisibility(View.VISIBLE);
                adNative2Image2Text.buttonView.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
                adNative2Image2Text.buttonView.setTag(position);
                adNative2Image2Text.buttonView.setOnClickListener(buttonVisible ? buttonClickListener : null);
                view = adNative2Image2Text;
            } else if (ad.getAdPatternType() == 4) {
                AdNative1Image2Text adNative1Image2Text = new AdNative1Image2Text(context);
                adNative1Image2Text.setLogoImage(ad.getIconUrl());
                adNative1Image2Text.setTitle(ad.getTitle());
                adNative1Image2Text.setText(ad.getDesc());
                adNative1Image2Text.buttonView.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
                adNative1Image2Text.buttonView.setTag(position);
                adNative1Image2Text.buttonView.setOnClickListener(buttonVisible ? buttonClickListener : null);
                view = adNative1Image2Text;
            }
            if (view != null) {
                // Exposure is reported as soon as the view is built, before ListView attaches it.
                ad.onExposured(view);
                view.setOnClickListener(new AdClick(ad));
                // Only type 2 is handled as video. A loaded video is bound to the media view using
                // autoPlay; otherwise loading is started so that a later getView can bind it.
                if (ad.getAdPatternType() == 2) {
                    if (ad.isVideoLoaded()) {
                        AdNative2Image2Text adNative2Image2Text = (AdNative2Image2Text) view;
                        adNative2Image2Text.bindMediaView(ad, true, false, autoPlay);
                    } else {
                        ad.preLoadVideo();
                    }
                }
            } else {
                // The exception is built only to carry the message into the log, not thrown.
                NSLog.e(NativeMediaRecyclerAdapter.class.getSimpleName(), "生成视图失败", new Exception("不支持的类型:" + ad.getAdPatternType()));
            }
        } catch (Exception e) {
            NSLog.e(NativeMediaRecyclerAdapter.class.getSimpleName(), "生成视图失败", e);
        }
        return view;
    }

    /**
     * 对ListViewHolder 绑定视图
     */
    public abstract View bindToViewHolder(int position, View convertView, ViewGroup parent);

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only ad buttons carry a tag, and the cast expects an Integer. Anything else is
            // caught and printed.
            if (v.getTag() != null) {
                try {
                    int position = (int) v.getTag();
                    removeItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // 把指定位置的item删除
    private void removeItem(int position) {
        // Out-of-range positions are ignored. After a removal every later row shifts up by one,
        // and notifyDataSetChanged makes the list call getView again, which retags the buttons
        // with their new positions.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Wraps a FrameLayout item view; the cast throws ClassCastException for any other view.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frameLayout;
        public AdViewHolder(View itemView){
            super(itemView);
            frameLayout = (FrameLayout)itemView;
        }
    }

    /**
     * 请在暂停页面时调用
     */
    public void onStop() {
        if (adMap != null) {
            Iterator<Integer> it = adMap.keySet().iterator();
            // playingAds is replaced on each call, so it holds only the type-2 ads that were
            // playing at the latest stop.
            playingAds = new ArrayList<>();
            int position;
            NativeMediaADData ad;
            while (it.hasNext()) {
                position = it.next();
                ad = adMap.get(position);
                if (ad != null && ad.getAdPatternType() == 2 && ad.isPlaying()) {
                    ad.stop();
                    playingAds.add(ad);
                }
            }
        }
    }

    /**
     * 请在资源释放时调用
     */
    public void onDestroy() {
        // Destroys every non-null ad in the map, including ones never shown; playingAds is left as
        // it is.
        if (adMap != null) {
            for (NativeMediaADData ad : adMap.values()) {
                if (ad != null) {
                    ad.destroy();
                }
            }
        }
    }

    /**
     * 请在Activity onResume中调用
     */
    public void onResume() {
        // Each remembered ad is played again. The list is not cleared, so repeated calls replay
        // the same ads until the next onStop.
        if (playingAds != null && playingAds.size() > 0) {
            for (NativeMediaADData ad : playingAds) {
                if (ad != null) {
                    ad.play();
                }
            }
        }
    }

    /**
     * 请在列表滑动时调用,对可见区域内已加载的视频广告调用onScroll
     */
    public void onScroll(View pView) {
        if (pView != null && pView instanceof ListView) {
            ListView listView = (ListView) pView;
            int firstPosition = listView.getFirstVisiblePosition();
            int lastPosition = listView.getLastVisiblePosition();
            if (adMap != null) {
                for (int index : adMap.keySet()) {
                    NativeMediaADData ad = adMap.get(index);
                    // adMap keys are compared with the ListView's visible range. For example, a
                    // first of 4 and a last of 9 pass an ad stored under key 6 but skip one under
                    // key 12.
                    if (index >= firstPosition && index <= lastPosition && ad != null && ad.isVideoAD() && ad.isVideoLoaded()) {
                        ad.onScroll(index, listView);
                    }
                }
            }
        }
    }

    /**
     * 设置广告投放位置
     * @param pMap 广告集
     * @param pButtonVisible 是否显示广告关闭按钮
     */
    public void setAdPosition(Map<Integer, NativeMediaADData> pMap, boolean pButtonVisible, boolean pAutoPlay) {
        buttonVisible = pButtonVisible;
        autoPlay = pAutoPlay;
        // With no data rows the flags are still stored and the list refreshed, but pMap is neither
        // kept nor inserted.
        if(items == null || items.size() == 0){
            notifyDataSetChanged();
            return;
        }
        adMap = pMap;
        if (adMap != null) {
            //预加载视频数
            int videoPreloadSize = 1;
            // Each key is checked against the current size, which grows with every insert. With
            // rows [a,b,c] and keys visited as 1 then 3: inserting at 1 gives [a,X,b,c] of size 4,
            // so key 3 still fits and gives [a,X,b,Y,c]. The result depends on the map's key
            // iteration order.
            for (int i : adMap.keySet()) {
                if (i >= 0 && i < items.size() && adMap.get(i) != null) {
                    items.add(i, adMap.get(i));
                    // The counter starts at 1 and stops at 3, so at most three type-2 ads are
                    // preloaded here; the rest start loading when their view is built.
                    if (adMap.get(i).getAdPatternType() == 2 && videoPreloadSize <= 3) {
                        adMap.get(i).preLoadVideo();
                        videoPreloadSize++;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    class AdClick implements View.OnClickListener {
        private NativeMediaADData ad;

        private AdClick(NativeMediaADData ad){
            this.ad = ad;
        }
        @Override
        public void onClick(View v) {
            if(ad != null){
                ad.onClicked(v);
            }
        }
    }

}
