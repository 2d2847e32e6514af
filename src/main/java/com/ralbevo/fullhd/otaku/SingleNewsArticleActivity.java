/*
 * Opens a portrait-only news screen with a back toolbar. It puts one SingleNewsFragment into
 * R.id.news_article_fragment, and copies the article id from the launching intent into the
 * fragment's arguments under the same key.
 */
package com.ralbevo.fullhd.otaku;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts SingleNewsFragment for the article whose id comes in the NEWS_ID_KEY extra.
 */
public class SingleNewsArticleActivity extends AppCompatActivity {
    public static final String NEWS_ID_KEY = "news_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_news_article);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ThemeDp.setUpBackToolbar(this);
        setTitle(R.string.nav_news);

        // Only on first creation: after a recreation the fragment manager restores the fragment it
        // already holds. A missing extra passes id 0.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt(NEWS_ID_KEY, getIntent().getIntExtra(NEWS_ID_KEY, 0));
            SingleNewsFragment fragment = new SingleNewsFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.news_article_fragment, fragment).commit();
        }
    }
}
