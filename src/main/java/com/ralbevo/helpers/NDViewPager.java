package com.ralbevo.helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The app's ViewPager for its tabs and full-screen wallpaper pages.
 */
public class NDViewPager extends ViewPager {

    public NDViewPager(Context context) {
        super(context);
    }

    public NDViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
