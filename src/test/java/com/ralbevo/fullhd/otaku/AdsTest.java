/*
 * Checks banners, grid ad rows and interstitial requests against the billing state. Each test
 * starts as an unpaid user and confirms the ads are requested. It then marks a product owned
 * through BillingHelper's test hooks and confirms the ads stop.
 */
package com.ralbevo.fullhd.otaku;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import lib.billing.inapp.store.core.BillingHelper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Clears any purchase recorded by an earlier test.
     */
    @Before
    public void unpaid() {
        BillingHelper.resetForTest();
    }

    /**
     * Runs the Abstract category screen through its whole start-up, so its banner has already been
     * requested.
     */
    private static ActivityController<CategoryActivity> abstractCategory() {
        return Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("Category_id", "Abstract")).setup();
    }

    @Test
    public void bannersLoadForUnpaidUserAndGoOnceOwned() {
        List<ActivityController<? extends Activity>> screens = List.of(abstractCategory(),
                Robolectric.buildActivity(FavoriteActivity.class).setup());
        for (ActivityController<? extends Activity> screen : screens) {
            AdView banner = screen.get().findViewById(R.id.adView);
            assertNotNull(banner.getLastRequest());
            assertEquals(View.VISIBLE, banner.getVisibility());
        }
        // Owning this product must remove the banners from screens that are already open.
        BillingHelper.markOwnedForTest("android.test.purchased2");
        for (ActivityController<? extends Activity> screen : screens) {
            // The pause and resume cycle is where each screen is expected to notice the purchase,
            // then destroy and hide its banner.
            AdView banner = screen.pause().resume().get().findViewById(R.id.adView);
            assertTrue(banner.isDestroyed());
            assertEquals(View.GONE, banner.getVisibility());
        }
    }

    /**
     * Positions whose view type is 2, the type this test treats as an ad row.
     */
    private static List<Integer> adRows(RecyclerView.Adapter<?> adapter) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getItemViewType(i) == 2) rows.add(i);
        return rows;
    }

    @Test
    public void gridOfTwentyHasAdRowsUntilOwned() {
        CategoryActivity activity = abstractCategory().get();
        CategoryWallpapersFragment fragment = (CategoryWallpapersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        ArrayList<String> names = new ArrayList<>(fragment.wallpaperNames);
        // Repeating the first six names lengthens the list until the grid reaches three ad
        // positions.
        names.addAll(names.subList(0, 6));
        RecyclerView list = activity.findViewById(R.id.list);
        // The adapter uses the fragment's own billing helper, so the purchase below reaches it.
        WallpaperAdapter adapter = new WallpaperAdapter(true, "Abstract", names, null, activity, fragment.billingHelper);
        list.setAdapter(adapter);
        int exactly = View.MeasureSpec.EXACTLY;
        // A tall exact size lays out every row. RecyclerView has holders only for rows it has laid
        // out, so position 20 would otherwise have none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(99999, exactly));
        list.layout(0, 0, 1080, 99999);

        assertEquals(List.of(10, 15, 20), adRows(adapter));
        AdView ad = list.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.adView);
        assertNotNull(ad.getLastRequest());
        BillingHelper.markOwnedForTest("android.test.purchased");
        // Once owned, the adapter drops its ad rows straight away, leaving 21 rows.
        assertEquals(List.of(), adRows(adapter));
        assertEquals(21, adapter.getItemCount());
    }

    @Test
    public void viewersAskForInterstitialEveryThirdPageUntilOwned() {
        ArrayList<String> names = new ArrayList<>(List.of("abstract_01.png", "abstract_02.png", "abstract_03.png"));
        // The category viewer takes bare file names plus a category; the bookmark viewer gets the
        // same three pictures as full asset paths.
        Intent intent = new Intent().putExtra(SingleWallpaperNewActivity.ITEM_LIST_KEY, new ArrayList<>(names))
                .putExtra(SingleWallpaperNewActivity.CATEGORY_KEY, "Abstract").putExtra(SingleWallpaperNewActivity.HAS_CATEGORY_KEY, true);
        names.replaceAll(name -> "categories/Abstract/" + name);
        Intent paths = new Intent().putExtra(SingleWallpaperBookmarkActivity.ITEM_LIST_KEY, names);
        SingleWallpaperNewActivity viewer = Robolectric.buildActivity(SingleWallpaperNewActivity.class, intent).setup().get();
        SingleWallpaperBookmarkActivity bookmarks = Robolectric.buildActivity(SingleWallpaperBookmarkActivity.class, paths).setup().get();
        List<Integer> counts = new ArrayList<>();
        // After each page change, both request counts are packed as viewer times ten plus
        // bookmarks, so 11 means one request each.
        for (int page : new int[]{1, 2, 1, 0, 1, 2, 1, 0, 1}) {
            // The product becomes owned before the seventh change.
            if (counts.size() == 6) BillingHelper.markOwnedForTest("android.test.purchased");
            viewer.pager.setCurrentItem(page);
            bookmarks.pager.setCurrentItem(page);
            counts.add(viewer.interstitialAd.getInterstitialRequests() * 10 + bookmarks.interstitialAd.getInterstitialRequests());
        }
        // Counts rise only on the third and sixth changes: one request per three pages, and none
        // after the purchase.
        assertEquals(List.of(0, 0, 11, 11, 11, 22, 22, 22, 22), counts);

        // Screens opened after the purchase set up no interstitial at all.
        viewer = Robolectric.buildActivity(SingleWallpaperNewActivity.class, intent).setup().get();
        bookmarks = Robolectric.buildActivity(SingleWallpaperBookmarkActivity.class, paths).setup().get();
        for (int page : new int[]{1, 2, 1}) {
            viewer.pager.setCurrentItem(page);
            bookmarks.pager.setCurrentItem(page);
        }
        assertNull(viewer.interstitialAd);
        assertNull(bookmarks.interstitialAd);
    }
}
