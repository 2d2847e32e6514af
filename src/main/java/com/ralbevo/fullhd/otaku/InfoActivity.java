/*
 * Shows info content in portrait inside a WebView, under a toolbar whose back arrow closes the
 * screen. loadInfo asks ContentLoader for the "info" content and, in its callback, wraps the text
 * with DescriptionHtml and loads it into the WebView. Pull-to-refresh calls loadInfo again, and
 * the WebViewClient hides the refresh spinner once a page finishes. Pause, resume and destroy are
 * passed on to the WebView.
 */
package com.ralbevo.fullhd.otaku;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class InfoActivity extends AppCompatActivity {

    Context context;
    WebView webView;
    SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity);

        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        webView = (WebView) findViewById(R.id.webview_info);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // set the back arrow in the toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                InfoActivity.this.finish();
            }
        });

        //load info
        loadInfo();

        // set swipe refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadInfo();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the spinner that a pull started, once the reloaded HTML has rendered.
                swipeRefresh.setRefreshing(false);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
    }


    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Forwarding pause lets the WebView suspend its own work while the activity is hidden;
        // onResume below undoes it.
        webView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        webView.onResume();
    }


    public void loadInfo()
    {
        ContentLoader.load(context, "info", new ContentLoader.ContentCallback() {
            @Override
            public void onLoaded(String result) {
                // The charset in the MIME type and the encoding argument both say UTF-8, so
                // non-ASCII text in the wrapped HTML is decoded as UTF-8.
                webView.loadData(DescriptionHtml.wrap(result), "text/html; charset=utf-8", "utf-8");
            }
        });
    }
}
