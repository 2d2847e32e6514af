/*
 * Shows a web page in a portrait activity with a toolbar back button and pull-to-refresh. The page
 * address and screen title come from the "url" and "title" intent extras. loadPage does both the
 * first load and every refresh. A custom WebViewClient stops the refresh spinner once a page
 * finishes. The WebView is paused, resumed and destroyed along with the activity.
 */
package com.ralbevo.fullhd.otaku;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class WebActivity extends AppCompatActivity {
    WebView webView;
    SwipeRefreshLayout swipeRefresh;
    /**
     * url is read once in onCreate. A refresh loads this same address again, even after links
     * inside the page have been followed.
     */
    String url, title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_activity);

        //make the app portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //find views
        webView = (WebView) findViewById(R.id.webview_info);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);

        //get arguments
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        setTitle(title);

        //create toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //load the webview
        loadPage();

        //setup swipe to refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadPage();
            }
        });

        //handle web view client
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //stop refreshing
                swipeRefresh.setRefreshing(false);
            }
        });

        //enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's work while the activity is in the background; onResume below
        // restarts it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Called on create and by each pull-to-refresh, always with the url field read from the
     * intent.
     */
    public void loadPage() {
        webView.loadUrl(url);
    }
}
