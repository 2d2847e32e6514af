package com.ralbevo.fullhd.otaku;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import lib.billing.inapp.store.core.BillingHelper;

/**
 * WallpaperAdapter over server wallpapers: the same rows, rate card and ads, with each card filled
 * from a Wallpaper. The superclass counts rows from its list of thumbnail URLs, one per wallpaper.
 */
public class WallpaperAdapter2 extends WallpaperAdapter {
    List<Wallpaper> items;

    WallpaperAdapter2(List<Wallpaper> items, AdapterView.OnItemClickListener itemListener, Context context, BillingHelper billingHelper) {
        super(false, null, new ArrayList<String>(), itemListener, context, billingHelper);
        this.items = items;
        for (Wallpaper wallpaper : items) {
            wallpapers.add(wallpaper.thumbnailUrl);
        }
    }

    /**
     * Appends a page to the same list the caller holds, so its size is the next offset.
     */
    public void showWallpapers(List<Wallpaper> page) {
        items.addAll(page);
        for (Wallpaper wallpaper : page) {
            wallpapers.add(wallpaper.thumbnailUrl);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != 0) {
            super.onBindViewHolder(holder, position);
            return;
        }
        Wallpaper wallpaper = items.get(toWallpaperIndex(position, context));
        WallpaperViewHolder card = (WallpaperViewHolder) holder;
        card.name.setTypeface(typeface);
        card.name.setText(wallpaper.title);
        card.rating.setText("{faw-star} " + wallpaper.rating);
        card.reviews.setText("" + wallpaper.reviews);
        card.itemView.findViewById(R.id.featured).setVisibility(wallpaper.featured ? View.VISIBLE : View.GONE);
        card.itemView.findViewById(R.id.premium).setVisibility(wallpaper.premium ? View.VISIBLE : View.GONE);
        Picasso.with(context).load(wallpaper.thumbnailUrl).fit().placeholder(R.drawable.loading).into(card.image);
    }
}
