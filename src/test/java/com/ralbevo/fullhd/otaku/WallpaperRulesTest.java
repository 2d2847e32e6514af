/*
 * Checks, with billing unpaid, which row kind WallpaperAdapter gives each grid position, and that
 * its picture rows map back to wallpaper indexes 0, 1, 2 in order. It also checks ColorUtils'
 * darkness test and darkening on fixed colours.
 */
package com.ralbevo.fullhd.otaku;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.billing.inapp.store.core.BillingHelper;

/** WallpaperAdapter's grid rows and wallpaper indexes, and ColorUtils. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRulesTest {

    @Test
    public void unpaidGridRowsAndWallpaperIndexes() {
        // Clears products that other tests marked owned, since the expected layouts include ad
        // rows.
        BillingHelper.resetForTest();
        Context context = RuntimeEnvironment.getApplication();
        // Row types (0 picture, 1 rate card, 2 ad) for 2, 10 and 20 pictures, ads every 5 rows from 10.
        String[] layouts = {"00", "000100000020", "000100000020000200002000"};
        for (String layout : layouts) {
            // One file per picture row: "000100000020" keeps its ten 0s, so the adapter gets ten
            // files.
            ArrayList<String> files = new ArrayList<>(Collections.nCopies(layout.replaceAll("[12]", "").length(), "x.png"));
            WallpaperAdapter grid = new WallpaperAdapter(true, "City", files, null, context, new BillingHelper(context, "", null));
            StringBuilder types = new StringBuilder();
            List<Integer> indexes = new ArrayList<>();
            for (int row = 0; row < grid.getItemCount(); row++) {
                types.append(grid.getItemViewType(row));
                // Picture rows only. In "000100000020", row 4 follows the rate card and must give
                // index 3.
                if (grid.getItemViewType(row) == 0) indexes.add(WallpaperAdapter.getWallpaperPosition(row, context));
            }
            assertEquals(layout, types.toString());
            for (int i = 0; i < files.size(); i++) assertEquals(i, (int) indexes.get(i));
        }
    }

    @Test
    public void colorUtilsJudgesDarknessAndDarkensByAFifth() {
        assertTrue(ColorUtils.isDarkColor(Color.BLACK));
        assertFalse(ColorUtils.isDarkColor(Color.WHITE));
        // 0x80 is 128, and 128 less a fifth is 102.4, expected as 102 (0x66) per channel, with
        // alpha kept at 0xFF.
        assertEquals(0xFF666666, ColorUtils.darkenColor(0xFF808080));
    }
}
