/*
 * Shows a three-column grid of wallpaper image paths taken from the app's bundled assets under
 * categories/, and opens a tapped one in SingleWallpaperBookmarkActivity. onCreateView binds the
 * views, then onActivityCreated reads the category argument, sets up the grid and calls
 * loadCategoryWallpapers. That method either replays a list already saved in the default
 * SharedPreferences under the category key, or draws 30 random asset paths, shows them and saves
 * them under that key, so the same selection returns on later visits. After a tap starts the
 * detail screen, the host activity is asked to handle an interstitial.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralbevo.helpers.EmptyRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import lib.billing.inapp.store.core.BillingHelper;

/**
 * Relies on onCreateView having set recyclerView and swipeRefresh before onActivityCreated runs,
 * because that method uses both directly.
 */
public class CategoryFragment2 extends Fragment {

    Context context;
    EmptyRecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;

    Map<String, String> queryParams = new HashMap<>();
    String categoryKey = "";

    Wallpaper firstPageLoader = new Wallpaper();
    Wallpaper moreLoader = new Wallpaper();

    /**
     * Handed to each WallpaperGridAdapter this fragment builds; it stays null when the no-argument
     * constructor is used, as it is when the system re-creates the fragment.
     */
    BillingHelper listener;

    public CategoryFragment2() {
    }

    public CategoryFragment2(BillingHelper listener) {
        this.listener = listener;
    }
    /**
     * Called after a tile opens the detail screen: a MainActivity host shows an interstitial, a
     * SearchActivity host loads one, and any other host or a detached fragment gets nothing.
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
        if(getArguments() != null) {
            // The category string is also the SharedPreferences key for this grid's saved list;
            // with no argument it stays the empty string, and that is the key used.
            categoryKey = getArguments().getString("category", "");

        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Three columns stacked vertically; tiles of differing heights are packed per column.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategoryWallpapers();
            }
        });

        // The first load happens here, and the same method serves the pull-to-refresh callback.
        loadCategoryWallpapers();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    /**
     * Runs synchronously on the calling thread: both the preference read and the asset listing
     * finish before it returns.
     */
    public void loadCategoryWallpapers(){
        swipeRefresh.setRefreshing(true);
        // From this point the pull gesture is switched off; each branch below stops the spinner
        // itself.
        swipeRefresh.setEnabled(false);

        try {
            Gson gson = new Gson();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            ArrayList<String> randomWallpapers = new ArrayList<>();
            String wallpapers = prefs.getString(categoryKey, "");
            // A saved list takes priority, so once one is stored every later call shows the same
            // paths instead of drawing new ones.
            if (!wallpapers.equals("")) {
                ArrayList<String> lst = gson.fromJson(wallpapers, new TypeToken<List<String>>() {}.getType());
                swipeRefresh.setRefreshing(false);
                showWallpapers(lst);
            } else {
                ArrayList<String> allWallpapers = new ArrayList<>();
                // Each entry of the categories asset folder is treated as a subfolder whose files
                // are wallpapers.
                ArrayList<String> dirs = new ArrayList<>(Arrays.asList(getActivity().getAssets().list("categories")));

                swipeRefresh.setRefreshing(false);

                // Collect every wallpaper path under categories/
                for (String dir: dirs) {
                    ArrayList<String> files = new ArrayList<>(Arrays.asList(context.getAssets().list("categories/"+ dir)));
                    for (String file: files) {
                        // Paths are built as categories/dir/file, the form the adapter and the
                        // detail screen receive.
                        allWallpapers.add("categories/"+ dir + "/" + file);
                    }
                }

                // With fewer than 30 asset files nothing is shown or saved. Example: 3 folders of
                // 12 files give 36 paths, indices 0 to 35, and 30 distinct indices are drawn from
                // them.
                if (allWallpapers.size() >= 30) {
                    Random rand = new Random();
                    // LinkedHashSet keeps insertion order, so the grid order is the draw order;
                    // the loop ends because at least 30 distinct indices exist.
                    Set<Integer> ranNums = new LinkedHashSet<>();
                    while (ranNums.size() < 30) {
                        Integer next = rand.nextInt(allWallpapers.size());
                        // As we're adding to a set, this will automatically do a containment check
                        if (!ranNums.contains(next)) {
                            ranNums.add(next);
                        }
                    }

                    for (Integer i : ranNums)
                        randomWallpapers.add(allWallpapers.get(i));

                    showWallpapers(randomWallpapers);

                    SharedPreferences.Editor editor = prefs.edit();
                    // Stored as a JSON array of strings, the same shape the fromJson branch above
                    // reads back.
                    String newValue = gson.toJson(randomWallpapers);
                    editor.putString(categoryKey, newValue);
                    editor.apply();
                }

            }
        } catch (IOException e) {
            // Listing assets can throw IOException; it is only printed and no error is shown to
            // the user.
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.list);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        RelativeLayout emptyView = (RelativeLayout) view.findViewById(R.id.empty);
        // The empty placeholder layout is registered with the list so it can be displayed when
        // there is nothing to show.
        recyclerView.setEmptyView(emptyView);

        return view;
    }
    /**
     * The final local lets the anonymous listener capture the same list the adapter was built
     * from.
     */
    private void showWallpapers(ArrayList<String> paths){
        final ArrayList<String> path2 = paths;
        WallpaperGridAdapter adapter = new WallpaperGridAdapter(false, paths, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = new Intent(context, SingleWallpaperBookmarkActivity.class);
                i.putExtra(SingleWallpaperBookmarkActivity.ITEM_LIST_KEY,
                        path2);
                // The adapter position is converted by WallpaperGridAdapter.toWallpaperIndex, and
                // that same converted index selects the ITEM_KEY path, so POSITION and ITEM_KEY
                // refer to the same entry.
                i.putExtra(SingleWallpaperBookmarkActivity.POSITION,
                        WallpaperGridAdapter.toWallpaperIndex(position, context));
                i.putExtra(SingleWallpaperBookmarkActivity.ITEM_KEY,
                        path2.get(WallpaperGridAdapter.toWallpaperIndex(position, context)));

                startActivity(i);
                notifyHost();
            }
        }, context, listener);

        // Each call builds and sets a new adapter instead of updating the previous one.
        recyclerView.setAdapter(adapter);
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
        // Clears items added by the activity or other fragments, so this screen shows an empty
        // options menu; setHasOptionsMenu in onCreate is what makes this callback run.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

}
