// Stand-in for the ad service's listener: the ad service is not rebuilt here (see README).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
