/*
 * RecyclerView adapter that shows one text row per string in the list it is given. It holds that
 * list by reference, so the owner must notify the adapter after changing it. Each view holder
 * registers itself as its row's click listener and forwards clicks to an
 * AdapterView.OnItemClickListener.
 */
package com.ralbevo.fullhd.otaku;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One row per category folder name; a tap reports the row's position to the click listener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    ArrayList<String> categories;
    AdapterView.OnItemClickListener onItemClickListener;
    Context context;

    CategoryAdapter(ArrayList<String> categories, AdapterView.OnItemClickListener itemListener, Context context) {
        this.categories = categories;
        this.onItemClickListener = itemListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_row, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.name.setText(categories.get(position));
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;

        CategoryViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.category_row_name);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The parent argument is null and the id is the row view's id; getAdapterPosition can
            // be RecyclerView.NO_POSITION (-1) while the row is being removed, and the listener
            // gets that value as it is.
            onItemClickListener.onItemClick(null, view, getAdapterPosition(), view.getId());
        }
    }
}
