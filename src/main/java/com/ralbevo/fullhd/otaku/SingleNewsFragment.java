/*
 * Shows one news article loaded by id: the title, a formatted date with an optional author, an
 * HTML body in a WebView, a comments button and, when the showfeatureimage setting is "1", a
 * pull-to-zoom header with the first photo and a photo count. onCreateView chooses the layout from
 * that setting, wires the views, starts NewsArticle.loadArticle and fills the views in its
 * callback, where it also stores the article in a field. openFullScreenImage reads that field, so
 * tapping the header does nothing until the article has arrived. The WebView is paused, resumed
 * and destroyed along with the fragment.
 */
package com.ralbevo.fullhd.otaku;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbevo.helpers.ApiConfig;
import com.ralbevo.helpers.SwipeListener;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.mikepenz.iconics.view.IconicsTextView;
import com.squareup.picasso.Picasso;

public class SingleNewsFragment extends Fragment {
    TextView titleView;
    TextView dateView;
    WebView webView;

    NewsArticle article;
    PullToZoomScrollViewEx zoomScrollView;
    ImageView featureImage;
    IconicsTextView photosCount;
    int newsId;
    /**
     * Read once in onCreateView; it decides which layout is inflated and whether featureImage and
     * photosCount are set at all.
     */
    boolean showFeatureImage = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        showFeatureImage = ContentLoader.getSetting(getContext(), "showfeatureimage").equals("1");

        ViewGroup root;
        ViewGroup contentView;
        if (showFeatureImage) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_single_news_feature_img, container, false);

            zoomScrollView = (PullToZoomScrollViewEx) root.findViewById(R.id.scroll_view);
            // Head, zoom and content views are inflated without a parent and then handed to
            // PullToZoomScrollViewEx, which places them itself.
            View headView = LayoutInflater.from(getContext()).inflate(R.layout.article_head_view, null, false);
            View zoomView = LayoutInflater.from(getContext()).inflate(R.layout.article_zoom_view, null, false);
            contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.article_content_view, null, false);

            zoomScrollView.setHeaderView(headView);
            zoomScrollView.setZoomView(zoomView);
            zoomScrollView.setScrollContentView(contentView);

            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            int mScreenWidth = localDisplayMetrics.widthPixels;
            // The header is sized 16:9 to the screen width: for 1080 px the height is 9 * (1080 /
            // 16.0) = 607.5, truncated to 607.
            LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
            zoomScrollView.setHeaderLayoutParams(localObject);

            featureImage = (ImageView) zoomView.findViewById(R.id.image);
            // Only a tap does anything here, opening the photo gallery.
            featureImage.setOnTouchListener(new SwipeListener(getActivity()) {

                @Override
                public void onSwipeLeft() {

                }

                @Override
                public void onSwipeRight() {

                }

                @Override
                public void onTap() {
                    openFullScreenImage();
                }

            });
            photosCount = (IconicsTextView) headView.findViewById(R.id.photos);

        } else {
            // Without a feature image, the content view itself is the root returned to the system.
            contentView = (ViewGroup) inflater.inflate(R.layout.article_content_view, container, false);
            root = contentView;
        }

        // These lookups go through contentView, so they work in both branches.
        titleView = (TextView) contentView.findViewById(R.id.title);
        dateView = (TextView) contentView.findViewById(R.id.dateView);
        webView = (WebView) contentView.findViewById(R.id.descriptionView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {

            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // This client replaces the one set just above. URLs starting with http, which includes
        // https, are handed to an external viewer and not loaded here; any other URL loads in
        // place.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("http")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });


        // Get newsId from bundle
        newsId = getArguments().getInt(SingleNewsArticleActivity.NEWS_ID_KEY);

        // Initialize comments button
        final Button commentsButton = (Button) contentView.findViewById(R.id.commentsBtn);
        // Opens the article's web page in WebActivity, built from BASE_URL plus news/ and the id,
        // for example news/42 for id 42.
        commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", Constants.BASE_URL + "news/" + newsId);
                startActivity(intent);
            }
        });

        NewsArticle.loadArticle(getActivity(), newsId, new NewsArticle.ArticleCallback() {
            @Override
            public void onArticleLoaded(NewsArticle d) {
                // The callback can arrive after the fragment has left its activity; this check
                // then skips every view update.
                if (getActivity() != null) {
                    d.bindContext(getContext());
                    article = d;

                    titleView.setText(article.title);
                    // Passing an explicit charset lets non-ASCII text in the body render
                    // correctly.
                    webView.loadData(DescriptionHtml.wrap(article.content), "text/html; charset=utf-8", "utf-8");

                    String author = "";
                    // The author is appended only when the setting is "1" and the name is not
                    // empty, giving text such as the date followed by " - Name".
                    if (ContentLoader.getSetting(getContext(), "showauthorname").equals("1")
                            && article.author.length() > 0) {
                        author = " - " + article.author;
                    }

                    // The raw date is read with the pattern yyyy-MM-dd HH:mm:ss before formatting.
                    String formattedDate = ApiConfig.formatDate(article.date, "yyyy-MM-dd HH:mm:ss", getActivity());
                    dateView.setText(formattedDate + author);

                    // Comments show only when commentsAllowed is exactly 1; any other value hides
                    // the button and frees its space.
                    if (article.commentsAllowed == 1) {
                        commentsButton.setVisibility(View.VISIBLE);
                    } else {
                        commentsButton.setVisibility(View.GONE);
                    }

                    // Load feature picture
                    if (showFeatureImage) {
                        if (article.photos != null) {
                            // The first photo fills the header; fit scales it to the view's size,
                            // and the loading drawable shows until it arrives.
                            Picasso.with(getContext()).load(article.photos[0]).fit().placeholder(R.drawable.loading).into(featureImage);
                        }

                        if (article.photos != null)
                            photosCount.setText(
                                    String.format(getResources().getString(R.string.photos_count), article.photos.length + "")
                            );
                    }
                }
            }
        });

        return root;
    }




    @Override
    public void onDestroy() {
            super.onDestroy();
            // The WebView is destroyed after the superclass call, when the fragment itself is
            // going away.
            webView.destroy();
    }
    @Override
    public void onPause() {
        // Pausing the WebView along with the fragment stops its work while the screen is not
        // visible; onResume restarts it.
        webView.onPause();
        super.onPause();
    }
    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { inflater.inflate(R.menu.single_news_menu, menu); }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }
    /**
     * Returns early while the article has not loaded or has no photos, so a tap on the header
     * before then is ignored.
     */
    public void openFullScreenImage() {
        if (article == null || article.photos == null) return;
        Bundle bundle = new Bundle();
        bundle.putStringArray("imageUrl", article.photos);
        // Every photo URL is passed, together with an 8-second slideshow interval.
        bundle.putInt("slideshow_seconds", 8);
        Intent intent = new Intent(getContext(), FullScreenImage.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
