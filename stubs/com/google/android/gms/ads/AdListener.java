// Plain stand-in for the ad network's AdListener: callbacks with empty bodies, to be overridden.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
