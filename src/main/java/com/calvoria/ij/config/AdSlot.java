package com.calvoria.ij.config;

/**
 * One settings entry: the platform's app id and position id, and the display orientation (1
 * portrait, 2 landscape).
 */
public class AdSlot {
    /**
     * appId and posId are "" when the entry lacks the key, because ADShow.getSlot reads them with
     * optString.
     */
    public String appId;
    public String posId;
    public int orientation;
}
