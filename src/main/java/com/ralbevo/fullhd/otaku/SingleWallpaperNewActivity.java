/*
 * Shows a full-screen, portrait pager of wallpapers built from an item list in the launching
 * intent, one SingleWallpaperFragment2 per page. Each page also receives a category string and a
 * has-category flag, shared by every page. onCreate takes the item, category, flag, list and start
 * position from the intent on a fresh launch, or from saved state after recreation. It finishes
 * the activity when no list exists, then wires the pager. Page selections feed a counter that
 * shows an interstitial every so many swipes unless the billing helper reports either of two
 * product ids as owned.
 */
package com.ralbevo.fullhd.otaku;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralbevo.helpers.AdHelper;
import com.ralbevo.helpers.NDViewPager;

import java.util.ArrayList;
import java.util.List;

import lib.billing.inapp.store.core.BillingHelper;
import lib.billing.inapp.store.core.PurchaseDetails;

public class SingleWallpaperNewActivity extends AppCompatActivity implements BillingHelper.Listener {
    private BillingHelper billing;

    /**
     * These key names are used for the intent extras, the saved state and the fragment arguments
     * alike, so a page fragment sees the same keys the activity was started with.
     */
    public static String ITEM_KEY = "item_key";
    public static String CATEGORY_KEY = "category_key";
    public static String HAS_CATEGORY_KEY = "has_category_key";
    public static String POSITION = "position";
    public static String ITEM_LIST_KEY = "item_list_key";
    public static String TITLE_KEY = "title_key";

    String category = "";
    /**
     * category and hasCategory are set once in onCreate and copied unchanged into every page's
     * arguments.
     */
    boolean hasCategory = true;

    String selectedItem = "";
    int position = 0;
    ArrayList<String> itemList;

    NDViewPager pager;
    PagerAdapter pagerAdapter;
    AdHelper interstitialAd;
    int adClickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the ad decision below, because isPurchased is asked there.
        billing = new BillingHelper(this, "", this);
        billing.initialize();

        setContentView(R.layout.activity_single_wallpaper);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                selectedItem = extras.getString(ITEM_KEY);
                category = extras.getString(CATEGORY_KEY);
                // If the extra is missing, getBoolean yields false, so the default of true above
                // holds only when no extras bundle arrives at all.
                hasCategory = extras.getBoolean(HAS_CATEGORY_KEY);
                itemList = extras.getStringArrayList(ITEM_LIST_KEY);
                position = extras.getInt(POSITION, 0);
                String title = extras.getString(TITLE_KEY, null);
            }
        } else {
            // A saved state without the list leaves every field at its default, and the null check
            // below then closes the activity.
            if (savedInstanceState.containsKey(ITEM_LIST_KEY)) {
                itemList = (ArrayList<String>) savedInstanceState.getSerializable(ITEM_LIST_KEY);
                position = (int) savedInstanceState.getSerializable(POSITION);
                selectedItem = (String) savedInstanceState.getSerializable(ITEM_KEY);
                // The boolean and strings saved by onSaveInstanceState are read back through
                // getSerializable, and the casts restore their types.
                hasCategory = (boolean) savedInstanceState.getSerializable(HAS_CATEGORY_KEY);
                category = (String) savedInstanceState.getSerializable(CATEGORY_KEY);
            }
        }

        // The adapter counts and indexes itemList directly, so without a list no pager is built.
        if (itemList == null) {
            finish();
            return;
        }

        pager = (NDViewPager) findViewById(R.id.pager);
        pagerAdapter = new NewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The pager opens on the page index the caller passed, or page 0 when none was given.
        pager.setCurrentItem(position);
        pager.requestDisallowInterceptTouchEvent(true);

        setTitle("");

        // The ad helper is made only for users who own neither product; handlePageSelected applies
        // the same test first.
        if (!billing.isPurchased("android.test.purchased") && !billing.isPurchased("android.test.purchased2")) {
            interstitialAd = new AdHelper(SingleWallpaperNewActivity.this, getResources().getString(R.string.interstitial_ad),
                    getResources().getString(R.string.banner_ad_unit_id_bottom));
            interstitialAd.setTestDeviceIds(Constants.testDeviceIds);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                //trigger interstitial
                handlePageSelected();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }


    @Override
    public void onDestroy() {
        if (billing != null) {
            billing.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Permission results arrive at the activity, so they are passed on to the page on show
        // (the fragment whose menu is visible), not to the pages kept beside it.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isMenuVisible()) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ITEM_KEY, selectedItem);
        outState.putStringArrayList(ITEM_LIST_KEY, itemList);
        outState.putInt(POSITION, (Integer) position);
        // The flag and category are saved alongside the list so that pages recreated later get the
        // same arguments as before.
        outState.putBoolean(HAS_CATEGORY_KEY, hasCategory);
        outState.putString(CATEGORY_KEY, category);
    }

    /**
     * Pages that scroll out of range are destroyed with their state kept, and getItem is called
     * again for them. A new fragment is therefore built on each call and never reused.
     */
    private class NewPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public NewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A list with zero or one entries still gives one page, showing selectedItem.
            if (isSingleItem()) {
                return 1;
            }
            return itemList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String item = "";

            if (isSingleItem()) {
                item = selectedItem;
            } else {
                item = itemList.get(position);
            }

            Fragment fragment = new SingleWallpaperFragment2();

            // The 1 only sets the starting capacity, and the bundle grows to hold the three
            // entries put in it.
            Bundle args = new Bundle(1);
            args.putString(ITEM_KEY, item);
            args.putString(CATEGORY_KEY, category);
            args.putBoolean(HAS_CATEGORY_KEY, hasCategory);
            fragment.setArguments(args);

            return fragment;
        }
    }

    /**
     * Returns true for sizes 0 and 1; a list of 4 gives 4 pages, indexed 0 to 3.
     */
    public boolean isSingleItem() {
        return itemList.size() > 1 ? false : true;
    }

    /**
     * Called for each page selection. With the resource at, for example, 2, the first swipe only
     * raises the counter. The second swipe reaches the limit, shows the interstitial and resets
     * the counter to 0.
     */
    public void handlePageSelected() {
        if (billing.isPurchased("android.test.purchased") || billing.isPurchased("android.test.purchased2")) {
            return;
        }

        adClickCount++;
        if (adClickCount >= getResources().getInteger(R.integer.ad_shows_after_X_clicks)) {
            //show
            interstitialAd.showInterstitial(new AdHelper.AdListener() {
                @Override
                public void onAdFailed() {

                }

                @Override
                public void onAdClosed() {

                }
            });
            //reset click counter
            adClickCount = 0;
        }
    }

    /**
     * The billing callbacks are left empty; ownership is checked only through isPurchased calls.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onHistoryRestored() {

    }

    @Override
    public void onPurchased(String productId, PurchaseDetails details) {

    }

    @Override
    public void onBillingReady() {

    }
}
