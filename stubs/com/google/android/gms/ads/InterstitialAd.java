// Stand-in for Google Mobile Ads (no ad service here): only the members MainActivity calls.
// loadAd makes it loaded; show() plays no ad and, as when an ad is closed, unloads it and calls
// the listener's onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Loaded at once here; the real load is asynchronous and reports through the listener.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
