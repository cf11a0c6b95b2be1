package com.calvoria.ij.h.view;

/**
 * The reward page in landscape: AdVideoActivity's behaviour; the orientation comes from its
 * manifest entry (screenOrientation landscape).
 */
public class AdVideoLandscapeActivity extends AdVideoActivity {
}
