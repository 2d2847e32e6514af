/*
 * Builds the home screen: a scrollable tab bar over a pager of content fragments, a side drawer
 * that opens other screens, and ads that appear only while neither of two in-app products is
 * owned. A BillingHelper created in onCreate answers those ownership checks, is handed to the
 * pager's fragments and is released in onDestroy. The ownership check runs in onCreate, runs again
 * in onResume so a purchase made elsewhere takes effect on return, and runs in showInterstitial.
 * Activity results and permission results are forwarded to every attached fragment.
 */
package com.ralbevo.fullhd.otaku;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.ralbevo.helpers.AdHelper;
import com.ralbevo.helpers.NDViewPager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.List;

import lib.billing.inapp.store.core.BillingHelper;
import lib.billing.inapp.store.core.PurchaseDetails;

public class MainActivity extends AppCompatActivity implements BillingHelper.Listener
{
    /**
     * Created and initialized in onCreate before anything asks it about purchases, passed to the
     * category and search fragments, and released in onDestroy.
     */
    private BillingHelper billingProcessor;

    Toolbar toolbar;
    Drawer drawer;
    AppCompatActivity activity;
    Context context;
    NDViewPager viewPager;
    PagerAdapter pagerAdapter;
    /**
     * Indexed by the drawer identifier minus 100 when a category item is clicked.
     */
    List<Category> categories;
    /**
     * Stays null when either product is owned, which is why onPause, onResume and onDestroy check
     * it first.
     */
    AdHelper interstitialAd;
    LinearLayout backgroundLayout;
    /**
     * Looked up from the layout in onCreate; it is destroyed and removed from backgroundLayout
     * whenever the ads are turned off.
     */
    AdView adView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The billing helper gets the result first, and super runs only when the helper does not
        // consume it. Every non-null fragment is then given the result either way, so a fragment
        // that started an activity through this one still gets its answer.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, intent))
        {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
        {
            for (Fragment fragment : fragments)
            {
                if (fragment != null)
                {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The helper has to exist before the isPurchased checks further down in this method.
        billingProcessor = new BillingHelper(this, "", this);
        billingProcessor.initialize();
        setContentView(R.layout.activity_main);

        activity = this;
        context = this;

        //always portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // initialize MobileAds
        MobileAds.initialize(this, context.getString(R.string.admob_app_id));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Tapping a tab moves the pager to the same position; reselecting or unselecting a tab
        // needs no action.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager)
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                MainActivity.this.viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }
        });
        // Create an adapter that when requested, will return a fragment representing an object in
        // the collection.
        // ViewPager and its adapters use support library fragments, so we must use
        // getSupportFragmentManager.
        viewPager = (NDViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager, attaching the adapter
        viewPager.setAdapter(pagerAdapter);
        viewPager.requestDisallowInterceptTouchEvent(true);
        // Links the tabs to the pager, so their labels come from getPageTitle and swiping the
        // pager selects the matching tab.
        tabLayout.setupWithViewPager(viewPager);

        // building drawer menu items
        DrawerBuilder drawerBuilder = new DrawerBuilder();
        drawerBuilder.withActivity(this);
        drawerBuilder.withToolbar(toolbar);
        drawerBuilder.withRootView(R.id.drawer_container);
        drawerBuilder.withActionBarDrawerToggle(true);
        drawerBuilder.withActionBarDrawerToggleAnimated(true);
        // The identifiers assigned there are the ones the click switch below dispatches on.
        drawerBuilder.addDrawerItems(buildDrawerItems(null));
        drawerBuilder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
        {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem)
            {
                // Case values must match the identifiers assigned in buildDrawerItems. An
                // identifier below 100 with no case only closes the drawer.
                switch ((int) drawerItem.getIdentifier())
                {
                    // Bookmarks
                    case 1:
                        Intent intentBookMarks = new Intent(MainActivity.this.context, FavoriteActivity.class);
                        MainActivity.this.startActivity(intentBookMarks);
                        break;

                    // News
                    case 7:
                        Intent intentBlog = new Intent(MainActivity.this.context, BlogActivity.class);
                        intentBlog.putExtra(BlogActivity.EXTRA_TYPE, BlogActivity.TYPE_NEWS);
                        MainActivity.this.startActivity(intentBlog);
                        break;

                    // Colors
                    case 3:
                        Intent intentColor = new Intent(MainActivity.this.context, CategoryActivity.class);
                        intentColor.putExtra("show_colors", true);
                        MainActivity.this.startActivity(intentColor);
                        break;

                    // Info
                    case 4:
                        Intent intentUs = new Intent(MainActivity.this.context, InfoActivity.class);
                        MainActivity.this.startActivity(intentUs);
                        break;

                    case 5:
                        Intent intent_premium = new Intent(MainActivity.this.context, PremiumActivity.class);
                        MainActivity.this.startActivity(intent_premium);
                        break;

                    // Settings
                    case 6:
                        Intent intentSettings = new Intent(MainActivity.this.context, SettingsActivity.class);
                        MainActivity.this.startActivity(intentSettings);
                        break;

                    case 10:
                        Intent intentAddWall = new Intent(MainActivity.this.context, AddWallpaperActivity.class);
                        MainActivity.this.startActivity(intentAddWall);
                        break;

                    case 8:
                        // The profile screen opens only when AccessChecker reports a logged-in
                        // user; otherwise nothing is started here.
                        if (AccessChecker.checkLoggedIn(activity))
                        {
                            Intent intentProfile = new Intent(MainActivity.this.context, ProfileActivity.class);
                            MainActivity.this.startActivity(intentProfile);
                        }
                        break;

                    case 9:
                        AccessChecker.logout(MainActivity.this.context);
                        break;

                    default:
                        // Identifiers from 100 up stand for categories. For example, identifier
                        // 103 selects categories.get(3), which opens CategoryActivity if it is a
                        // category group and SearchActivity otherwise, both keyed by its id.
                        if (drawerItem.getIdentifier() >= 100)
                        {
                            int index = (int) (drawerItem.getIdentifier() - 100);
                            if (categories.get(index).isCategoryGroup)
                            {
                                Intent intent = new Intent(MainActivity.this.context, CategoryActivity.class);
                                intent.putExtra("Category_id", categories.get(index).id);
                                MainActivity.this.startActivity(intent);
                            } else
                            {
                                Intent intent = new Intent(MainActivity.this.context, SearchActivity.class);
                                intent.putExtra("Category_id", categories.get(index).id);
                                MainActivity.this.startActivity(intent);
                            }

                        }

                        break;
                }
                // Every click closes the drawer and returns true to mark the click as handled.
                drawer.closeDrawer();
                return true;
            }
        });

