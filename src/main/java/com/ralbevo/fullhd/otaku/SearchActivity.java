/*
 * Hosts a SearchResultsFragment that receives this activity's intent extras unchanged as its
 * arguments, plus a bottom banner and an interstitial helper. A BillingHelper created first is
 * shared with the fragment and decides premium status. Each onResume loads the banner, unless the
 * user is premium or the banner unit id is at most one character long; in that case the banner is
 * destroyed and hidden.
 */
package com.ralbevo.fullhd.otaku;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbevo.helpers.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lib.billing.inapp.store.core.BillingHelper;

/**
 * Server wallpapers for the filters in the intent extras (Category_id, sort, color_id, color_name,
 * user_id), which SearchResultsFragment reads as its arguments. A banner shows for unpaid users.
 */
public class SearchActivity extends AppCompatActivity {
    private BillingHelper billingHelper;
    AdView adView;
    AdHelper interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingHelper = new BillingHelper(this, "", null);
        billingHelper.initialize();

        // AdHelper gets both the interstitial and the banner unit ids from the string resources.
        interstitialAd = new AdHelper(this, getResources().getString(R.string.interstitial_ad), getResources().getString(R.string.banner_ad_unit_id_bottom));
        interstitialAd.setTestDeviceIds(Constants.testDeviceIds);

        setContentView(R.layout.activity_category);

        ThemeDp.setUpBackToolbar(this);

        SearchResultsFragment fragment = new SearchResultsFragment(billingHelper);
        // getExtras is null for an intent without extras, and the fragment then gets no arguments.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commitNow();

        adView = findViewById(R.id.adView);
    }

    private boolean isPremium() {
        // The user counts as premium when either of the two product ids reports purchased.
        return billingHelper.isPurchased("android.test.purchased") || billingHelper.isPurchased("android.test.purchased2");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume, so a purchase made while the screen was paused hides
        // the banner the next time it shows.
        if (isPremium() || getResources().getString(R.string.banner_ad_unit_id_bottom).length() <= 1) {
            adView.destroy();
            adView.setVisibility(View.GONE);
            return;
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        // Each configured test device id is added to the request.
        for (int i = 0; i < Constants.testDeviceIds.length; i++) {
            builder.addTestDevice(Constants.testDeviceIds[i]);
        }
        adView.loadAd(builder.build());
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        billingHelper.release();
        super.onDestroy();
    }

    /**
     * Called when a result is opened: gets an interstitial ready without showing it.
     */
    public void loadInterstitial() {
        // Premium users get no interstitial prepared.
        if (isPremium()) {
            return;
        }
        interstitialAd.loadInterstitial();
    }
}
