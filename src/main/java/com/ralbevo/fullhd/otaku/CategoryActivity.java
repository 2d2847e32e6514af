/*
 * Hosts CategoryWallpapersFragment for one category. The Category_id and show_colors intent extras
 * are copied into the fragment's arguments, and this activity's BillingHelper is passed to the
 * fragment's constructor, so the helper must be created before the fragment. Purchase state
 * decides the ads: if either of two products is owned, the bottom banner is destroyed and hidden
 * on every resume and interstitials are skipped. Activity results go to the billing helper first,
 * and the helper is released in onDestroy.
 */
package com.ralbevo.fullhd.otaku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralbevo.helpers.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lib.billing.inapp.store.core.BillingHelper;
import lib.billing.inapp.store.core.PurchaseDetails;

public class CategoryActivity extends AppCompatActivity implements BillingHelper.Listener {
    private BillingHelper billingHelper;

    /**
     * Replaces the content of R.id.fragment with the given fragment.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, fragment);
        // Now, so a fragment the system restored is gone before it builds its grid.
        transaction.commitNow();
        // Rebuilds the options menu so the new fragment's items replace the old ones.
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the result first; only results it does not consume reach the
        // default handling.
        if (!this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Copied from the launching intent; false when the extra is absent.
     */
    Boolean showColors;
    /**
     * From the Category_id extra; null when the launcher did not set it.
     */
    String categoryId;
    AdView adView;
    AdHelper interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the fragment at construction time, because the fragment keeps this same
        // instance.
        billingHelper = new BillingHelper(this, "", this);
        billingHelper.initialize();

        // One helper carries both the interstitial and the bottom banner ad unit ids.
        interstitialAd = new AdHelper(this, getResources().getString(R.string.interstitial_ad), getResources().getString(R.string.banner_ad_unit_id_bottom));
        interstitialAd.setTestDeviceIds(Constants.testDeviceIds);

        setContentView(R.layout.activity_category);
        categoryId = getIntent().getStringExtra("Category_id");
        showColors = getIntent().getBooleanExtra("show_colors", false);
        Bundle args = new Bundle();
        args.putString("Category_id", categoryId);
        args.putBoolean("show_colors", showColors);
        CategoryWallpapersFragment fragment = new CategoryWallpapersFragment(billingHelper);
        fragment.setArguments(args);
        showFragment(fragment);
        // setup actionbar

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
    protected void onDestroy() {
        if (this.billingHelper != null) {
            this.billingHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so a purchase made during the session removes the banner when
        // the user returns.
        if (this.billingHelper.isPurchased("android.test.purchased") || this.billingHelper.isPurchased("android.test.purchased2")) {
            AdView adView = this.adView;
            if (adView != null) {
                adView.destroy();
            }
            this.adView.setVisibility(View.GONE);
            return;
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");    // test device ID
        // Every id in Constants.testDeviceIds is added after the fixed one.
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
     * Does nothing for a user who owns either product. The listener callbacks are empty, so
     * nothing happens after the ad closes or fails.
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
