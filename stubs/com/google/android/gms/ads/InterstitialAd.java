/*
 * Stand-in for Google Mobile Ads' InterstitialAd (an ad service that is not rebuilt here): no
 * network and no ad window. loadAd makes the ad loaded at once; show uses it up and reports it
 * closed, as when the user closes the ad. Each load and show is logged under the tag "Ads".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "load " + mAdUnitId);
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Reports a close even when nothing is loaded, unlike the public class, which then shows
     * nothing.
     */
    public void show() {
        Log.i("Ads", "show " + mAdUnitId);
        mLoaded = false;
        if (mListener != null) {
            mListener.onAdClosed();
        }
    }
}
