/*
 * Shows one wallpaper and lets the user review, rate, save, share, set or report it. onCreateView
 * wires every view and listener first, then reads the wallpaper id from the arguments and starts
 * the load. The load callback fills the image, title, metadata and HTML description, then starts
 * the review, own-review and star-rating requests, all of which need the loaded wallpaper's id. A
 * floating button fans out share, save and set-as-wallpaper buttons. Each of these fetches the
 * full image through Glide into a WallpaperSaver with a different mode while the progress bar is
 * shown. Saving to the gallery first goes through the storage permission request, whose result
 * comes back to onRequestPermissionsResult under a code built from the wallpaper id.
 */
package com.ralbevo.fullhd.otaku;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.ralbevo.helpers.FontLoader;
import com.ralbevo.helpers.WallpaperSaver;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.util.List;

import lib.billing.inapp.store.core.BillingHelper;

/**
 * Much of the work runs in callbacks from loaders and listeners that can fire after the fragment
 * is detached, which is why several of them return early when the host activity is null.
 */
public class WallpaperDetailFragment extends Fragment {

    TextView titleView;
    TextView authorView;
    WebView descriptionView;
    BigImageView imageView;
    /**
     * Id read from the arguments in onCreateView; the favorite menu uses this value, while
     * reviews, ratings and saving use wallpaper.id from the loaded object.
     */
    int wallpaperId;

    TextView resolutionView;
    TextView typeView;
    TextView sizeView;

    /**
     * Controls the details sheet, which is sized to half the screen; the expand button toggles it
     * between collapsed and expanded.
     */
    BottomSheetBehavior bottomSheet;

    FloatingActionButton fab;
    FloatingActionButton fabShare;
    FloatingActionButton fabSave;
    FloatingActionButton fabSetWallpaper;
    /**
     * Rotated by the sheet callback whenever the sheet finishes expanding or collapsing.
     */
    ImageView expandButton;

    Typeface robotoTypeface;

    /**
     * Loaded from anim resources in onCreateView; the rotate pair spins the main FAB and the
     * expand pair turns the sheet's arrow.
     */
    private Animation rotateForwardAnim;
    private Animation rotateBackwardAnim;
    private Animation expandForwardAnim;
    private Animation expandBackwardAnim;

    LinearLayout premiumButton;

    /**
     * True while the three action buttons are fanned out; only showFabButtons and hideFabButtons
     * change it.
     */
    boolean isFabExpanded = false;

    ProgressBar progressBar;

    /**
     * Starts as an empty instance so load can be called on it; the load callback replaces it with
     * the returned object.
     */
    Wallpaper wallpaper = new Wallpaper();

    private RecyclerView reviewList;
    private ReviewAdapter reviewAdapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * The first page of reviews as passed to showReviews, which also hands it to the adapter.
     */
    List<Review> reviews;

    // Review interaction.
    TextView[] ratingStars = new TextView[5];
    /**
     * Prefilled with the user's existing review text when loadMyReview finds one.
     */
    EditText myReviewInput;

    /**
     * Supplied through the second constructor; the no-argument constructor leaves it null.
     */
    BillingHelper host;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; that path leaves
     * host null.
     */
    public WallpaperDetailFragment() {
    }

    public WallpaperDetailFragment(BillingHelper host) {
        this.host = host;
    }

    /**
     * Slides the three action buttons up from behind the main FAB by growing offsets, so they
     * stack without overlapping; the values are negative because the y axis grows downward.
     */
    private void showFabButtons() {
        isFabExpanded = true;

        fabShare.animate().translationY(-A().getDimension(R.dimen.standard_55));
        fabSave.animate().translationY(-A().getDimension(R.dimen.standard_105));
        fabSetWallpaper.animate().translationY(-A().getDimension(R.dimen.standard_155));
    }

