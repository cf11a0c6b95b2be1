// Stand-in for the ad platform's SDK: a custom-rendered native ad the library's caller hands in.
// Plain data; exposure and click reports go to the service, which keeps nothing of them.
package com.qq.e.ads.nativ;

import android.view.View;

import java.util.List;

public class NativeADDataRef {
    private final int patternType;
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imgUrl;
    private final List<String> imgList;
    private final boolean app;

    public NativeADDataRef(int patternType, String title, String desc, String iconUrl, String imgUrl, List<String> imgList, boolean isApp) {
        this.patternType = patternType;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imgUrl = imgUrl;
        this.imgList = imgList;
        this.app = isApp;
    }

    public int getAdPatternType() {
        return patternType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public boolean isAPP() {
        return app;
    }

    public void onExposured(View view) {
    }

    public void onClicked(View view) {
    }
}
