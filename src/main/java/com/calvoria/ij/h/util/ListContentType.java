package com.calvoria.ij.h.util;

/**
 * Row kinds of the list adapters; the ordinal is the view type.
 */
public enum ListContentType {
    /**
     * The ordinals are the adapters' view type numbers, so reordering the constants changes them.
     */
    TYPE_DATA,
    TYPE_AD
}
