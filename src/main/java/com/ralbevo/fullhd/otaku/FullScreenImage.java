/*
 * Shows a full-screen, landscape slideshow of the URLs passed in the "imageUrl" extra, loading
 * each one into a single ImageView with Picasso. A Handler posts one runnable that steps
 * currentIndex forward and then reposts itself every slideshowSeconds seconds. Swipes and taps
 * step the same index, wrapping at both ends, and then restart the timer so the photo picked by
 * hand stays up for a full interval. onDestroy removes the pending runnable so it stops firing.
 */
package com.ralbevo.fullhd.otaku;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbevo.helpers.SwipeListener;
import com.squareup.picasso.Picasso;

public class FullScreenImage extends AppCompatActivity 
{
    Activity activity;
    ImageView imageView;
    int slideshowSeconds = 2;
    // Each step of the slideshow moves on before it loads, so its first step shows photo 0.
    int currentIndex = -1;
    String[] imageUrls;
    Handler handler;
    Runnable slideshowRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        activity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        imageView = (ImageView) findViewById(R.id.image);
        // The listener is attached before imageUrls is read below, but its callbacks run only on
        // later touches, by which time the array is set.
        imageView.setOnTouchListener(new SwipeListener(this)
        {
            @Override
            public void onSwipeLeft() {
                currentIndex++;

                // Wraps forward: with 3 URLs, index 2 becomes 3 and then 0.
                if(currentIndex >= imageUrls.length) {
                    currentIndex = 0;
                }

                Picasso.with(activity).load(imageUrls[currentIndex]).fit().placeholder(R.drawable.loading).into(imageView);

                restartSlideshow();
            }

            @Override
            public void onSwipeRight() {
                currentIndex--;

                // Wraps backward: with 3 URLs, index 0 becomes -1 and then 2.
                if(currentIndex < 0) {
                    currentIndex = imageUrls.length - 1;
                }

                Picasso.with(activity).load(imageUrls[currentIndex]).fit().placeholder(R.drawable.loading).into(imageView);

                restartSlideshow();
            }

            @Override
            public void onTap() {
                currentIndex++;

                if(currentIndex >= imageUrls.length) {
                    currentIndex = 0;
                }

                Picasso.with(activity).load(imageUrls[currentIndex]).fit().placeholder(R.drawable.loading).into(imageView);

                restartSlideshow();
            }
        });

        // retrieve Extras
        Bundle extras = getIntent().getExtras();
        imageUrls = extras.getStringArray("imageUrl");
        slideshowSeconds = extras.getInt("slideshow_seconds");

        slideshowRunnable = new Runnable() {
            public void run() {
                currentIndex++;

                if(currentIndex >= imageUrls.length) {
                    currentIndex = 0;
                }

                Picasso.with(activity).load(imageUrls[currentIndex]).fit().placeholder(R.drawable.loading).into(imageView);

                // Reposting itself keeps the chain going; for example, 5 seconds gives a 5000 ms
                // delay.
                handler.postDelayed(this, slideshowSeconds * 1000);
            }
        };


        handler = new Handler();
        // A zero delay runs the first step on the next pass of this thread's looper, which shows
        // photo 0.
        handler.postDelayed(slideshowRunnable, 0);


    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(slideshowRunnable);
        super.onDestroy();
    }

    public void restartSlideshow() {
        // Removing the pending run first keeps a single chain; without it two chains would each
        // advance the photo every interval.
        handler.removeCallbacks(slideshowRunnable);
        handler.postDelayed(slideshowRunnable, slideshowSeconds * 1000);
    }
}
