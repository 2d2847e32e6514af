// Stand-in for the outside ad service's ad callbacks (no ad network here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
