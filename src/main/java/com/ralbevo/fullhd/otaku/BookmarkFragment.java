/*
 * Shows the user's saved favorite wallpapers in a three-column staggered grid inside whichever
 * activity hosts it. loadFavorites reads a JSON string list from default shared preferences, and
 * showFavorites swaps in a fresh WallpaperGridAdapter built on that list. Swipe-to-refresh runs
 * the same load again. Tapping a tile opens SingleWallpaperBookmarkActivity with the whole list
 * and the chosen index, then asks the host for an interstitial. The BillingHelper made in onCreate
 * is handed to each adapter, so onCreate must run before the first load.
 */
package com.ralbevo.fullhd.otaku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralbevo.helpers.EmptyRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import lib.billing.inapp.store.core.BillingHelper;
import lib.billing.inapp.store.core.PurchaseDetails;

public class BookmarkFragment extends Fragment implements BillingHelper.Listener {

    private EmptyRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    RelativeLayout emptyView;
    WallpaperGridAdapter adapter;
    /**
     * Assigned only in showFavorites, together with the adapter, so a tap is always resolved
     * against the list that adapter was built from.
     */
    ArrayList<String> favorites;
    /**
     * Host activity captured in onActivityCreated; the intents and the adapter use it, and it is
     * null before that callback.
     */
    Context context;
    private BillingHelper billingHelper;

    /**
     * Asks the host for an interstitial; the two possible hosts expose it under different method
     * names, so each type is checked separately.
     */
    private void refreshHost() {
        // getActivity() is null once the fragment is detached, for example when a tap arrives
        // after the host has gone.
        if (h() == null) {
            return;
        }
        if (h() instanceof MainActivity) {
            ((MainActivity) h()).showInterstitial();
        }
        if (h() instanceof FavoriteActivity) {
            ((FavoriteActivity) h()).showInterstitialAd();
        }


    }

    public BookmarkFragment() {
        new Wallpaper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.list);
        emptyView = (RelativeLayout) view.findViewById(R.id.empty);
        recyclerView.setEmptyView(emptyView);

        return view;
    }

    /**
     * Runs after onCreateView, so the views and the host activity both exist for the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = h();
        h().setTitle(getString(R.string.Bookmark_page_title));
        recyclerView.setHasFixedSize(true);
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


            @Override
            public void onRefresh() {
                loadFavorites();
            }
        });

        loadFavorites();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Built in onCreate, which precedes onActivityCreated, so it already exists when
        // loadFavorites passes it to the adapter.
        billingHelper = new BillingHelper(h(), "", this);
        billingHelper.initialize();
    }

    public void loadFavorites() {
        // The spinner shows and swipe is disabled so a second refresh cannot start; showFavorites
        // resets both.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setEnabled(false);
        ArrayList<String> bookmarks = new ArrayList<>();

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(h());
        Gson gson = new Gson();
        // A missing key returns the default, which leaves the list empty, and EmptyRecyclerView
        // then shows emptyView.
        String json = mPrefs.getString("FAVORITE", "");
        if (!json.equals("")) {
            bookmarks = (ArrayList<String>) gson.fromJson(json,
                    new TypeToken<List<String>>() {
                    }.getType());

        }
        showFavorites(bookmarks);
    }

    public void showFavorites(ArrayList<String> bookmarks) {
        favorites = bookmarks;
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
        // A new adapter is built on every load rather than updating the old one.
        adapter = new WallpaperGridAdapter(false, favorites, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, SingleWallpaperBookmarkActivity.class);
                intent.putExtra(SingleWallpaperBookmarkActivity.ITEM_LIST_KEY, favorites);
                // The adapter position is mapped through toWallpaperIndex, and that mapped index
                // is used both as POSITION and to pick ITEM_KEY from favorites.
                intent.putExtra(SingleWallpaperBookmarkActivity.POSITION, WallpaperGridAdapter.toWallpaperIndex(position, context));
                intent.putExtra(SingleWallpaperBookmarkActivity.ITEM_KEY, favorites.get(WallpaperGridAdapter.toWallpaperIndex(position, context)));
                startActivity(intent);
                refreshHost();
            }
        }, context , this.billingHelper);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes menu items added by the host, so this screen shows an empty options menu;
        // setHasOptionsMenu in onCreate makes this callback run.
        menu.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPurchased(String productId, PurchaseDetails details) {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingReady() {

    }

    @Override
    public void onHistoryRestored() {

    }

    /**
     * Short accessor for the host activity; it returns null while the fragment is detached.
     */
    private FragmentActivity h() {
        return getActivity();
    }
}
