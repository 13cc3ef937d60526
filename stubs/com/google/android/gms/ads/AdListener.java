// Stand-in for Google Mobile Ads (no ad service here): only the members MainActivity calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
