/*
 * Stand-in for Google Mobile Ads' AdView (an ad service that is not rebuilt here): the app only
 * declares fields of this type.
 */
package com.google.android.gms.ads;

/**
 * Extends nothing here, so it can't be placed in a layout, unlike the public AdView, which is a
 * ViewGroup.
 */
public class AdView {
}
