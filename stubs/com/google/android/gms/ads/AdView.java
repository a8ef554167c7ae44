// Plain stand-in for the ad network's banner AdView: loading shows a placeholder strip saying "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(0xff000000);
        setBackgroundColor(0xffd0d0d0);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }
}
