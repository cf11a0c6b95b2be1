// Stand-in for the ad platform's SDK: whether an app ad asks before downloading.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default,
    NOConfirm
}
