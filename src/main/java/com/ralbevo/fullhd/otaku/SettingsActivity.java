/*
 * Settings screen with two toggles, each bound by bindSetting to a key in the default
 * SharedPreferences. A toggle starts checked when ContentLoader.getSetting returns "1", which is
 * also the value for a key never saved. Each change writes "1" or "0" back straight away.
 */
package com.ralbevo.fullhd.otaku;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The two news settings read through ContentLoader.getSetting: "showfeatureimage" and
 * "showauthorname", kept in the default shared preferences as "1" (on) or "0" (off).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ThemeDp.setUpBackToolbar(this);
        setTitle(R.string.nav_settings);

        bindSetting(R.id.settings_show_feature_image, "showfeatureimage");
        bindSetting(R.id.settings_show_author_name, "showauthorname");
    }

    private void bindSetting(int viewId, final String key) {
        CompoundButton toggle = findViewById(viewId);
        // The state is set before the listener is attached, so showing the stored value does not
        // write it back.
        toggle.setChecked(ContentLoader.getSetting(this, key).equals("1"));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // apply updates the in-memory preferences at once and writes to disk later, so
                // getSetting sees the new value right away.
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit()
                        .putString(key, isChecked ? "1" : "0").apply();
            }
        });
    }
}
