/*
 * Lists the folder names under the categories asset directory in a vertical RecyclerView and opens
 * CategoryActivity for the tapped name. onCreateView binds the views. onActivityCreated then reads
 * the arguments, sets up both lists and the swipe listener, and calls reloadCategories. That call
 * turns on the refresh spinner, reads the asset listing synchronously through loadCategories and
 * hands the result to populateList. The fragment must be attached while these run, because the
 * asset listing and the click Intent both use the host activity as the Context.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralbevo.helpers.EmptyRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lib.billing.inapp.store.core.BillingHelper;

public class CategoryFragment extends Fragment {

    /**
     * Read from the Category_id argument, and left empty when the fragment has no arguments.
     */
    String categoryId = "";
    Context context;
    /**
     * Taken from the show_colors argument; false hides the horizontal colour strip.
     */
    boolean showColors = true;
    private EmptyRecyclerView categoryList;
    private EmptyRecyclerView colorList;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.LayoutManager colorLayoutManager;
    SwipeRefreshLayout refreshLayout;
    ArrayList<String> categoryNames;

    Map<String, String> extraParams = new HashMap<String, String>();

    public CategoryFragment() {
    }

    public CategoryFragment(BillingHelper billingHelper) {

    }


    /**
     * Replaces categoryNames with a fresh listing on each call, then ends the refresh state before
     * building a new adapter. If the listing throws, the two refresh lines are skipped, so the
     * spinner stays on and swiping stays disabled as reloadCategories left them.
     */
    private  void loadCategories() {
        try {
            categoryNames = new ArrayList<>(Arrays.asList(h().getAssets().list("categories")));
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            populateList(categoryNames);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views are looked up here because onActivityCreated, which runs after this,
        // dereferences categoryList, colorList and refreshLayout.
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        categoryList = (EmptyRecyclerView) v.findViewById(R.id.list);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeToRefresh);
        RelativeLayout emptyView = (RelativeLayout )v.findViewById(R.id.empty);
        categoryList.setEmptyView(emptyView);

        colorList = (EmptyRecyclerView) v.findViewById(R.id.colorlist);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached for the adapter and the click Intents; getActivity is non-null at this stage of
        // the lifecycle.
        context = h();

        if(m() != null) {
            categoryId = m().getString("Category_id", "");
            showColors = m().getBoolean("show_colors", true);
        }
        extraParams.put("parent", "" + categoryId);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        categoryList.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(context);
        categoryList.setLayoutManager(layoutManager);
        categoryList.setNestedScrollingEnabled(false);

        colorList.setHasFixedSize(true);
        // use a linear layout manager
        colorLayoutManager = new LinearLayoutManager(o(), LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(colorLayoutManager);


        if(!showColors){
            colorList.setVisibility(View.GONE);
        }


        // A swipe reruns the same reload that the first load uses.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadCategories();
            }
        });

        reloadCategories();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void reloadCategories() {

        // Disabling the layout blocks a second swipe while the load runs; loadCategories turns
        // both settings back.
        refreshLayout.setRefreshing(true);
        refreshLayout.setEnabled(false);

        loadCategories();

    }

    public void populateList(ArrayList<String> categories){
        // A new adapter is built on every reload instead of updating the old one, so the list
        // shows the latest listing.
        adapter = new CategoryAdapter(categories, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent myIntent = new Intent(context, CategoryActivity.class);
                // The tapped folder name is sent under Category_id, the same key name this
                // fragment reads from its own arguments.
                myIntent.putExtra("Category_id",categories.get(position));
                startActivity(myIntent);

            }
        }, context
    );
        categoryList.setAdapter(adapter);
    }
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes the items already in the shared menu, so none of them appear while this fragment
        // is shown.
        menu.clear();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //TODO: Handle the item selectes
        switch (item.getItemId()) {
            // With only a default case, every item is passed to super.onOptionsItemSelected(item).
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null while the fragment is not attached to an activity.
     */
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
