/*
 * Shows a three-column grid of wallpapers fetched through Wallpaper loaders, filtered by category,
 * color, author, sort order and a free-text search term. All filters live in the shared
 * queryParams map: onActivityCreated fills it from the arguments, the search box replaces its
 * search entry, and every load reads it. refresh asks firstPageLoader for the first 15 results and
 * rebuilds the adapter through showResults, while the endless scroll listener calls loadMore,
 * which asks moreLoader for 5 more and hands them to the existing adapter. The hasMore flag is
 * carried from one load to the next, and titles change only when the host is SearchActivity.
 */
package com.ralbevo.fullhd.otaku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralbevo.helpers.EmptyRecyclerView;
import com.ralbevo.helpers.EndlessScrollListener;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.billing.inapp.store.core.BillingHelper;

public class SearchResultsFragment extends Fragment {
    EmptyRecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    EndlessScrollListener scrollListener;
    SwipeRefreshLayout swipeRefresh;
    /**
     * The list last passed to showResults; getWallpaperIds and the scroll offset read it, and it
     * is null until showResults first runs.
     */
    List<Wallpaper> items;

    Context context;
    Map<String,String> queryParams = new HashMap<>();
    /**
     * For categoryId, colorId and authorId, zero means that filter is not set.
     */
    int categoryId = 0;
    int colorId = 0;
    int authorId = 0;
    String colorName = null;
    Wallpaper firstPageLoader = new Wallpaper();
    Wallpaper moreLoader = new Wallpaper();
    BillingHelper listener;
    /**
     * Set from the most recent load callback and passed into the next loadMore call; refresh
     * resets it to false.
     */
    boolean hasMore = false;

    public SearchResultsFragment() {
    }

    public SearchResultsFragment(BillingHelper listener) {
        this.listener = listener;
    }

    /**
     * Called after a tile opens the detail screen: a MainActivity host shows an interstitial, a
     * SearchActivity host loads one, and a detached fragment gets nothing.
     */
    private void notifyHost() {
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).showInterstitial();
            if (getActivity() instanceof SearchActivity) ((SearchActivity) getActivity()).loadInterstitial();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        if(getArguments() != null) {
            // A nonzero category adds its filter and starts a name lookup; the title is set later,
            // when the callback delivers the name.
            categoryId = getArguments().getInt("Category_id", 0);
            if (categoryId != 0) {
                queryParams.put("category", categoryId + "");
                Category.getCategoryName(context, categoryId, new Category.NameCallback() {
                    @Override
                    public void onNameLoaded(String name) {
                        setActivityTitle(name);
                    }
                });
            }

            String sort = getArguments().getString("sort",null);
            // A sort argument is passed through as given; without one the key is removed.
            if (sort != null) {
                queryParams.put("sort", sort);
            } else {
                queryParams.remove("sort");
            }

            colorId = getArguments().getInt("color_id", 0);
            colorName = getArguments().getString("color_name");
            if (colorId != 0) {
                queryParams.put("color", colorId + "");
                // The color name arrives in the arguments, so the title can be set at once.
                setActivityTitle(colorName);
            }

            authorId = getArguments().getInt("user_id", 0);
            if (authorId != 0){
                queryParams.put("author_id", authorId + "");
                // The author's title comes from an asynchronous profile load.
                loadAuthor(authorId);
            }
        }

        // Drops every filter key whose id is zero, which also covers a fragment created without
        // arguments, so the query carries only the filters that are set.
        if (categoryId == 0) queryParams.remove("category");
        if (authorId == 0) queryParams.remove("author_id");
        if (colorId == 0) queryParams.remove("color");

