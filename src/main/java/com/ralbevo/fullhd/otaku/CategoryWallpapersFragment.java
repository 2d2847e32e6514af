/*
 * Shows the files inside one category asset folder as a three-column grid of thumbnails and opens
 * SingleWallpaperNewActivity for the tapped one. onCreateView binds the views. onActivityCreated
 * reads Category_id and show_colors, configures the grid and the colour strip, and calls
 * reloadWallpapers, which lists categories/<id> synchronously and builds a WallpaperAdapter. The
 * adapter inserts a rating card and ad cards between thumbnails, so the click handler converts
 * each tapped adapter position into an index of the file list before building the Intent. After
 * launching, it asks the host activity to show an interstitial.
 */
package com.ralbevo.fullhd.otaku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralbevo.helpers.EmptyRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import lib.billing.inapp.store.core.BillingHelper;

public class CategoryWallpapersFragment extends Fragment {

    String categoryId = "";
    Context context;
    boolean showColors = true;
    private EmptyRecyclerView categoryList;
    private EmptyRecyclerView colorList;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.LayoutManager colorLayoutManager;
    SwipeRefreshLayout refreshLayout;
    /**
     * Passed on to every WallpaperAdapter this fragment builds; stays null when the no-argument
     * constructor is used.
     */
    BillingHelper billingHelper;

    ArrayList<String> wallpaperNames;

    public CategoryWallpapersFragment() {
    }

    public CategoryWallpapersFragment(BillingHelper billingHelper) {
        this.billingHelper = billingHelper;
    }

    private  void loadSubcategories() {
        try {
            // This is the same folder that WallpaperAdapter builds thumbnail paths from, since the
            // adapter is created with useCategoryPath true and this categoryId. On IOException the
            // refresh reset is skipped, leaving the spinner on and swiping disabled.
            wallpaperNames = new ArrayList<>(Arrays.asList(context.getAssets().list("categories/" + categoryId)));
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            populateWallpapers(wallpaperNames);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only MainActivity and CategoryActivity hosts get an interstitial; any other host, or a
     * detached fragment, gets nothing.
     */
    private void notifyParentActivity() {
        if(h() != null) {
            if(h() instanceof MainActivity) {
                ((MainActivity) h()).showInterstitial();
            }
            if(h() instanceof CategoryActivity) {
                ((CategoryActivity) h()).showInterstitialAd();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = h();

        if(m() != null) {
            categoryId = m().getString("Category_id", "");
            showColors = m().getBoolean("show_colors", true);
        }

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        categoryList.setHasFixedSize(true);
        categoryList.setNestedScrollingEnabled(false);

        // three-column vertical grid
        layoutManager = new StaggeredGridLayoutManager(3,1);
        categoryList.setLayoutManager(layoutManager);


        colorList.setHasFixedSize(true);
        // use a linear layout manager
        colorLayoutManager = new LinearLayoutManager(o(), LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(colorLayoutManager);


        if(!showColors){
            colorList.setVisibility(View.GONE);
        }


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadWallpapers();
            }
        });

        reloadWallpapers();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void reloadWallpapers() {

        // Locks out further swipes until loadSubcategories re-enables the layout.
        refreshLayout.setRefreshing(true);
        refreshLayout.setEnabled(false);

        loadSubcategories();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_category, container, false);
        categoryList = (EmptyRecyclerView) v.findViewById(R.id.list);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeToRefresh);
        RelativeLayout emptyView = (RelativeLayout )v.findViewById(R.id.empty);
        categoryList.setEmptyView(emptyView);

        colorList = (EmptyRecyclerView) v.findViewById(R.id.colorlist);

        return v;
    }

    private void populateWallpapers( final ArrayList<String> wallpapers) {

        // The listener receives raw adapter positions, which include the rating card at 3 and the
        // ad cards from 10 on.
        WallpaperAdapter adapter = new WallpaperAdapter(true, categoryId, wallpapers, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, SingleWallpaperNewActivity.class);
                // The full file list goes with the mapped index, so POSITION indexes into
                // ITEM_LIST_KEY rather than into the grid. For example, tapping grid position 5
                // sends index 4, because the rating card sits at 3.
                intent.putExtra(SingleWallpaperNewActivity.ITEM_LIST_KEY, wallpapers);
                intent.putExtra(SingleWallpaperNewActivity.POSITION, WallpaperAdapter.getWallpaperPosition(position, context));
                intent.putExtra(SingleWallpaperNewActivity.CATEGORY_KEY, categoryId);
                intent.putExtra(SingleWallpaperNewActivity.HAS_CATEGORY_KEY, true);

                // This uses the same mapping as POSITION, so the name sent is the one at
                // that index.
                int wallpaperPosition = WallpaperAdapter.getWallpaperPosition(position, context);
                intent.putExtra(SingleWallpaperNewActivity.ITEM_KEY , wallpapers.get(wallpaperPosition));
                startActivity(intent);
                // Runs after startActivity, so the interstitial is requested after the viewer
                // launch.
                notifyParentActivity();
            }
        }, context, billingHelper);
        categoryList.setAdapter(adapter);
    }



    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes the items already in the shared menu while this fragment is shown.
        menu.clear();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //TODO: Handle the item selectes
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private FragmentActivity h() {
        return getActivity();
    }

    private Context o() {
        return getContext();
    }

    private Bundle m() {
        return getArguments();
    }
}
