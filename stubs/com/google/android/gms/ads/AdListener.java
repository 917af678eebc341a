/*
 * Stand-in for Google Mobile Ads' AdListener (an ad service that is not rebuilt here): only the
 * member that the app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when the user closes a shown ad. */
    public void onAdClosed() {
    }
}
