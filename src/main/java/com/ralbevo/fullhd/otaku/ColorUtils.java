package com.ralbevo.fullhd.otaku;

import android.graphics.Color;

public class ColorUtils {
    // True when the perceived brightness of the colour is at most one half
    public static boolean isDarkColor(int color) {
        // Black gives 1 - 0 = 1, which is not below 0.5, so the result is true. White gives 0, so
        // the result is false.
        return !(1.0D - (0.299D * (double)Color.red(color) + 0.587D * (double)Color.green(color) + 0.114D * (double)Color.blue(color)) / 255.0D < 0.5D);
    }

    /**
     * Scales R, G and B by 0.8 with truncation and keeps alpha, so 0xFF808080 becomes 0xFF666666.
     */
    public static int darkenColor(int color) {
        int newColor = color;
        newColor = (int)((float)(newColor & 255) * 0.8F) | (newColor >> 24 & 255) << 24;
        newColor |= (int)((float)(color >> 16 & 255) * 0.8F) << 16;
        newColor |= (int)((float)(color >> 8 & 255) * 0.8F) << 8;
        return newColor;
    }
}
