/*
 * Feeds a RecyclerView grid from a list of asset file names and places a full-width rating card
 * and, unless ads are hidden, full-width banner ad cards between the thumbnails. Three view types
 * drive it: 0 for a thumbnail, 1 for the rating card at adapter position 3, and 2 for ads at
 * position 10 and every getAdInterval positions after that. getItemViewType places these cards,
 * getItemCount adds them to the total, and getWallpaperPosition maps an adapter position back to a
 * list index, both for binding and for callers' click handling. shouldHideAds, which all of these
 * consult, reads a static BillingHelper that each constructor call overwrites, so every instance
 * shares the last one passed.
 */
package com.ralbevo.fullhd.otaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdView;
import com.mikepenz.iconics.view.IconicsTextView;
import com.neurondigital.ratebolt.RateView;

import java.util.ArrayList;

import lib.billing.inapp.store.core.BillingHelper;

public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    boolean useCategoryPath = true;
    String categoryName;
    ArrayList<String> wallpapers;

    Context context;
    Typeface typeface;
    /**
     * Static, yet set by every constructor; shouldHideAds reads whichever helper was passed last.
     */
    private static BillingHelper billingHelper;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Stays null when ads were hidden at construction; onBindViewHolder rechecks shouldHideAds
     * before using it.
     */
    com.google.android.gms.ads.AdRequest adRequest;


    WallpaperAdapter(boolean useCategoryPath, String categoryName, ArrayList<String> walls, AdapterView.OnItemClickListener ItemListener, Context con, BillingHelper billingHelper) {
        this.useCategoryPath = useCategoryPath;
        this.categoryName = categoryName;
        wallpapers = walls;
        context = con;
        onItemClickListener = ItemListener;
        this.billingHelper = billingHelper;
        // Loaded before the early return, so the typeface exists whether or not an ad request is
        // built.
        typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
        if(shouldHideAds(context)) {
            return;
        }
        com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        // testDeviceIds is empty, so only the fixed device above is added unless that array gains
        // entries.
        for (int i = 0; i < Constants.testDeviceIds.length; i++) {
            builder.addTestDevice(Constants.testDeviceIds[i]);
        }
        adRequest = builder.build();

    }

    public static int getAdInterval(Context mContext) {
        // One more than the configured frequency, because the step between ad positions includes
        // the ad slot itself. With a frequency of 4, the interval is 5 and ads sit at 10, 15 and
        // 20, with four thumbnails between each pair.
        return mContext.getResources().getInteger(R.integer.banner_ad_unit_id_between_wallpapers_frequency) + 1;
    }

    public static boolean shouldHideAds(Context mContext) {
        // True when the ad unit string resource is empty or when either test product is owned. The
        // static billingHelper must be set before this is called.
        return mContext.getString(R.string.banner_ad_unit_id_between_wallpapers).length() <= 0 ||
                billingHelper.isPurchased("android.test.purchased") || billingHelper.isPurchased("android.test.purchased2");
    }


    /**
     * Maps an adapter position to a list index by subtracting the cards before it. Positions 0 to
     * 2 are unchanged, and 4 to 10 lose one for the rating card at 3. Above 10, with ads shown and
     * interval 5, the ads up to p number (p-10)/5+1, plus one for the rating card, so 11 gives 9
     * and 16 gives 13. Position 3 returns 2, but binding only maps thumbnail slots.
     */
    public static int getWallpaperPosition(int realPosition, Context mContext) {
        if (realPosition < 3) {
            return realPosition;
        }
        if (realPosition > 3 && realPosition > 10 && !shouldHideAds(mContext)) {
            int interval = getAdInterval(mContext);
            return realPosition - ((realPosition - 10) / interval + 1 + 1);
        }
        return realPosition - 1;
    }

    /**
     * The name the grid adapters' callers use for getWallpaperPosition.
     */
    public static int toWallpaperIndex(int position, Context context) {
        return getWallpaperPosition(position, context);
    }

    @Override
    public int getItemViewType(int position) {
        int amount = 0;
        // The rating card sits at 3 whatever the ad settings are.
        if (position == 3) {
            amount = 1;
            return amount;
        }
        // The branch is empty: a position below 10, one off the ad step, or any position while ads
        // are hidden falls through to type 0. With interval 5, positions 10 and 15 give 2 and
        // position 12 gives 0.
        if (position < 10 || (position - 10) % getAdInterval(context) != 0 || shouldHideAds(context)) {

        } else {
            amount = 2;
            return amount;
        }

        return amount;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Fewer than three wallpapers add no cards, since position 3 is never reached.
        if (wallpapers.size() < 3) {
            return wallpapers.size();
        }
        // From three to nine wallpapers, or whenever ads are hidden, only the rating card is
        // added.
        if (wallpapers.size() >= 3 && wallpapers.size() <= (10 - 1) || shouldHideAds(context)) {
            return (wallpapers.size() + 1);
        }
        // Otherwise the count adds the rating card plus an ad count derived from the size; with 10
        // wallpapers and interval 5 this gives 10+1+((11-10)/4+1)=12.
        return (wallpapers.size() + 1 + ((wallpapers.size() + 1 - 10) / (getAdInterval(context) - 1) + 1));
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The case numbers match the values getItemViewType returns; any other type yields null.
        switch (viewType) {
            case 0:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wallpaper_card_3column, parent, false);
                return new WallpaperViewHolder(v);
            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ratebolt_card, parent, false);
                return new RateViewHolder(v);
            case 2:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.advert_card, parent, false);
                return new AdViewHolder(v);

        }
        return null;
    }


    public class WallpaperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView image;
        TextView name;
        IconicsTextView rating;
        TextView reviews;
        CardView cardView;

        WallpaperViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);
            image = (ImageView) v.findViewById(R.id.image);
            name = (TextView) v.findViewById(R.id.name);
            rating = (IconicsTextView) v.findViewById(R.id.rating);
            reviews = (TextView) v.findViewById(R.id.reviews);
            LinearLayout featured = (LinearLayout) v.findViewById(R.id.featured);
            ImageView premium = (ImageView) v.findViewById(R.id.premium);
            image.setOnClickListener(this);
            image.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the raw adapter position, not a list index; the listener in
            // CategoryWallpapersFragment converts it with getWallpaperPosition.
            onItemClickListener.onItemClick(null, view, getAdapterPosition(), view.getId());
        }

        @Override
        public boolean onLongClick(View view) {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(null, view, getAdapterPosition(), view.getId());
            }
            // Returning false leaves the long click unconsumed.
            return false;
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdView adView;

        AdViewHolder(View v) {
            super(v);
            adView = (AdView) v.findViewById(R.id.adView);
        }
    }

    public class RateViewHolder extends RecyclerView.ViewHolder {


        RateViewHolder(View v) {
            super(v);
            RateView rateView = (RateView) v.findViewById(R.id.rateview);

        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int realPosition;
        switch (holder.getItemViewType()) {
            case 0:
                // Only thumbnail slots are mapped here, so the rating and ad positions never index
                // the list.
                realPosition = getWallpaperPosition(position, context);

                WallpaperViewHolder wallpaperViewHolder = (WallpaperViewHolder) holder;
                //--------THIS IS FOR SETTING PADDING AROUND THE WALLPAPERS -----------------------------
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wallpaperViewHolder.cardView.getLayoutParams();
                // Margins are reset on each bind because a recycled card keeps the layout params
                // from its previous use.
                layoutParams.setMargins(0, 0, 0, 0);
                wallpaperViewHolder.cardView.setLayoutParams(layoutParams);
                wallpaperViewHolder.name.setVisibility(View.GONE);
                wallpaperViewHolder.name.setTypeface(typeface);

                wallpaperViewHolder.rating.setVisibility(View.GONE);
                wallpaperViewHolder.reviews.setVisibility(View.GONE);
                // 60 dp converted to pixels and passed to the loader as both size arguments.
                int pixels = Math.round(60 * context.getResources().getDisplayMetrics().density);

                // With useCategoryPath true, category a and file b.jpg give categories/a/b.jpg,
                // and false gives a/b.jpg. A null categoryName uses the entry alone; that check
                // comes last, so it overrides both.
                String path = "categories/" + categoryName + "/" + wallpapers.get(realPosition);
                if (!useCategoryPath) {
                    path = "" + categoryName + "/" + wallpapers.get(realPosition);
                }
                // Without a folder (WallpaperGridAdapter), each entry is already a whole asset path.
                if (categoryName == null) {
                    path = wallpapers.get(realPosition);
                }
                Bitmap bitmap = AssetBitmapLoader.loadSampledBitmap(context, path, pixels, pixels);
                wallpaperViewHolder.image.setImageBitmap(bitmap);
                break;

            case 1:
                RateViewHolder rateViewHolder = (RateViewHolder) holder;
                StaggeredGridLayoutManager.LayoutParams layoutParams2 = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                // Full span makes the rating card cover every column of the staggered grid; the
                // cast requires a StaggeredGridLayoutManager.
                layoutParams2.setFullSpan(true);
                break;
            case 2:
                // Rechecked at bind time, since adRequest is null when ads were hidden at
                // construction; in that case the card is left without an ad.
                if (shouldHideAds(context)) {
                    break;
                }

                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.adView.loadAd(adRequest);
                break;
        }
    }
}
