/*
 * Sets up app-wide libraries at process start: multidex in attachBaseContext, then the Facebook
 * SDK and OneSignal push notifications in onCreate.
 */
package com.ralbevo.fullhd.otaku;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.onesignal.OneSignal;

public class WallpaperApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here so that classes from secondary dex files load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);

        // OneSignal shows messages as notifications even while the app is in front, and
        // unsubscribes when the user turns notifications off. The options are set first, and init
        // applies them.
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();
    }
}