        // The drawer has to be built before the ownership check below can remove its premium item.
        drawer = drawerBuilder.build();

        // An owner of either product loses the premium entry (identifier 5) and the banner;
        // invalidateOptionsMenu rebuilds the options menu to match.
        if (billingProcessor.isPurchased("android.test.purchased") || billingProcessor.isPurchased("android.test.purchased2"))
        {
            if (adView != null)
                adView.destroy();
            if (backgroundLayout != null)
            {
                backgroundLayout.removeView(adView);
            }
            drawer.removeItem(5L);
            invalidateOptionsMenu();
        }

        backgroundLayout = (LinearLayout) findViewById(R.id.background_layout);
        adView = (AdView) findViewById(R.id.adView);

        // For non-owners, this sets up the interstitial helper and a banner request that carries
        // the test devices.
        if (!billingProcessor.isPurchased("android.test.purchased") && !billingProcessor.isPurchased("android.test.purchased2"))
        {
            interstitialAd = new AdHelper(this, getResources().getString(R.string.interstitial_ad), getResources().getString(R.string.banner_ad_unit_id_bottom));
            interstitialAd.setTestDeviceIds(Constants.testDeviceIds);

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

            // Each id in Constants.testDeviceIds is registered, so those devices receive test ads.
            for (int index = 0; index < Constants.testDeviceIds.length; index++)
            {
                builder.addTestDevice(Constants.testDeviceIds[index]);
            }

            AdRequest request = builder.build();


            // The banner loads only when its unit id resource is longer than one character;
            // otherwise the view is destroyed and taken out of the layout.
            if (getResources().getString(R.string.banner_ad_unit_id_bottom).length() > 1)
            {
                adView.loadAd(request);
            } else
            {
                if (adView != null)
                {
                    adView.destroy();
                }
                if (backgroundLayout != null)
                {
                    backgroundLayout.removeView(adView);
                }
            }
        } else
        {
            // Owners of either product get no banner.
            if (adView != null)
            {
                adView.destroy();
            }
            if (backgroundLayout != null)
            {
                backgroundLayout.removeView(adView);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Ad and billing resources are released before super.onDestroy runs.
        if (interstitialAd != null)
        {
            interstitialAd.destroy();
        }
        if (billingProcessor != null)
        {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        if (interstitialAd != null)
            interstitialAd.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        // The result is passed to each non-null attached fragment rather than handled here, and
        // super is not called.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
        {
            for (Fragment fragment : fragments)
            {
                if (fragment != null)
                {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (interstitialAd != null)
            interstitialAd.resume();
        // Repeats the ownership check from onCreate, so a purchase made on the premium screen
        // removes the banner and the premium drawer item once the user comes back.
        if (billingProcessor.isPurchased("android.test.purchased") || billingProcessor.isPurchased("android.test.purchased2"))
        {
            if (adView != null)
                adView.destroy();
            if (backgroundLayout != null)
                backgroundLayout.removeView(adView);
            drawer.removeItem(5L);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns true when it has asked the ad helper to show an interstitial, which happens only for
     * non-owners, and false for owners. True does not mean an ad was shown, because the failure
     * and close callbacks do nothing.
     */
    public boolean showInterstitial() {
        if(!billingProcessor.isPurchased("android.test.purchased") && !billingProcessor.isPurchased("android.test.purchased2"))
        {
            interstitialAd.showInterstitial(new AdHelper.AdListener() {
                @Override
                public void onAdFailed() {

                }

                @Override
                public void onAdClosed() {

                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the drawer entries in display order: news, bookmarks, profile and upload, then
     * whatever addDrawerItems appends, then info, premium, settings and logout. Each identifier is
     * a key the click switch in onCreate handles, and 5 is the premium entry that is removed for
     * owners.
     */
    public IDrawerItem[] buildDrawerItems(List<Category> categories)
    {
        List<IDrawerItem> drawerItems = new ArrayList<>();

        /** News **/
        PrimaryDrawerItem item_news = new PrimaryDrawerItem();
        item_news.withIdentifier(7L);
        item_news.withName(R.string.nav_news).withIcon(FontAwesome.Icon.faw_newspaper_o);
        drawerItems.add(item_news);

        // Bookmarks
        PrimaryDrawerItem item_bookmark = new PrimaryDrawerItem();
        item_bookmark.withIdentifier(1L);
        item_bookmark.withName(R.string.nav_bookmarks).withIcon(FontAwesome.Icon.faw_star_o);
        drawerItems.add(item_bookmark);

        //=========== Profile button
        PrimaryDrawerItem item_profile = new PrimaryDrawerItem();
        item_profile.withIdentifier(8L);
        item_profile.withName(R.string.profile_title).withIcon(FontAwesome.Icon.faw_user);
        drawerItems.add(item_profile);
        //=========== end code profile button

        /** Upload **/
        PrimaryDrawerItem item_upload = new PrimaryDrawerItem();
        item_upload.withIdentifier(10L);
        item_upload.withName(R.string.upload_title).withIcon(FontAwesome.Icon.faw_upload);
        drawerItems.add(item_upload);

        // Entries added here land between upload and info.
        addDrawerItems(drawerItems);

        /** Info **/
        PrimaryDrawerItem item_info = new PrimaryDrawerItem();
        item_info.withIdentifier(4L);
        item_info.withName(R.string.nav_info).withIcon(FontAwesome.Icon.faw_question);
        drawerItems.add(item_info);

        /** Premium **/
        PrimaryDrawerItem item_premium = new PrimaryDrawerItem();
        item_premium.withIdentifier(5L);
        item_premium.withName(R.string.nav_premium).withIcon(FontAwesome.Icon.faw_diamond);
        drawerItems.add(item_premium);

        /** Settings **/
        PrimaryDrawerItem item_settings = new PrimaryDrawerItem();
        item_settings.withIdentifier(6L);
        item_settings.withName(R.string.nav_settings).withIcon(FontAwesome.Icon.faw_cog);
        drawerItems.add(item_settings);

        /** Logout **/
        PrimaryDrawerItem item_log_out = new PrimaryDrawerItem();
        item_log_out.withIdentifier(9L);
        item_log_out.withName(R.string.nav_logout).withIcon(FontAwesome.Icon.faw_sign_out);

        drawerItems.add(item_log_out);

        // Passing an empty typed array lets toArray allocate one of the right size.
        return drawerItems.toArray(new IDrawerItem[0]);
    }

    /**
     * These callbacks are required by BillingHelper.Listener. This screen reacts to none of them
     * and relies on isPurchased checks instead.
     */
    public void onBillingError(int i, Throwable throwable)
    {
    }

    private void addDrawerItems(List<IDrawerItem> drawerItems)
    {
    }

    @Override
    public void onPurchased(String s, PurchaseDetails details)
    {
    }

    public void onHistoryRestored()
    {
    }

    public void onBillingReady()
    {
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns the fragment for each tab
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter
    {
        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Maps the tab position through Constants.tabIndices to a fragment kind. Values 1 to 4
            // give CategoryFragment2 with category recent, top_rated, most_viewed or most_used; 5
            // gives bookmarks, 0 gives CategoryFragment, and any other value gives
            // SearchResultsFragment. For example, a tabIndices entry of 3 yields a most_viewed
            // list. The state adapter may call this again for a page it destroyed, so each call
            // builds a new fragment.
            int actualPostion = Constants.tabIndices[position];
            switch (actualPostion)
            {
                case 1:
                    Fragment fragment = new CategoryFragment2(billingProcessor);
                    Bundle args = new Bundle();
                    args.putString("category", "recent");
                    fragment.setArguments(args);
                    return fragment;
                case 2:
                    Fragment fragment2 = new CategoryFragment2(billingProcessor);
                    Bundle args2 = new Bundle();
                    args2.putString("category", "top_rated");
                    fragment2.setArguments(args2);

                    return fragment2;
                case 3:
                    Fragment fragment3 = new CategoryFragment2(billingProcessor);
                    Bundle args3 = new Bundle();
                    args3.putString("category", "most_viewed");
                    fragment3.setArguments(args3);
                    return fragment3;
                case 4:
                    Fragment fragment4 = new CategoryFragment2(billingProcessor);
                    Bundle args4 = new Bundle();
                    args4.putString("category", "most_used");
                    fragment4.setArguments(args4);
                    return fragment4;
                case 5:
                    return new BookmarkFragment();
                case 0:
                    return new CategoryFragment(billingProcessor);

                default:
                    return new SearchResultsFragment(billingProcessor);
            }
        }

        @Override
        public int getCount()
        {
            // The tab count is the length of tabIndices, and getPageTitle reads tabTitles at the
            // same position, so the two arrays must line up entry for entry.
            return Constants.tabIndices.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return getString(Constants.tabTitles[position]);
        }
    }
}
