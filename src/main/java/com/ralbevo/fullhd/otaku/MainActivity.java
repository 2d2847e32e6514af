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

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements c.b.a.a.a.c_2.c_3
{
    private c.b.a.a.a.c_2 billingProcessor;

    Toolbar toolbar;
    Drawer drawer;
    AppCompatActivity activity;
    Context context;
    NDViewPager viewPager;
    PagerAdapter pagerAdapter;
    List<Category> categories;
    AdHelper interstitialAd;
    LinearLayout backgroundLayout;
    AdView adView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (!billingProcessor.a(requestCode, resultCode, intent))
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
        billingProcessor = new c.b.a.a.a.c_2(this, "", this);
        billingProcessor.c();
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

        tabLayout.a(new TabLayout.ViewPagerOnTabSelectedListener(viewPager)
        {
            @Override
            public void c(TabLayout.Tab tab)
            {
                MainActivity.this.viewPager.setCurrentItem(tab.c());
            }

            @Override
            public void a(TabLayout.Tab tab)
            {

            }

            @Override
            public void b(TabLayout.Tab tab)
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
        tabLayout.setupWithViewPager(viewPager);

        // building drawer menu items
        DrawerBuilder drawerBuilder = new DrawerBuilder();
        drawerBuilder.withActivity(this);
        drawerBuilder.withToolbar(toolbar);
        drawerBuilder.c(R.id.drawer_container);
        drawerBuilder.a(true);
        drawerBuilder.b(true);
        drawerBuilder.a(buildDrawerItems((List<Category>) null));
        drawerBuilder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
        {
            @Override
            public boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.i.h.c_2 drawerItem)
            {
                switch ((int) drawerItem.e())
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
                        if (drawerItem.e() >= 100)
                        {
                            int index = (int) (drawerItem.e() - 100);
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
                drawer.a();
                return true;
            }
        });

        drawer = drawerBuilder.build();

        if (billingProcessor.d("android.test.purchased") || billingProcessor.d("android.test.purchased2"))
        {
            if (adView != null)
                adView.a();
            if (backgroundLayout != null)
            {
                backgroundLayout.removeView(adView);
            }
            drawer.a(5L);
            invalidateOptionsMenu();
        }

        backgroundLayout = (LinearLayout) findViewById(R.id.background_layout);
        adView = (AdView) findViewById(R.id.adView);

        if (!billingProcessor.d("android.test.purchased") && !billingProcessor.d("android.test.purchased2"))
        {
            interstitialAd = new AdHelper(this, getResources().getString(R.string.interstitial_ad), getResources().getString(R.string.banner_ad_unit_id_bottom));
            interstitialAd.setTestDevices(Constants.testDeviceIds);

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.b("B3EEABB8EE11C2BE770B684D95219ECB");

            for (int index = 0; index < Constants.testDeviceIds.length; index++)
            {
                builder.b(Constants.testDeviceIds[index]);
            }

            AdRequest request = builder.build();


            if (getResources().getString(R.string.banner_ad_unit_id_bottom).length() > 1)
            {
                adView.loadAd(request);
            } else
            {
                if (adView != null)
                {
                    adView.a();
                }
                if (backgroundLayout != null)
                {
                    backgroundLayout.removeView(adView);
                }
            }
        } else
        {
            if (adView != null)
            {
                adView.a();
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
        if (interstitialAd != null)
        {
            interstitialAd.destroy();
        }
        if (billingProcessor != null)
        {
            billingProcessor.g();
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
        if (billingProcessor.d("android.test.purchased") || billingProcessor.d("android.test.purchased2"))
        {
            if (adView != null)
                adView.a();
            if (backgroundLayout != null)
                backgroundLayout.removeView(adView);
            drawer.a(5L);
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

    public boolean showInterstitial() {
        if(!billingProcessor.d("android.test.purchased") && !billingProcessor.d("android.test.purchased2"))
        {
            interstitialAd.show(new AdHelper.AdListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onClosed() {

                }
            });
            return true;
        } else {
            return false;
        }
    }

    public com.mikepenz.materialdrawer.i.h.c_2[] buildDrawerItems(List<Category> categories)
    {
        List<com.mikepenz.materialdrawer.i.h.c_2> drawerItems = new ArrayList<>();

        /** News **/
        com.mikepenz.materialdrawer.i.g item_news = new com.mikepenz.materialdrawer.i.g();
        item_news.a(7L);
        item_news.a(R.string.nav_news).a(FontAwesome.Icon.faw_newspaper_o);
        drawerItems.add(item_news);

        // Bookmarks
        com.mikepenz.materialdrawer.i.g item_bookmark = new com.mikepenz.materialdrawer.i.g();
        item_bookmark.a(1L);
        item_bookmark.a(R.string.nav_bookmarks).a(FontAwesome.Icon.faw_star_o);
        drawerItems.add(item_bookmark);

        //=========== Profile button
        com.mikepenz.materialdrawer.i.g item_profile = new com.mikepenz.materialdrawer.i.g();
        item_profile.a(8L);
        item_profile.a(R.string.profile_title).a(FontAwesome.Icon.faw_user);
        drawerItems.add(item_profile);
        //=========== end code profile button


        addDrawerItems(drawerItems);

        /** Info **/
        com.mikepenz.materialdrawer.i.g item_info = new com.mikepenz.materialdrawer.i.g();
        item_info.a(4L);
        item_info.a(R.string.nav_info).a(FontAwesome.Icon.faw_question);
        drawerItems.add(item_info);

        /** Settings **/
        com.mikepenz.materialdrawer.i.g item_settings = new com.mikepenz.materialdrawer.i.g();
        item_settings.a(6L);
        item_settings.a(R.string.nav_settings).a(FontAwesome.Icon.faw_cog);
        drawerItems.add(item_settings);

        /** Logout **/
        com.mikepenz.materialdrawer.i.g item_log_out = new com.mikepenz.materialdrawer.i.g();
        item_log_out.a(9L);
        item_log_out.a(R.string.nav_logout).a(FontAwesome.Icon.faw_sign_out);

        drawerItems.add(item_log_out);

        return drawerItems.toArray(new com.mikepenz.materialdrawer.i.h.c_2[0]);
    }

    public void a(int i, Throwable throwable)
    {
    }

    private void addDrawerItems(List<com.mikepenz.materialdrawer.i.h.c_2> drawerItems)
    {
    }

    @Override
    public void a(String s, c.b.a.a.a.h details)
    {
    }

    public void e()
    {
    }

    public void f()
    {
    }

    /**
     * A {@link androidx.fragment.app.n} that returns the fragment for each tab
     */
    private class TabPagerAdapter extends androidx.fragment.app.n
    {
        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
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
                    return new MeFragment(billingProcessor);
                case 0:
                    return new CategoryFragment(billingProcessor);

                default:
                    return new SearchResultsFragment(billingProcessor);
            }
        }

        @Override
        public int getCount()
        {
            return Constants.tabIndices.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return getString(Constants.tabTitles[position]);
        }
    }
}
