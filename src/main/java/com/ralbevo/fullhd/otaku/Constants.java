/*
 * Holds app-wide values: test device IDs for ad requests, a base URL string, and the six main tabs
 * as parallel index and title arrays.
 */
package com.ralbevo.fullhd.otaku;

public class Constants {

    public static final String[] testDeviceIds = new String[]{};
    public static String BASE_URL = "http://wallpapers.example/";
    /**
     * Kept in the same order as tabTitles, so entry i of each array describes the same tab.
     */
    public static final int[]tabIndices = {0, 1, 2, 3, 4 ,5};
    public static final int[]tabTitles = {
            R.string.tab_categories,
            R.string.tab_recent,
            R.string.tab_best_rated,
            R.string.tab_most_viewed,
            R.string.tab_most_used,
            R.string.tab_me
    };

}
