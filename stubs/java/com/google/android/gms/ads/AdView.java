// Stand-in for the outside ad service's banner (no ad network here): an empty view that only
// records the last request it was asked to load and whether it was destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest lastRequest;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    public void destroy() {
        destroyed = true;
        lastRequest = null;
    }

    public AdRequest getLastRequest() {
        return lastRequest;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
