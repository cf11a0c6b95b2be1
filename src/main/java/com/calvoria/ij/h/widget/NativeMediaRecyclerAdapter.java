/*
 * Adapts a mixed list of data rows and SDK native ads to a RecyclerView. setData supplies the
 * rows, setAdPosition splices ads from a position map into the same list, and each row's element
 * type decides its view type. Ad rows get an empty FrameLayout holder that onBindViewHolder
 * refills on every bind, while data rows go to the subclass's createViewHolder and
 * bindToViewHolder. The kept position map drives the lifecycle methods, which stop, replay,
 * destroy or scroll-notify the ads, and onResume replays only what the last onStop recorded. A
 * shown close button removes its ad row and rebinds the remaining rows.
 */
package com.calvoria.ij.h.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
 * 媒体类型的RecyclerAdapter基类
 * @see NativeMediaADData
 */
public abstract class NativeMediaRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds data rows and, after setAdPosition, the ad objects inserted among them;
     * getItemViewType tells them apart by element type.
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

    public NativeMediaRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * 创建Holder
     */
    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    /**
     * 对RecyclerViewHolder绑定视图
     */
    public abstract void bindToViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Overrides RecyclerView.Adapter's method. The returned ordinal reaches onCreateViewHolder,
     * which maps it back through ListContentType.values().
     */
    public int getItemViewType(int position) {
        if (items.get(position) instanceof NativeMediaADData) {
            return ListContentType.TYPE_AD.ordinal();
        }
        return ListContentType.TYPE_DATA.ordinal();
    }

    /**
     * A different list causes the old one to be emptied and then replaced, while the same list is
     * kept as is. No notification is sent, so the caller refreshes the view or calls setAdPosition
     * next.
     */
    public void setData(List items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }

    /**
     * Looks up the adMap key, which is the index at insertion time. Returns false before a map is
     * stored.
     */
    public boolean isAd(int position) {
        return adMap != null && adMap.get(position) != null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an ordinal from getItemViewType, so indexing values() stays in range. Ad
        // holders start empty because their content depends on the ad bound later.
        if (ListContentType.values()[viewType] == ListContentType.TYPE_AD) {
            return new AdViewHolder(new FrameLayout(context));
        } else {
            // createViewHolder receives only the parent, so every non-ad type gets the same kind
            // of subclass holder.
            return createViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            try {
                // A recycled holder still contains the previous ad's view, so that view is removed
                // first. On an unsupported type or an exception the frame stays empty.
                adViewHolder.frameLayout.removeAllViews();
                NativeMediaADData ad = (NativeMediaADData) items.get(position);
                View view = null;
                // The pattern type chooses the view class; only types 1 to 4 produce a view.
                if (ad.getAdPatternType() == 3) {
                    AdNative3Image adNative3Image = new AdNative3Image(context);
                    adNative3Image.setText(ad.getDesc());
                    adNative3Image.setTitle(ad.getTitle());
                    adNative3Image.setImages(ad.getImgList());
                    adNative3Image.buttonView.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
                    // The tag stores the position at bind time. removeItem rebinds the remaining
                    // rows so that this tag stays current.
                    adNative3Image.buttonView.setTag(position);
                    adNative3Image.buttonView.setOnClickListener(buttonVisible ? buttonClickListener : null);
                    view = adNative3Image;
                } else if (ad.getAdPatternType() == 1 || ad.getAdPatternType() == 2) {
                    AdNative2Image2Text adNative2Image2Text = new AdNative2Image2Text(context);
                    adNative2Image2Text.setTitle(ad.getTitle());
                    adNative2Image2Text.setText(ad.getDesc());
                    adNative2Image2Text.setMediaImage(ad.getImgUrl());//填充多媒体视图图片
                    adNative2Image2Text.setLogoImage(ad.getIconUrl());
                    // The still image is shown first; for type 2, bindMediaView below can switch
                    // to video once it is loaded.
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
                    // The view is attached to the frame before exposure is reported and click
                    // handling is set.
                    adViewHolder.frameLayout.addView(view);
                    ad.onExposured(view);
                    view.setOnClickListener(new AdClick(ad));
                    // Type 2 is the only video case. A loaded video is bound with autoPlay;
                    // otherwise preloading starts so that a later bind can show it.
                    if (ad.getAdPatternType() == 2) {
                        if (ad.isVideoLoaded()) {
                            AdNative2Image2Text adNative2Image2Text = (AdNative2Image2Text) view;
                            adNative2Image2Text.bindMediaView(ad, true, false, autoPlay);
                        } else {
                            ad.preLoadVideo();
                        }
                    }
                } else {
                    // The exception only carries the unsupported type into the log and is not
                    // thrown.
                    NSLog.e(NativeMediaRecyclerAdapter.class.getSimpleName(), "生成视图失败", new Exception("不支持的类型:" + ad.getAdPatternType()));
                }
            } catch (Exception e) {
                NSLog.e(NativeMediaRecyclerAdapter.class.getSimpleName(), "生成视图失败", e);
            }
        } else {
            // Data rows are bound entirely by the subclass.
            bindToViewHolder(holder, position);
        }
    }

    // 把广告视图绑定到holder
    private void bindAdView(AdViewHolder adViewHolder, int position) {
        // Repeats the ad branch of onBindViewHolder for a given holder: it clears the frame,
        // builds the view for the ad's pattern type, attaches it, and then handles exposure,
        // clicks and video.
        try {
            adViewHolder.frameLayout.removeAllViews();
            NativeMediaADData ad = (NativeMediaADData) items.get(position);
            View view = null;
            if (ad.getAdPatternType() == 3) {
                AdNative3Image adNative3Image = new AdNative3Image(context);
                adNative3Image.setText(ad.getDesc());
                adNative3Image.setTitle(ad.getTitle());
                adNative3Image.setImages(ad.getImgList());
                adNative3Image.buttonView.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
                // Records the bind-time position for buttonClickListener.
                adNative3Image.buttonView.setTag(position);
                adNative3Image.buttonView.setOnClickListener(buttonVisible ? buttonClickListener : null);
                view = adNative3Image;
            } else if (ad.getAdPatternType() == 1 || ad.getAdPatternType() == 2) {
                AdNative2Image2Text adNative2Image2Text = new AdNative2Image2Text(context);
                adNative2Image2Text.setTitle(ad.getTitle());
                adNative2Image2Text.setText(ad.getDesc());
                adNative2Image2Text.setMediaImage(ad.getImgUrl());
                adNative2Image2Text.setLogoImage(ad.getIconUrl());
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
                adViewHolder.frameLayout.addView(view);
                ad.onExposured(view);
                view.setOnClickListener(new AdClick(ad));
                // A loaded type-2 video is bound to the media view; otherwise preloading starts.
                if (ad.getAdPatternType() == 2) {
                    if (ad.isVideoLoaded()) {
                        AdNative2Image2Text adNative2Image2Text = (AdNative2Image2Text) view;
                        adNative2Image2Text.bindMediaView(ad, true, false, autoPlay);
                    } else {
                        ad.preLoadVideo();
                    }
                }
            } else {
                NSLog.e(NativeMediaRecyclerAdapter.class.getSimpleName(), "生成视图失败", new Exception("不支持的类型:" + ad.getAdPatternType()));
            }
        } catch (Exception e) {
            NSLog.e(NativeMediaRecyclerAdapter.class.getSimpleName(), "生成视图失败", e);
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only ad close buttons carry a tag, and a tag that is not an Integer is caught and
            // printed.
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
        // notifyItemRemoved animates the removal at this position, and notifyItemRangeChanged over
        // the whole list rebinds the remaining rows so that ad buttons get their new positions as
        // tags. For example, removing position 2 of 6 leaves 5 items, and rows 0 to 4 are rebound.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * 请在暂停页面时调用
     */
    public void onStop() {
        if (adMap != null) {
            Iterator<Integer> it = adMap.keySet().iterator();
            // Replaced on every call, so onResume sees only the ads stopped by the latest onStop.
            playingAds = new ArrayList<>();
            int position;
            NativeMediaADData ad;
            while (it.hasNext()) {
                position = it.next();
                ad = adMap.get(position);
                // Only type-2 ads that are playing are stopped and remembered.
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
        // Destroys each non-null ad in the map, whether or not it was ever shown.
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
        // Replays the remembered ads. The list is not cleared, so another onResume without an
        // onStop plays them again.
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
        if (pView != null && pView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) pView;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Visible positions are read only from a LinearLayoutManager, which includes
            // GridLayoutManager because it extends it.
            if (layoutManager instanceof LinearLayoutManager) {
                int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (adMap != null) {
                    for (int index : adMap.keySet()) {
                        NativeMediaADData ad = adMap.get(index);
                        // Keys are compared with the visible range. With first 3 and last 7, an ad
                        // under key 5 is notified and one under key 10 is not.
                        if (index >= firstPosition && index <= lastPosition && ad != null && ad.isVideoAD() && ad.isVideoLoaded()) {
                            ad.onScroll(index, recyclerView);
                        }
                    }
                }
            } else {
                // Other layout managers give no visible range, so every loaded video ad gets
                // onScroll wherever it is.
                if (adMap != null) {
                    for (int index : adMap.keySet()) {
                        NativeMediaADData ad = adMap.get(index);
                        if (ad != null && ad.isVideoAD() && ad.isVideoLoaded()) {
                            ad.onScroll(index, recyclerView);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置广告model的集合,此model集合在列表中的位置与其数据源在列表中的位置一致,不是广告位不设置model
     */
    public void setAdPosition(Map<Integer, NativeMediaADData> pMap, boolean pButtonVisible, boolean pAutoPlay) {
        buttonVisible = pButtonVisible;
        autoPlay = pAutoPlay;
        // With no data rows the flags are stored and the view refreshed, but pMap is neither kept
        // nor inserted.
        if(items == null || items.size() == 0){
            notifyDataSetChanged();
            return;
        }
        adMap = pMap;
        if (adMap != null) {
            //预加载视频数
            int videoPreloadSize = 1;
            // Keys are checked against the growing size. With rows [a,b,c] and keys visited as 1
            // then 3, the list becomes [a,X,b,c] and then [a,X,b,Y,c]. The final order depends on
            // the map's key iteration order.
            for (int i : adMap.keySet()) {
                if (i >= 0 && i < items.size() && adMap.get(i) != null) {
                    items.add(i, adMap.get(i));
                    // Starting the counter at 1 and allowing it up to 3 limits preloading here to
                    // three type-2 ads.
                    if (adMap.get(i).getAdPatternType() == 2 && videoPreloadSize <= 3) {
                        adMap.get(i).preLoadVideo();
                        videoPreloadSize++;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Passes a click anywhere on the ad view to that ad's onClicked, together with the clicked
     * view.
     */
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

    /**
     * Holds the empty frame that onBindViewHolder fills; the cast throws ClassCastException if the
     * item view is not a FrameLayout.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frameLayout;
        public AdViewHolder(View itemView){
            super(itemView);
            frameLayout = (FrameLayout)itemView;
        }
    }

}
