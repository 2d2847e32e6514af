/*
 * Shows the server's news articles in a portrait list with each title and its formatted date;
 * tapping a row opens SingleNewsArticleActivity with that article's id. The adapter is built on
 * the articles field itself, so the load callback refills that same list and notifies the adapter
 * rather than replacing it.
 */
package com.ralbevo.fullhd.otaku;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbevo.helpers.ApiConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the server's news articles, title and date; a tap opens that article.
 */
public class BlogActivity extends AppCompatActivity {
    public static final String EXTRA_TYPE = "type";
    /**
     * An intent without EXTRA_TYPE counts as this type, so a plain launch loads news.
     */
    public static final int TYPE_NEWS = 1;

    ListView listView;
    ArrayAdapter<NewsArticle> adapter;
    List<NewsArticle> articles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ThemeDp.setUpBackToolbar(this);
        setTitle(R.string.nav_news);

        listView = findViewById(R.id.news_list);
        // The ArrayAdapter shares the articles list, so getItem and articles.get(position) in the
        // click listener index the same objects.
        adapter = new ArrayAdapter<NewsArticle>(this, R.layout.item_news_article, R.id.news_title, articles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // super.getView has already put toString() into news_title; the next line
                // overwrites it with the real title.
                NewsArticle article = getItem(position);
                ((TextView) row.findViewById(R.id.news_title)).setText(article.title);
                ((TextView) row.findViewById(R.id.news_date)).setText(
                        ApiConfig.formatDate(article.date, "yyyy-MM-dd HH:mm:ss", BlogActivity.this));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BlogActivity.this, SingleNewsArticleActivity.class);
                intent.putExtra(SingleNewsArticleActivity.NEWS_ID_KEY, articles.get(position).id);
                startActivity(intent);
            }
        });

        // Any other type value loads nothing and leaves the list empty.
        if (getIntent().getIntExtra(EXTRA_TYPE, TYPE_NEWS) == TYPE_NEWS) {
            NewsArticle.loadArticles(this, new NewsArticle.ArticleListCallback() {
                @Override
                public void onArticlesLoaded(List<NewsArticle> loaded) {
                    // Clearing and refilling keeps the list object the adapter holds; assigning a
                    // new list would leave the adapter showing the old one.
                    articles.clear();
                    articles.addAll(loaded);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
