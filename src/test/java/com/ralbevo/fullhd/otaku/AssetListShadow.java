package com.ralbevo.fullhd.otaku;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Host fix (robolectric.properties registers it): Robolectric lists an APK's asset folder with the files of its
 * sub-folders ("Abstract/a.png"), where Android lists the folder's own entries ("Abstract").
 */
@Implements(value = AssetManager.class, minSdk = 34, shadowPicker = AssetListShadow.Picker.class)
public class AssetListShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
            names.add(name.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }

    public static class Picker implements ShadowPicker<ShadowArscAssetManager14> {
        @Override
        public Class<? extends ShadowArscAssetManager14> pickShadowClass() {
            return AssetListShadow.class;
        }
    }
}
