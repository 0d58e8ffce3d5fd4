// Stand-in for the ad SDK's AdListener (no ad service runs here): only what MainActivity calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
