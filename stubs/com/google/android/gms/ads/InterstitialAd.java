// Plain stand-in for the ad network's InterstitialAd. There is no ad network here: every load
// fails, reported to the listener on the main thread, as the real one reports a failed request.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    /** The code the real network gives when it has no ad to fill the request. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** The listener is read when the failure is reported, so one set after this call hears it. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Never reached here: no ad ever loads. */
    public void show() {
    }
}
