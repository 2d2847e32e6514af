/*
 * Profile screen that shows the stored user's name and, in a SearchResultsFragment, the wallpapers
 * filtered by the stored user id. It creates and initializes a BillingHelper before handing it to
 * the fragment, and releases it in onDestroy.
 */
package com.ralbevo.fullhd.otaku;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lib.billing.inapp.store.core.BillingHelper;

/**
 * The signed-in user's name and the wallpapers they uploaded.
 */
public class ProfileActivity extends AppCompatActivity {
    private BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingHelper = new BillingHelper(this, "", null);
        billingHelper.initialize();

        setContentView(R.layout.activity_profile);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ThemeDp.setUpBackToolbar(this);
        setTitle(R.string.profile_title);

        ((TextView) findViewById(R.id.profile_name)).setText(AccessChecker.getName(this));

        Bundle args = new Bundle();
        // A guest gets id 0 here, since AccessChecker returns 0 when no user is stored.
        args.putInt("user_id", AccessChecker.getUserId(this));
        SearchResultsFragment fragment = new SearchResultsFragment(billingHelper);
        fragment.setArguments(args);
        // commitNow adds the fragment synchronously, so it is in place before onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.profile_wallpapers, fragment).commitNow();
    }

    @Override
    protected void onDestroy() {
        if (billingHelper != null) {
            billingHelper.release();
        }
        super.onDestroy();
    }
}