    /**
     * Returns all three buttons to translation 0, back behind the main FAB.
     */
    private void hideFabButtons() {
        isFabExpanded = false;

        fabShare.animate().translationY(0);
        fabSave.animate().translationY(0);
        fabSetWallpaper.animate().translationY(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the description WebView, which is not used again once the fragment is destroyed.
        descriptionView.destroy();
    }

    @Override
    public void onPause() {
        // Pauses the WebView's pausable work, such as animations, together with the fragment.
        descriptionView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resumes the WebView that onPause paused.
        descriptionView.onResume();
        super.onResume();
    }

    /**
     * Must run before the click handler flips isFabExpanded, since it reads the old value: a
     * collapsed menu rotates forward and an expanded one rotates back.
     */
    public void toggleFab() {
        if (isFabExpanded) {
            fab.startAnimation(rotateBackwardAnim);
        } else {
            fab.startAnimation(rotateForwardAnim);
        }
    }

    /**
     * Called from the WallpaperSaver callbacks when a save, share or set finishes.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only runs for logged-in users. A successful fetch redraws the stars, and a failed one leaves
     * them unchanged. If the stored rating is fractional, the int cast drops the fraction, so 3.7
     * shows three stars.
     */
    public void loadUserRating() {
        if (AccessChecker.isLoggedIn(h())) {
            RatingRepository.fetchRating(h(), wallpaper.id, new RatingRepository.RatingListener() {
                @Override
                public void onRatingLoaded(RatingRepository rating) {
                    if (rating.success) {
                        updateStarRating((int) rating.rating);
                    }
                }
            });
        }
    }

    /**
     * Only runs for logged-in users; it fills the input box when the user has an earlier review
     * and leaves it untouched otherwise.
     */
    public void loadMyReview() {
        if (AccessChecker.isLoggedIn(h())) {
            Review.loadMyReview(h(), wallpaper.id, new Review.MyReviewCallback() {
                @Override
                public void onLoaded(Review review) {
                    if (review.hasReview) {
                        myReviewInput.setText(review.text);
                    }
                }
            });
        }
    }

    public void loadReviews() {
        // The first page starts at 0 with 4 entries, with the id passed as a string. showReviews
        // then creates the adapter that load-more appends to.
        Review.loadReviews(h(), 0, 4, "" + wallpaper.id, new Review.ReviewListCallback() {
            @Override
            public void onReviewsLoaded(List<Review> r) {
                showReviews(r);
            }
        });
    }

    /**
     * Handles the save button. If storage permission is already granted, it saves at once.
     * Otherwise it requests permission, through a rationale dialog when the system says one should
     * be shown. The answer is matched in onRequestPermissionsResult by the code wallpaper.id +
     * 254, so a wallpaper with id 10 uses 264.
     */
    public void requestSaveWallpaper() {
        wallpaper.prepareSave(h());
        if (h() == null) return;
        // Check for WRITE_EXTERNAL storage permission.
        if (ContextCompat.checkSelfPermission(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Explanation
            if (ActivityCompat.shouldShowRequestPermissionRationale(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(h());
                dialog.title(R.string.Permission_save_title);
                dialog.content(R.string.Permission_save_content);
                dialog.positiveText(R.string.Permission_save_agree);
                dialog.negativeText(R.string.Permission_save_disagree);
                // Only the positive button requests permission; declining just closes the dialog,
                // and nothing is saved.
                dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        ActivityCompat.requestPermissions(h(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, wallpaper.id + 254);
                    }
                });
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(h(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, wallpaper.id + 254);
            }
        } else {
            saveWallpaperToGallery();
        }
    }

    public void saveWallpaperToGallery() {
        if (h() == null) return;
        showProgress();
        // Saves into the shared Pictures directory, creating it if it is missing.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!path.exists()) {
            path.mkdirs();
        }
        String fileName = wallpaper.downloadUrl;
        // The file name is the last segment of downloadUrl, so a path ending in /img/abc.jpg gives
        // abc.jpg. With no slash, lastIndexOf returns -1 and the whole string is used.
        File file = new File(path, fileName.substring(fileName.lastIndexOf('/') + 1));
        Log.v("Downloading", "To:" + file.getAbsolutePath());
        // Glide loads the bitmap asynchronously; the WallpaperSaver target in gallery mode writes
        // it, then onSaved shows a toast and hides the progress bar.
        Glide.with(h()).asBitmap().load(wallpaper.downloadUrl).into(new WallpaperSaver(file.getPath(), h(), WallpaperSaver.MODE_GALLERY, new WallpaperSaver.SaveCallback() {
            @Override
            public void onSaved() {
                Toast.makeText(o(), R.string.image_saved_message, Toast.LENGTH_LONG).show();
                hideProgress();
            }
        }));
    }

    /**
     * Handles the share button. Every share writes the same file, wallpapers/wallpaper.jpg under
     * the app's external cache, so each share overwrites the previous one. The File is returned as
     * soon as the load starts, while the WallpaperSaver target in share mode writes the bitmap
     * later and then hides the progress bar.
     */
    public File prepareShareFile() {
        wallpaper.prepareShare(h());
        showProgress();
        String path = o().getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/wallpapers";
        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();

        File file = new File(path, "wallpaper.jpg");
        Glide.with(h()).asBitmap().load(wallpaper.downloadUrl).into(new WallpaperSaver(file.getPath(), h(), WallpaperSaver.MODE_SHARE, new WallpaperSaver.SaveCallback() {
            @Override
            public void onSaved() {
                hideProgress();
            }
        }));

        return file;
    }

    /**
     * Uses the same cache file as sharing, with WallpaperSaver in wallpaper mode. The menu item
     * and the third FAB both call it.
     */
    public void setWallpaper() {
        wallpaper.prepareWallpaper(h());
        showProgress();
        String path = o().getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/wallpapers";
        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();

        File file = new File(path, "wallpaper.jpg");
        Glide.with(h()).asBitmap().load(wallpaper.downloadUrl).into(new WallpaperSaver(file.getPath(), h(), WallpaperSaver.MODE_WALLPAPER, new WallpaperSaver.SaveCallback() {
            @Override
            public void onSaved() {
                hideProgress();
            }
        }));
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showReportDialog() {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(o());
        // The text is read from the dialog's edit field when submit is pressed and passed to
        // sendReport; the input callback itself does nothing.
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                String text = materialDialog.getInputEditText().getText().toString();
                sendReport(text);
            }
        });
        dialog.title(R.string.report_title);
        dialog.positiveText(R.string.report_submit);
        dialog.content(R.string.report_content);
        dialog.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        dialog.input(R.string.report_hint, 0, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {}
        });
        dialog.show();
    }

    private void sendReport(String text) {
        // Sends the text with the wallpaper id; success shows a toast, and failure shows nothing.
        ReportApi.sendReport(h(), text, wallpaper.id, new ReportApi.ReportCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(o(), R.string.report_sent, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Fills the stars at indexes 0 to rating-1 and outlines the rest. For 3, stop is 2, so stars 0
     * to 2 are filled, then ++stop visits 3 and 4 and outlines them. For 5, stop is 4 and the
     * first ++stop reaches 5, so nothing is outlined. For 0, stop is -1, so nothing is filled and
     * all five are outlined.
     */
    private void updateStarRating(int rating) {
        if (h() == null) return;

        int stop = rating - 1;
        for (int i = 0; i <= stop; i++) {
            ratingStars[i].setText(h().getString(R.string.reviews_fa_star));
        }

        if (stop != 5) {
            while (++stop < 5) {
                ratingStars[stop].setText(h().getString(R.string.reviews_fa_star_o));
            }
        }
    }

    /**
     * reviewAdapter is created in showReviews, so this needs the first page to have loaded. The
     * fetched list is appended to the adapter's reviews.
     */
    public void loadMoreReviews(int nextPosition) {
        Review.loadReviews(h(), nextPosition, 5, "" + wallpaper.id, new Review.ReviewListCallback() {
            @Override
            public void onReviewsLoaded(List<Review> list) {
                reviewAdapter.addReviews(list);
                reviewList.swapAdapter(reviewAdapter, false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The favorite item flips the stored flag and picks the icon from the old value. A
        // wallpaper that was a favorite gets the outline star, and one that was not gets the
        // filled star. The set item applies the wallpaper, and other items go to the superclass.
        int id = item.getItemId();

        switch (id) {
            case R.id.favorite:
                boolean isFavorite = Wallpaper.isFavorite(h(), wallpaperId);
                Wallpaper.setFavorite(h(), !isFavorite, wallpaperId);
                if (isFavorite) {
                    IconicsDrawable iconFav = new IconicsDrawable(h());
                    iconFav.icon(CommunityMaterial.Icon.cmd_star_outline);
                    iconFav.color(ContextCompat.getColor(h(), R.color.md_white_1000));
                    iconFav.sizeDp(18);
                    item.setIcon(iconFav);
                } else {
                    IconicsDrawable iconFav = new IconicsDrawable(h());
                    iconFav.icon(CommunityMaterial.Icon.cmd_star);
                    iconFav.color(ContextCompat.getColor(h(), R.color.md_white_1000));
                    iconFav.sizeDp(18);
                    item.setIcon(iconFav);
                }

                return true;
            case R.id.set:
                setWallpaper();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        // The image loader is set up before inflating, because the layout holds the BigImageView
        // that uses it.
        BigImageViewer.initialize(GlideImageLoader.with(h()));

        View view = inflater.inflate(R.layout.fragment_wallpaper_detail, container, false);
        robotoTypeface = Typeface.createFromAsset(h().getAssets(), "Roboto-Medium.ttf");
        titleView = (TextView) view.findViewById(R.id.title);
        authorView = (TextView) view.findViewById(R.id.author);
        // Darkens the author name while pressed and restores the accent color on release or
        // cancel. Returning false lets the view go on to fire its click listener.
        authorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ((TextView) v).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((TextView) v).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        ((TextView) v).setTextColor(Color.BLACK);
                        break;
                }
                return false;
            }
        });

        authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of 0 marks a wallpaper without a linked author, which is shown as " -
                // ", so there is no one to search for.
                if (wallpaper.userId == 0) return;

                Intent intent = new Intent(h(), SearchActivity.class);
                intent.putExtra("user_id", wallpaper.userId);
                startActivity(intent);
            }
        });

        resolutionView = (TextView) view.findViewById(R.id.resolution);
        typeView = (TextView) view.findViewById(R.id.type);
        sizeView = (TextView) view.findViewById(R.id.size);

        // Loaded once per view creation and reused on every toggle.
        rotateForwardAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_forward);
        rotateBackwardAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_backward);

        expandForwardAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_expand_forward);
        expandBackwardAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_expand_backward);


        descriptionView = (WebView) view.findViewById(R.id.descriptionView);
        descriptionView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        WebSettings webSettings = descriptionView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Links starting with "http" (both http and https) are handed to an external app through
        // ACTION_VIEW and kept out of the WebView. Other schemes and a null url return false, so
        // the WebView handles them itself.
        descriptionView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("http")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });

        imageView = view.findViewById(R.id.image);
        imageView.setInitScaleType(2);
        // The zoomable view exists only once an image is shown, and it zooms and pans by default.
        if (imageView.getSSIV() != null) {
            imageView.getSSIV().setZoomEnabled(true);
            imageView.getSSIV().setPanEnabled(true);
        }

        LinearLayout bottomSheetView = (LinearLayout) view.findViewById(R.id.bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);

        DisplayMetrics metrics = new DisplayMetrics();
        h().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Sets the sheet to half the screen height in pixels, for example 960 on a 1920-pixel
        // display.
        int height = metrics.heightPixels;
        bottomSheetView.getLayoutParams().height = height / 2;

        // Rotates the expand arrow to match the sheet: forward when expanded and backward when
        // collapsed. The dragging, hidden and settling states change nothing.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        expandButton.startAnimation(expandForwardAnim);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        expandButton.startAnimation(expandBackwardAnim);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        expandButton = (ImageView) view.findViewById(R.id.expand_btn);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the collapsed state it expands; from any other state, including settling,
                // it collapses.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }


            }
        });

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleFab reads isFabExpanded before the show or hide call changes it, so the
                // rotation direction and the fan-out follow the same old state.
                toggleFab();

                if (!isFabExpanded) showFabButtons();
                else hideFabButtons();
            }
        });

        fabShare = (FloatingActionButton) view.findViewById(R.id.fab1);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareShareFile();
            }
        });

        fabSave = (FloatingActionButton) view.findViewById(R.id.fab2);
        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSaveWallpaper();
            }
        });

        fabSetWallpaper = (FloatingActionButton) view.findViewById(R.id.fab3);
        fabSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaper();
            }
        });

        LinearLayout reviewLayout = (LinearLayout) view.findViewById(R.id.review_layout);
        LinearLayout ratingStarLayout = (LinearLayout) view.findViewById(R.id.star_container);
        Typeface iconRobotoRegular = FontLoader.load(h(), "fontawesome-webfont.ttf");
        // Converts 4dp to pixels for the star margins, for example 8 pixels at density 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, h().getResources().getDisplayMetrics());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);

        // Builds the five star buttons in code. Each starts outlined and stores its index 0 to 4
        // as a tag, which the click handler turns into a rating.
        for (int i = 0; i < 5; i++) {
            ratingStars[i] = new TextView(h());
            ratingStars[i].setText(h().getString(R.string.reviews_fa_star_o));
            ratingStars[i].setTypeface(iconRobotoRegular);
            ratingStars[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            ratingStars[i].setLayoutParams(params);
            ratingStars[i].setTextColor(ContextCompat.getColor(o(), R.color.accent));
            ratingStars[i].setTag(i);
            ratingStars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens unless AccessChecker allows posting.
                    if (!AccessChecker.canPost(o())) return;

                    int viewTag = (int) v.getTag();
                    // The tag is zero-based, so the star at index 2 gives a rating of 3.
                    int rating = viewTag + 1;

                    // The stars change at once, before the server answers. On success the rating
                    // is fetched again so the stars match what was stored; on failure they keep
                    // the local value.
                    updateStarRating(rating);
                    RatingRepository.postRating(h(), rating, wallpaper.id, new RatingRepository.RatingPostCallback() {
                        @Override
                        public void onSuccess() {
                            loadUserRating();
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            });

            ratingStarLayout.addView(ratingStars[i]);
        }

        TextView reviewsTitle = (TextView) view.findViewById(R.id.reviews_title);
        reviewsTitle.setTypeface(robotoTypeface);
        reviewList = (RecyclerView) view.findViewById(R.id.list);
        reviewList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(h());
        reviewList.setLayoutManager(layoutManager);

        TextView loadMoreButton = (TextView) view.findViewById(R.id.load_more_button);
        // Gives the same pressed feedback as the author name, but white while pressed.
        loadMoreButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ((TextView) v).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((TextView) v).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        ((TextView) v).setTextColor(Color.WHITE);
                        break;
                }
                return false;
            }
        });

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reviewAdapter is null until the first page arrives, so earlier clicks are
                // ignored. After that, the item count is where the next page starts, for example 4
                // after the first page.
                if (reviewAdapter != null)
                    loadMoreReviews(reviewAdapter.getItemCount());
            }
        });

        myReviewInput = (EditText) view.findViewById(R.id.my_review);

        TextView submitButton = (TextView) view.findViewById(R.id.review_submit);
        submitButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ((TextView) v).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((TextView) v).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        ((TextView) v).setTextColor(Color.WHITE);
                        break;
                }
                return false;
            }
        });

        // Review submission is handled by ReviewSubmitListener, which receives this fragment and
        // the button.
        submitButton.setOnClickListener(new ReviewSubmitListener(this, submitButton));

        TextView reportButton = (TextView) view.findViewById(R.id.report_button);
        reportButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ((TextView) v).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((TextView) v).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        ((TextView) v).setTextColor(Color.WHITE);
                        break;
                }
                return false;
            }
        });

        // Same pressed-color feedback as the other text buttons; a click opens the report dialog.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.indeterminateBar);
        premiumButton = (LinearLayout) view.findViewById(R.id.premium);
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(o(), PremiumActivity.class);
                startActivity(intent);
            }
        });

        // The id must be in the arguments under SingleWallpaperActivity.EXTRA_WALLPAPER_ID. The
        // load fetches that wallpaper, and its callback fills the screen.
        wallpaperId = m().getInt(SingleWallpaperActivity.EXTRA_WALLPAPER_ID);
        wallpaper.load(h(), wallpaperId, new Wallpaper.LoadCallback() {
            @Override
            public void onLoaded(final Wallpaper w) {
                // The load can finish after the fragment is detached; without an activity, no view
                // is touched.
                if (h() == null) return;
                w.cacheDetails(o());
                // Replaces the field before anything reads it, so the description, the metadata
                // and the later review and rating calls all use the loaded data and id.
                wallpaper = w;

                // DescriptionHtml wraps the description in an HTML page, which is loaded as UTF-8
                // data.
                descriptionView.loadData(DescriptionHtml.wrap(wallpaper.description), "text/html; charset=utf-8", "utf-8");
                titleView.setText(wallpaper.title);

                Log.v("LOAD", "Load wallpaper:" + wallpaper.id);
                String imageUrl = wallpaper.imageUrl;
                // The image is shown only when a URL exists; otherwise the view stays empty.
                if (imageUrl != null) imageView.showImage(Uri.parse(imageUrl));
                resolutionView.setText("" + wallpaper.getResolution());
                sizeView.setText(wallpaper.getSize());
                typeView.setText(wallpaper.type);
                if (wallpaper.userId == 0) authorView.setText(" - ");
                else authorView.setText(wallpaper.authorName);

                // Started only now, because each one needs wallpaper.id from the loaded object.
                loadReviews();
                loadMyReview();
                loadUserRating();
            }
        });

        return view;
    }

    /**
     * Each call builds a new adapter over the given list. swapAdapter with false lets the
     * RecyclerView reuse its existing item views rather than recycling them first.
     */
    public void showReviews(List<Review> reviews) {
        if (h() == null) return;

        this.reviews = reviews;
        reviewAdapter = new ReviewAdapter(this.reviews, h());
        reviewList.swapAdapter(reviewAdapter, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles the answer to the storage request from requestSaveWallpaper, whose code is
        // wallpaper.id + 254. Only a granted first result starts the save.
        if (requestCode == wallpaper.id + 254) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveWallpaperToGallery();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.single_wallpaper_menu, menu);
        // The star icon is filled when the wallpaper is stored as a favorite and outlined
        // otherwise, with the same white 18dp style that onOptionsItemSelected uses after a
        // toggle.
        if (Wallpaper.isFavorite(h(), wallpaperId)) {
            MenuItem favoriteMenu = menu.findItem(R.id.favorite);
            IconicsDrawable iconFav = new IconicsDrawable(h());
            iconFav.icon(CommunityMaterial.Icon.cmd_star);
            iconFav.color(ContextCompat.getColor(h(), R.color.md_white_1000));
            iconFav.sizeDp(18);
            favoriteMenu.setIcon(iconFav);
        } else {
            MenuItem favoriteMenu = menu.findItem(R.id.favorite);
            IconicsDrawable iconFav = new IconicsDrawable(h());
            iconFav.icon(CommunityMaterial.Icon.cmd_star_outline);
            iconFav.color(ContextCompat.getColor(h(), R.color.md_white_1000));
            iconFav.sizeDp(18);
            favoriteMenu.setIcon(iconFav);
        }
    }

    /**
     * Returns the host activity, which is null while the fragment is detached; callbacks check it
     * for that reason.
     */
    private FragmentActivity h() {
        return getActivity();
    }

    /**
     * Returns the fragment's context, which is used for toasts, dialogs and colors.
     */
    private Context o() {
        return getContext();
    }

    /**
     * Returns the arguments bundle that holds the wallpaper id.
     */
    private Bundle m() {
        return getArguments();
    }

    /**
     * Returns the fragment's resources, which are used for the FAB offset dimensions.
     */
    private Resources A() {
        return getResources();
    }
}
