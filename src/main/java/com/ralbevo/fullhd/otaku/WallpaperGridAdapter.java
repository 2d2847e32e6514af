package com.ralbevo.fullhd.otaku;

import android.content.Context;
import android.widget.AdapterView;

import java.util.ArrayList;

import lib.billing.inapp.store.core.BillingHelper;

/**
 * WallpaperAdapter over whole asset paths ("categories/<folder>/<file>"), as the random-pick tabs
 * and the favorites list hold them: same rows, rate card and ads, with no folder prefixed.
 */
public class WallpaperGridAdapter extends WallpaperAdapter {

    WallpaperGridAdapter(boolean useCategoryPath, ArrayList<String> paths, AdapterView.OnItemClickListener itemListener, Context context, BillingHelper billingHelper) {
        super(useCategoryPath, null, paths, itemListener, context, billingHelper);
    }
}
