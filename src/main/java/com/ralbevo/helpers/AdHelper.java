/*
 * Wraps one InterstitialAd. loadInterstitial fetches an ad ahead of time. showInterstitial either
 * shows the ad and reports its close through the caller's listener, or starts a load. While
 * paused, set by pause and cleared by resume, show acts as if no ad were loaded. Each close
 * reloads, so the next show can find an ad ready.
 */
package com.ralbevo.helpers;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads and shows the full-screen ad. A show request while no ad is loaded (or while the screen is
 * paused) starts a load and reports onAdFailed.
 */
public class AdHelper {

    public interface AdListener {
        void onAdClosed();

        void onAdFailed();
    }

    private final InterstitialAd interstitial;
    /**
     * Empty by default, so requests name no test devices until setTestDeviceIds is called.
     */
    private String[] testDeviceIds = new String[0];
    private boolean paused;
    private int interstitialRequests;

    public AdHelper(Activity activity, String interstitialId, String bannerId) {
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(interstitialId);
    }

    public void setTestDeviceIds(String[] testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public void loadInterstitial() {
        // An ad that is already loaded is kept rather than requested again.
        if (interstitial.isLoaded()) {
            return;
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String id : testDeviceIds) {
            builder.addTestDevice(id);
        }
        interstitial.loadAd(builder.build());
    }

    public void showInterstitial(final AdListener listener) {
        // Counted before the checks, so failed and paused attempts are counted too.
        interstitialRequests++;
        if (paused || !interstitial.isLoaded()) {
            loadInterstitial();
            listener.onAdFailed();
            return;
        }
        // Replaced on each show, so only the latest caller's listener hears the close.
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                listener.onAdClosed();
                loadInterstitial();
            }
        });
        interstitial.show();
    }

    /**
     * How many times a screen asked for the full-screen ad.
     */
    public int getInterstitialRequests() {
        return interstitialRequests;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        // Drops the callback, so a later close no longer reaches a screen's listener.
        interstitial.setAdListener(null);
    }
}
