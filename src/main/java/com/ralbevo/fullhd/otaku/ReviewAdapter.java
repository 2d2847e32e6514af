/*
 * RecyclerView adapter for review rows. It keeps its own copy of the reviews, so later changes to
 * the caller's list do not show until setReviews or addReviews is called. Both of those redraw
 * every row with notifyDataSetChanged.
 */
package com.ralbevo.fullhd.otaku;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Review list of the wallpaper screens: one row per review with its author, stars and text.
 * setReviews replaces the rows (first page), addReviews appends them (load more).
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewHolder> {
    List<Review> reviews;
    Context context;

    ReviewAdapter(List<Review> reviews, Context context) {
        // Copying makes addReviews safe even if the caller passed a fixed-size or shared list.
        this.reviews = new ArrayList<>(reviews);
        this.context = context;
    }

    public void setReviews(List<Review> reviews) {
        this.reviews = new ArrayList<>(reviews);
        notifyDataSetChanged();
    }

    public void addReviews(List<Review> reviews) {
        // Appends to this adapter's own copy; for example, 10 shown rows plus a page of 10 gives
        // getItemCount 20.
        this.reviews.addAll(reviews);
        notifyDataSetChanged();
    }

    @Override
    public ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context from the constructor, not the parent's context, so rows take
        // that context's theme.
        View row = LayoutInflater.from(context).inflate(R.layout.review_row, parent, false);
        return new ReviewHolder(row);
    }

    @Override
    public void onBindViewHolder(ReviewHolder holder, int position) {
        Review review = reviews.get(position);
        holder.author.setText(review.author);
        // The int star count is widened to the float that RatingBar takes.
        holder.stars.setRating(review.rating);
        holder.text.setText(review.text);
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    static class ReviewHolder extends RecyclerView.ViewHolder {
        TextView author;
        RatingBar stars;
        TextView text;

        ReviewHolder(View row) {
            super(row);
            author = row.findViewById(R.id.review_author);
            stars = row.findViewById(R.id.review_stars);
            text = row.findViewById(R.id.review_text);
        }
    }
}
