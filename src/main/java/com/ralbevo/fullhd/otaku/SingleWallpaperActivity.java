/*
 * Creates one BillingHelper for the screen's life, gives it to every detail page the pager builds,
 * and releases it in onDestroy. The id array from the intent sets both the page count and each
 * page's argument. Without that array the screen closes before the pager is set up. Permission
 * answers are passed on to every fragment the manager holds at that moment.
 */
package com.ralbevo.fullhd.otaku;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralbevo.helpers.NDViewPager;

import lib.billing.inapp.store.core.BillingHelper;

/**
 * Pager over server wallpaper ids (ITEM_LIST_KEY, an int[]), opened at POSITION_KEY; each page is a
 * WallpaperDetailFragment given its id under EXTRA_WALLPAPER_ID.
 */
public class SingleWallpaperActivity extends AppCompatActivity {
    public static String ITEM_LIST_KEY = "item_list_key";
    public static String POSITION_KEY = "position_key";
    public static String EXTRA_WALLPAPER_ID = "wallpaper_id";

    private BillingHelper billing;
    int[] ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the ids check, so billing is never null when onDestroy releases it, even if
        // the screen closes at once.
        billing = new BillingHelper(this, "", null);
        billing.initialize();

        setContentView(R.layout.activity_single_wallpaper);

        ThemeDp.setUpBackToolbar(this);
        setTitle("");

        ids = getIntent().getIntArrayExtra(ITEM_LIST_KEY);
        if (ids == null) {
            finish();
            return;
        }

        NDViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return ids.length;
            }

            @Override
            public Fragment getItem(int position) {
                // getItem can run again for a position whose page was destroyed, so each call
                // builds a new fragment from ids[position].
                Fragment fragment = new WallpaperDetailFragment(billing);
                Bundle args = new Bundle();
                args.putInt(EXTRA_WALLPAPER_ID, ids[position]);
                fragment.setArguments(args);
                return fragment;
            }
        });
        // Without the extra the pager opens at page 0.
        pager.setCurrentItem(getIntent().getIntExtra(POSITION_KEY, 0));
    }

    /**
     * The detail pages ask for the storage permission through this activity, so its answer is
     * passed on to them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getFragments lists only the fragments attached now, so pages the adapter has already
        // destroyed don't get the answer.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while the activity it was built with is still around.
        billing.release();
        super.onDestroy();
    }
}
