// Plain stand-in for the ad network's AdRequest: there is no ad network here. Called members only.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