        // With no filter at all, the app name becomes the title.
        if (colorId == 0 && categoryId == 0 && authorId == 0) setActivityTitle(getString(R.string.app_name));


        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The layout manager and 3 are handed to EndlessScrollListener; onLoadMore uses the
        // current item count as the offset, so after a first page of 15 it asks for items from
        // offset 15.
        scrollListener = new EndlessScrollListener(layoutManager, 3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                System.out.println("load more" + items.size());
                loadMore(items.size());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){

            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // An empty search term is put in before the first refresh, so the initial query always has
        // a search key; a submitted query later overwrites it.
        queryParams.put("search","");
        refresh();

        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Sets the title to the author's name once the profile has loaded.
     */
    public void loadAuthor(int id){
        AccessChecker.loadProfile(getActivity(), id, new AccessChecker.ProfileCallback() {
            @Override
            public void onProfileLoaded(AccessChecker user) {
                setActivityTitle(user.name);
            }
        });
    }

    /**
     * Requests 5 wallpapers starting at offset and passes the current hasMore; results go to the
     * adapter built by showResults rather than to a new one, so showResults must have run first.
     */
    public void loadMore(int offset) {
        moreLoader.load(getActivity(), offset,5, queryParams, false, hasMore, new Wallpaper.WallpaperCallback(){
            @Override
            public void onLoaded(List<Wallpaper> wallpapers, boolean hasMore) {
                Log.e("DOWNLOAD", "loadMore: " + wallpapers.size());
                swipeRefresh.setRefreshing(false);
                ((WallpaperAdapter2) adapter).showWallpapers(wallpapers);
                SearchResultsFragment.this.hasMore = hasMore;
                // Sets the same adapter again with removeAndRecycleExistingViews false, so the
                // current views are kept while the grid rebinds.
                recyclerView.swapAdapter(adapter,false);
            }

            @Override
            public void onFailed() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Maps items to their ids in list order; the detail screen receives this array together with
     * the converted position.
     */
    public int[] getWallpaperIds() {
        int[] list = new int[items.size()];
        for (int i = 0; i < items.size(); i++)
            list[i] = items.get(i).id;

        return list;
    }

    /**
     * Always starts from offset 0 with 15 items and hasMore false; on failure an empty list is
     * shown, so earlier results are replaced.
     */
    public void refresh() {
        hasMore = false;
        swipeRefresh.setRefreshing(true);
        firstPageLoader.load(getActivity(), 0, 15, queryParams, false, false, new Wallpaper.WallpaperCallback(){
            @Override
            public void onLoaded(List<Wallpaper> wallpapers, boolean hasMore) {
                Log.e("DOWNLOAD", "refresh: " + wallpapers.size());
                swipeRefresh.setRefreshing(false);
                showResults(wallpapers);
                SearchResultsFragment.this.hasMore = hasMore;
            }

            @Override
            public void onFailed() {
                swipeRefresh.setRefreshing(false);
                showResults(new ArrayList<Wallpaper>());
            }
        });
        // This title reset runs immediately, before the load result arrives.
        if (colorId == 0 && categoryId == 0 && authorId == 0) setActivityTitle(getString(R.string.app_name));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.list);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        RelativeLayout emptyView = (RelativeLayout) view.findViewById(R.id.empty);
        recyclerView.setEmptyView(emptyView);

        return view;
    }

    /**
     * Builds a fresh WallpaperAdapter2 over the given list each time, and resets the scroll
     * listener so paging starts over for the new results.
     */
    public void showResults(List<Wallpaper> items) {
        this.items = items;

        adapter = new WallpaperAdapter2(this.items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = new Intent(context, SingleWallpaperActivity.class);
                // The whole id list goes to the detail screen, with the adapter position converted
                // by WallpaperAdapter2.toWallpaperIndex as the starting index.
                i.putExtra(SingleWallpaperActivity.ITEM_LIST_KEY, getWallpaperIds());
                i.putExtra(SingleWallpaperActivity.POSITION_KEY,
                        WallpaperAdapter2.toWallpaperIndex(position, context));
                startActivity(i);
                notifyHost();
            }
        }, context, listener);

        recyclerView.swapAdapter(adapter,false);
        scrollListener.reset();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.options_menu, menu);

        // The search item gets a white 18dp FontAwesome magnifier drawn at runtime.
        MenuItem item = menu.findItem(R.id.search);
        IconicsDrawable searchIcon = new IconicsDrawable(context);
        searchIcon.icon(FontAwesome.Icon.faw_search);
        searchIcon.color(ContextCompat.getColor(context, R.color.md_white_1000));
        searchIcon.sizeDp(18);
        item.setIcon(searchIcon);

        try {
            // The cast throws ClassCastException if the action view is a different SearchView
            // class; that exception is only printed and searching stays unwired.
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // A submitted query replaces only the search term, keeps the other filters and
                    // reloads from the first page; returning false leaves the SearchView's default
                    // handling in place.
                    queryParams.put("search",s);
                    refresh();
                    return false;
                }
            });
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    /**
     * instanceof is false for a null activity, so this returns early both when the fragment is
     * detached and under any host other than SearchActivity.
     */
    private void setActivityTitle(String title) {
        if (!(getActivity() instanceof SearchActivity)) return;

        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
