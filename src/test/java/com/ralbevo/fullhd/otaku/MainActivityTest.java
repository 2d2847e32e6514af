/*
 * Checks what MainActivity shows depending on the purchase state that BillingHelper's test hooks
 * hold. An unpaid user gets six tabs, the full drawer and a requested banner. An owned purchase
 * removes the banner, the premium drawer entry (id 5) and the interstitial, and makes
 * PremiumActivity finish as soon as it starts. The last test follows the drawer's premium entry to
 * PremiumActivity's buy buttons and shows that the screen changes only after ownership is recorded
 * and picked up on a pause and resume.
 */
package com.ralbevo.fullhd.otaku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.core.view.GravityCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import lib.billing.inapp.store.core.BillingHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clears BillingHelper's test state before each test, so that ownership marked in one test
     * does not carry into the next.
     */
    @Before
    public void unpaid() {
        BillingHelper.resetForTest();
    }

    /**
     * Collects the drawer item identifiers in drawer order, so assertions can check both which
     * entries are present and their order.
     */
    private static List<Long> drawerIds(MainActivity activity) {
        List<Long> ids = new ArrayList<>();
        for (IDrawerItem item : activity.drawer.getDrawerItems()) ids.add(item.getIdentifier());
        return ids;
    }

    @Test
    public void startShowsTabsDrawerAndBannerForUnpaidUser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof WallpaperApplication);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(6, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_categories), tabs.getTabAt(0).getText().toString());
        activity.drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        assertTrue(activity.drawer.isDrawerOpen());
        // The exact order of entries is asserted; 5 is the premium entry, which selection 5 turns
        // into a PremiumActivity start in the last test.
        assertEquals(List.of(7L, 1L, 8L, 10L, 4L, 5L, 6L, 9L), drawerIds(activity));
        AdView banner = activity.findViewById(R.id.adView);
        assertNotNull(banner.getLastRequest());
    }

    @Test
    public void purchaseHidesBannerAndPremiumEntry() {
        BillingHelper.markOwnedForTest("android.test.purchased");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNull(activity.findViewById(R.id.adView));
        assertFalse(drawerIds(activity).contains(5L));
        assertFalse(activity.showInterstitial());
        // Even when PremiumActivity is opened directly, it is already finishing once the purchase
        // is owned.
        assertTrue(Robolectric.buildActivity(PremiumActivity.class).setup().get().isFinishing());
    }

    @Test
    public void premiumButtonsStartPurchasesThatLeaveUserUnpaidUntilOwned() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().drawer.setSelection(5L, true);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), started.getComponent().getClassName());
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, started).setup().get();
        premium.findViewById(R.id.btn_buy1).performClick();
        premium.findViewById(R.id.btn_buy2).performClick();
        // Each button records one purchase request, in click order, yet requests alone leave the
        // user unpaid.
        assertEquals(List.of("android.test.purchased", "android.test.purchased2"), BillingHelper.purchaseRequestsForTest());
        assertFalse(premium.isFinishing());
        // The pause and resume cycle lets MainActivity read ownership again; with only requests
        // recorded, the premium entry and the banner stay.
        main.pause().resume();
        assertTrue(drawerIds(main.get()).contains(5L));
        AdView banner = main.get().findViewById(R.id.adView);
        assertNotNull(banner.getLastRequest());

        BillingHelper.markOwnedForTest("android.test.purchased");
        main.pause().resume();
        assertFalse(drawerIds(main.get()).contains(5L));
        // The banner obtained earlier is destroyed and removed from the layout once the resume
        // sees the owned purchase.
        assertTrue(banner.isDestroyed());
        assertNull(main.get().findViewById(R.id.adView));
    }
}
