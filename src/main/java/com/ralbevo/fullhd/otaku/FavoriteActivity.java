/*
 * Hosts the favorites screen, locked to portrait, with a toolbar whose up arrow finishes the
 * activity and a bottom banner ad. BookmarkFragment calls showInterstitialAd here after opening a
 * wallpaper when this activity is its host. On each resume, owning either of two products destroys
 * and hides the banner. Otherwise the banner loads, provided the banner unit id is at least two
 * characters long.
 */
package com.ralbevo.fullhd.otaku;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralbevo.helpers.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lib.billing.inapp.store.core.BillingHelper;
import lib.billing.inapp.store.core.PurchaseDetails;

public class FavoriteActivity extends AppCompatActivity implements BillingHelper.Listener {

    AdView adView;
    Toolbar toolbar;
    AdHelper interstitialAd;
    private BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingHelper = new BillingHelper(this, "", this);
        // Initialized before any ad decision, since onResume and showInterstitialAd both query it
        // for purchases.
        billingHelper.initialize();

        interstitialAd = new AdHelper(this, getResources().getString(R.string.interstitial_ad), getResources().getString(R.string.banner_ad_unit_id_bottom));
        interstitialAd.setTestDeviceIds(Constants.testDeviceIds);


        setContentView(R.layout.activity_favorite);

        // Fixed to portrait whatever the device rotation is.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setup actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     finish();
                                                 }
                                             }
        );


        adView = (AdView) findViewById(R.id.adView);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Purchase state is read on every resume, so a new purchase hides the banner the next time
        // this screen comes back.
        if (this.billingHelper.isPurchased("android.test.purchased") || this.billingHelper.isPurchased("android.test.purchased2")) {
            AdView adView2 = this.adView;
            if (adView2 != null) {
                adView2.destroy();
            }
            this.adView.setVisibility(View.GONE);
            return;
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");    // test device ID
        for (int i = 0; i < Constants.testDeviceIds.length; i++) {
            builder.addTestDevice(Constants.testDeviceIds[i]);
        }
        AdRequest adRequest = builder.build();
        // Start loading the ad in the background.
        if (getResources().getString(R.string.banner_ad_unit_id_bottom).length() > 1) {
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        } else {
            if (adView != null) {
                adView.destroy();
            }
            adView.setVisibility(View.GONE);
        }
    }



    /**
     * Entry point used by BookmarkFragment.refreshHost; owners of either product never see the
     * interstitial.
     */
    public void showInterstitialAd() {
        if (this.billingHelper.isPurchased("android.test.purchased") || this.billingHelper.isPurchased("android.test.purchased2")) {
            return;
        }
        interstitialAd.showInterstitial(new AdHelper.AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailed() {

            }
        });
    }

    @Override
    public void onPurchased(String productId, PurchaseDetails details) {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingReady() {

    }

    @Override
    public void onHistoryRestored() {

    }
}
