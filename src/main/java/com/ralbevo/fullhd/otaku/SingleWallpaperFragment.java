/*
 * Shows one wallpaper whose asset key comes from the fragment arguments: onCreateView decodes it
 * into wallpaperBitmap, wires the floating buttons, the bottom sheet with the description WebView,
 * five rating stars, the review list, the review box and the report button. Favourites are kept as
 * a JSON list of keys in the default SharedPreferences under "FAVORITE"; the options menu toggles
 * the current key and its star icon reflects membership. Save, share and set-as-wallpaper each
 * check WRITE_EXTERNAL_STORAGE first and ask for it with codes 254, 255 and 256, which
 * onRequestPermissionsResult maps back to the matching action. Rating, review and report calls all
 * send wallpaperInfo.id, so onCreateView must have run before any of them.
 */
package com.ralbevo.fullhd.otaku;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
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
import com.ralbevo.helpers.FontLoader;
import com.facebook.FacebookSdk;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SingleWallpaperFragment extends Fragment {

    FloatingActionButton fabMain, fabSet, fabSave, fabShare;
    /**
     * Its id goes with every rating, review and report request, and its userId drives the author
     * link; in this class it is only read.
     */
    Wallpaper wallpaperInfo = new Wallpaper();
    /**
     * Serves two roles: the asset name the bitmap is decoded from and the entry stored in the
     * favourites list.
     */
    String bookmarkKey;
    ImageView wallpaperImage;
    TextView authorView;
    WebView descriptionView;
    /**
     * Decoded once in onCreateView; save, share and set-as-wallpaper all write out this same
     * bitmap.
     */
    Bitmap wallpaperBitmap;

    BottomSheetBehavior sheetBehavior;
    ImageView expandButton;
    /**
     * True while the three secondary buttons are slid out; only expandFabs and collapseFabs change
     * it, and animateFab reads it to pick the rotation direction.
     */
    boolean fabExpanded = false;


    Typeface titleTypeface;
    /**
     * Index i holds the star for rating i + 1; updateStars fills the first rating entries and
     * outlines the rest.
     */
    TextView[] starViews = new TextView[5];
    EditText reviewInput;
    private Animation rotateForwardAnim, rotateBackwardAnim, expandForwardAnim, expandBackwardAnim;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter reviewAdapter;
    List<Review> reviews;
    private RecyclerView.LayoutManager layoutManager;

    LinearLayout premiumBanner;
    lib.billing.inapp.store.core.BillingHelper adHelper;


    /**
     * The favourite item toggles bookmarkKey in the stored list and swaps the icon to match; the
     * set item goes through the same permission check as the floating set button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.favorite:
                Gson gson = new Gson();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(h());
                ArrayList<String> favoriteFilesList = new ArrayList<>();
                // A missing preference reads as "", which leaves the list empty instead of
                // parsing.
                String json = sharedPref.getString("FAVORITE", "");
                if (!json.equals("")) {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    favoriteFilesList = gson.fromJson(json, type);
                }
                // First pass only decides which branch runs; the list is not changed here.
                boolean wallpaperFound = false;
                for (String filename : favoriteFilesList) {
                    if (filename.equals(bookmarkKey)) {
                        wallpaperFound = true;
                        break;
                    }
                }
                if (wallpaperFound) {
                    for (String filename : favoriteFilesList) {
                        if (filename.equals(bookmarkKey)) {
                            // List.remove(Object) drops the first equal entry, so the stored list
                            // ["a","b"] with key "b" becomes ["a"] and is written back as JSON.
                            favoriteFilesList.remove(bookmarkKey);
                            break;
                        }
                    }

                    SharedPreferences.Editor prefsEditor = sharedPref.edit();
                    String json1 = gson.toJson(favoriteFilesList);
                    prefsEditor.putString("FAVORITE", json1);
                    // apply() writes in the background, so a read right after sees the new value
                    // in memory.
                    prefsEditor.apply();

                    // Outline star means the wallpaper is no longer a favourite.
                    IconicsDrawable favoriteIcon = new IconicsDrawable(h());
                    favoriteIcon.icon(CommunityMaterial.Icon.cmd_star_outline).color(ContextCompat.getColor(h(), R.color.md_white_1000)).sizeDp(18);
                    item.setIcon(favoriteIcon);
                    return true;

                } else {
                    // Only reached when the key was not found, so this path never stores a
                    // duplicate.
                    favoriteFilesList.add(bookmarkKey);
                    SharedPreferences.Editor prefsEditor = sharedPref.edit();
                    String json1 = gson.toJson(favoriteFilesList);
                    prefsEditor.putString("FAVORITE", json1);
                    prefsEditor.apply();

                    IconicsDrawable favoriteIcon = new IconicsDrawable(h());
                    favoriteIcon.icon(CommunityMaterial.Icon.cmd_star).color(ContextCompat.getColor(h(), R.color.md_white_1000)).sizeDp(18);
                    item.setIcon(favoriteIcon);
                    return true;
                }
            case R.id.set:
                requestSetWallpaper();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu is never called and the favourite and
        // set items do not appear.
        setHasOptionsMenu(true);

        adHelper = new lib.billing.inapp.store.core.BillingHelper(h(), "", null);
        adHelper.initialize();

        // The image viewer loader is set up before the layout is inflated.
        BigImageViewer.initialize(GlideImageLoader.with(h()));

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_single_wallpaper, container, false);

        titleTypeface = Typeface.createFromAsset(h().getAssets(), "Roboto-Medium.ttf");
        TextView titleView = rootView.findViewById(R.id.title);
        authorView = rootView.findViewById(R.id.author);
        // Touch feedback only: the press turns the text opaque black and release or cancel
        // restores the accent colour; returning false lets the click listener below still fire.
        authorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TextView) view).setTextColor(-0x1000000);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((TextView) view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((TextView) view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                }
                return false;
            }
        });
        authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A userId of 0 is treated as having no author, so the tap does nothing.
                if (wallpaperInfo.userId == 0)
                    return;

                Intent intent = new Intent(h(), SearchActivity.class);
                intent.putExtra("user_id", wallpaperInfo.userId);
                startActivity(intent);
            }
        });

        TextView dateView = rootView.findViewById(R.id.resolution);
        TextView ratingView = rootView.findViewById(R.id.type);
        TextView descrRamView = rootView.findViewById(R.id.size);

        // The animations are loaded once with the application context and reused on every FAB and
        // sheet toggle.
        rotateForwardAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_forward);
        rotateBackwardAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_backward);

        expandForwardAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_expand_forward);
        expandBackwardAnim  = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_expand_backward);

        descriptionView = rootView.findViewById(R.id.descriptionView);
        descriptionView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {

            }

        });
        android.webkit.WebSettings webSettings = descriptionView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // http(s) links from the description open in an external app
        descriptionView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                if (url != null && url.startsWith("http")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });

        wallpaperImage = rootView.findViewById(R.id.image);

        //load bottomSheet layout
        LinearLayout bottomSheet = rootView.findViewById(R.id.bottom_sheet);

        // The sheet view must carry a BottomSheetBehavior in the layout for this lookup to
        // succeed.
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // the bottom sheet takes half of the screen height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        h().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Integer division, so a 1920 px tall screen gives a 960 px sheet; odd heights lose the
        // half pixel.
        bottomSheet.getLayoutParams().height = height / 2;

        // expandButton is assigned further down, which is fine because the callback only reads the
        // field when the sheet state later changes.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    // Expanded and collapsed each play their own rotation; dragging, settling and
                    // other states play nothing.
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        expandButton.startAnimation(expandForwardAnim);
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        expandButton.startAnimation(expandBackwardAnim);
                    }
                    break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        expandButton = rootView.findViewById(R.id.expand_btn);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every state other than collapsed, including expanded or mid-drag, leads to a
                // collapse.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        fabMain = rootView.findViewById(R.id.fab);
        fabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // animateFab must run before the toggle because it reads the old fabExpanded: when
                // collapsed it rotates forward and then the buttons expand.
                animateFab();
                if (!fabExpanded) {
                    expandFabs();
                } else {
                    collapseFabs();
                }
            }
        });

        fabSet = rootView.findViewById(R.id.fab1);
        fabSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSetWallpaper();
            }
        });

        fabSave = rootView.findViewById(R.id.fab2);
        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSaveWallpaper();
            }
        });

        fabShare = rootView.findViewById(R.id.fab3);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestShareWallpaper();
            }
        });

        LinearLayout reviewLayout = rootView.findViewById(R.id.review_layout);
        LinearLayout starContainer = rootView.findViewById(R.id.star_container);
        Typeface fontAwesomeFont = FontLoader.load(h(), "fontawesome-webfont.ttf");
        // Converts 4 dp to pixels for the current density, e.g. 8 px at density 2.0; one
        // LayoutParams object is shared by all five stars.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, h().getResources().getDisplayMetrics());
        LinearLayout.LayoutParams star_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        star_params.setMargins(margin, margin, margin, margin);

        // each star keeps its zero-based index as tag
        for (int i = 0; i < 5; i++) {
            starViews[i] = new TextView(h());
            starViews[i].setText(h().getString(R.string.reviews_fa_star_o));
            starViews[i].setTypeface(fontAwesomeFont);
            starViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            starViews[i].setLayoutParams(star_params);
            starViews[i].setTextColor(ContextCompat.getColor(o(), R.color.accent));
            starViews[i].setTag(i);
            starViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AccessChecker.canPost(o())) {
                        // Tags are 0 to 4, so tapping the third star (tag 2) posts a rating of 3;
                        // the stars update at once, and only a successful post re-reads the stored
                        // rating, so a failed post keeps the local display.
                        final int rating = (int) v.getTag() + 1;
                        updateStars(rating);

                        RatingRepository.postRating(h(), rating, wallpaperInfo.id, new RatingRepository.RatingPostCallback() {
                            @Override
                            public void onSuccess() {
                                // Re-reading after the post makes the stars show the rating as
                                // stored rather than the tapped value.
                                loadUserRating();
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                }
            });
            starContainer.addView(starViews[i]);
        }

        TextView reviewTitle = rootView.findViewById(R.id.reviews_title);
        reviewTitle.setTypeface(titleTypeface);

        recyclerView = rootView.findViewById(R.id.list);
        // Fixed size tells the RecyclerView that adapter changes do not resize the list itself.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(h());
        recyclerView.setLayoutManager(layoutManager);

        TextView loadMoreButton = rootView.findViewById(R.id.load_more_button);
        loadMoreButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TextView) view).setTextColor(-1);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((TextView) view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((TextView) view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                }
                return false;
            }
        });
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next page starts at the current item count: after the first four reviews the
                // request starts at 4. Before any adapter exists the tap does nothing.
                if (reviewAdapter != null)
                    loadReviewPage(reviewAdapter.getItemCount());
            }
        });

        reviewInput = rootView.findViewById(R.id.my_review);
        TextView reviewSubmitBtn = rootView.findViewById(R.id.review_submit);
        reviewSubmitBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TextView) view).setTextColor(-1);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((TextView) view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((TextView) view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                }
                return false;
            }
        });
        // The listener reads reviewInput and wallpaperInfo.id at click time and, after a
        // successful post, calls loadInitialReviews to replace the list.
        reviewSubmitBtn.setOnClickListener(new ReviewSubmitListener(SingleWallpaperFragment.this, reviewSubmitBtn));

        TextView reportBtn = rootView.findViewById(R.id.report_button);
        reportBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TextView) view).setTextColor(-1);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((TextView) view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((TextView) view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                }
                return false;
            }
        });
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });


        final ProgressBar progressBar = rootView.findViewById(R.id.indeterminateBar);


        premiumBanner = rootView.findViewById(R.id.premium);
        premiumBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(o(), PremiumActivity.class);
                startActivity(intent);
            }
        });

        // wallpaper key passed in the fragment arguments
        bookmarkKey = m().getString(SingleWallpaperBookmarkActivity.ITEM_KEY);

        // MATCH_PARENT and WRAP_CONTENT are negative layout constants, so such sizes fall back to
        // the screen width; on a 1080 px wide screen with both dimensions match_parent the request
        // is 1080 x 1080. The height also falls back to the width, not the screen height.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int reqW = wallpaperImage.getLayoutParams().width;
        if (reqW <= 0) reqW = screenWidth;
        int reqH = wallpaperImage.getLayoutParams().height;
        if (reqH <= 0) reqH = screenWidth;

        // The bitmap is kept in a field so later save, share and set actions need not decode it
        // again.
        wallpaperBitmap = AssetBitmapLoader.loadSampledBitmap(h(), bookmarkKey, reqW, reqH);
        wallpaperImage.setImageBitmap(wallpaperBitmap);

        return rootView;
    }

    /**
     * Guests skip the fetch and keep whatever the stars show; an unsuccessful response changes
     * nothing. The int cast drops any fraction, so 3.7 shows three stars.
     */
    public void loadUserRating() {
        if (AccessChecker.isLoggedIn(h())) {
            RatingRepository.fetchRating(h(), wallpaperInfo.id, new RatingRepository.RatingListener() {
                @Override
                public void onRatingLoaded(RatingRepository rating) {
                    if (rating.success)
                        updateStars((int) rating.rating);
                }
            });
        }
    }

    /**
     * Fetches the first four reviews from offset 0 and replaces the whole list through
     * showReviews; the id is turned into a string by concatenation, so 12 is sent as "12".
     */
    public void loadInitialReviews() {
        Review.loadReviews(h(), 0, 4, wallpaperInfo.id + "", new Review.ReviewListCallback() {
            @Override
            public void onReviewsLoaded(List<Review> reviews) {
                showReviews(reviews);
            }
        });
    }

    /**
     * With permission already granted it saves at once. Otherwise it asks with code 254, first
     * through an explanation dialog when the system says a rationale should be shown; declining
     * that dialog does nothing.
     */
    public void requestSaveWallpaper() {
        if (h() == null)
            return;

        if (ContextCompat.checkSelfPermission(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(h());
                dialog.title(R.string.Permission_save_title)
                        .content(R.string.Permission_save_content)
                        .positiveText(R.string.Permission_save_agree)
                        .negativeText(R.string.Permission_save_disagree)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                ActivityCompat.requestPermissions(h(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        254);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(h(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        254);
            }
        } else {
            saveToStorage();
        }
    }

    /**
     * Writes wallpaperBitmap as a JPEG at quality 90 into a Wallpapers folder at the root of
     * external storage, named Image_ plus the current time in milliseconds, and reports the full
     * path in a toast.
     */
    public void saveToStorage() {
        if (h() == null)
            return;

        OutputStream fOutputStream;

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Wallpapers");
        myDir.mkdirs();

        String name = "Image_" + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, name);
        // Names differ per millisecond, so an existing file is only replaced if two saves land in
        // the same millisecond.
        if (file.exists()) file.delete();

        try {
            fOutputStream = new FileOutputStream(file);
            try {
                wallpaperBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOutputStream);

                fOutputStream.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws; the
                // outer catch then shows the failure toast.
                fOutputStream.close();
            }

            Toast.makeText(h(), getString(R.string.toast_wallpaper_saved) + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(h(), R.string.toast_wallpaper_not_saved, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as requestSaveWallpaper but with the set-wallpaper texts and code 256.
     */
    public void requestSetWallpaper() {
        if (ContextCompat.checkSelfPermission(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(h());
                dialog.title(R.string.Permission_set_title)
                        .content(R.string.Permission_set_content)
                        .positiveText(R.string.Permission_save_agree)
                        .negativeText(R.string.Permission_save_disagree)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                ActivityCompat.requestPermissions(h(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        256);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(h(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        256);
            }
        } else {
            setAsWallpaper();
        }
    }

    /**
     * Inserts the bitmap into the shared image store, then offers a chooser of apps that accept
     * ACTION_ATTACH_DATA for an image, such as a wallpaper setter. Each call stores another copy.
     */
    public void setAsWallpaper() {
        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(h().getContentResolver(), wallpaperBitmap, "title", null));

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/*");
        startActivity(Intent.createChooser(intent, "Set as:"));
    }

    /**
     * Same flow as requestSaveWallpaper but with the share texts and code 255.
     */
    public void requestShareWallpaper() {
        if (ContextCompat.checkSelfPermission(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(h());
                dialog.title(R.string.Permission_share_title)
                        .content(R.string.Permission_share_content)
                        .positiveText(R.string.Permission_save_agree)
                        .negativeText(R.string.Permission_save_disagree)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                ActivityCompat.requestPermissions(h(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        255);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(h(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        255);
            }
        } else {
            shareWallpaper();
        }
    }

    /**
     * Like setAsWallpaper it first inserts a fresh copy of the bitmap into the image store, then
     * sends its URI as the stream of an ACTION_SEND chooser.
     */
    public void shareWallpaper() {
        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(h().getContentResolver(), wallpaperBitmap, "title", null));

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, "Complete action using"));
    }

    /**
     * Codes 254, 255 and 256 map to save, share and set; an empty grantResults, as when the
     * request is cancelled, or a denial runs nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 254) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveToStorage();
            }
        } else if (requestCode == 255) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareWallpaper();
            }
        } else if (requestCode == 256) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper();
            }
        }
    }

    /**
     * Once the fragment is detached the result is dropped. Otherwise a new adapter replaces the
     * old one, so this always shows exactly the list given, discarding pages added by
     * loadReviewPage.
     */
    public void showReviews(List<Review> reviews) {
        if (h() == null)
            return;

        this.reviews = reviews;
        reviewAdapter = new ReviewAdapter(this.reviews, h());
        recyclerView.swapAdapter(reviewAdapter, false);
    }

    /**
     * The entered text is only read when the positive button is pressed; the input callback itself
     * does nothing.
     */
    public void showReportDialog() {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(o());
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                String report = dialog.getInputEditText().getText().toString();
                sendReport(report);
            }
        });
        dialog.title(R.string.report_title);
        dialog.positiveText(R.string.report_submit);
        dialog.content(R.string.report_content);
        dialog.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        dialog.input(R.string.report_hint, 0, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
            }
        });
        dialog.show();
    }

    /**
     * Success shows a toast; a failure is silent.
     */
    private void sendReport(String report) {
        ReportApi.sendReport(h(), report, wallpaperInfo.id, new ReportApi.ReportCallback() {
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
     * Returns the three buttons to their resting place under the main button.
     */
    private void collapseFabs() {
        fabExpanded = false;
        fabSet.animate().translationY(0);
        fabSave.animate().translationY(0);
        fabShare.animate().translationY(0);
    }

    /**
     * Slides the buttons up by increasing distances so they stack above the main button, set
     * nearest and share furthest.
     */
    private void expandFabs() {
        fabExpanded = true;
        fabSet.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fabSave.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        fabShare.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
    }

    public void animateFab() {
        if (fabExpanded) {
            fabMain.startAnimation(rotateBackwardAnim);
        } else {
            fabMain.startAnimation(rotateForwardAnim);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        descriptionView.destroy();
    }

    @Override
    public void onPause() {
        descriptionView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        descriptionView.onResume();
        super.onResume();
    }

    /**
     * Expects 0 to 5: a rating of 3 fills stars 0 to 2 and outlines 3 and 4; 5 fills all and skips
     * the second loop; 0 outlines all.
     */
    private void updateStars(int rating) {
        if (h() == null)
            return;

        for (int i = 0; i <= rating - 1; i++) {
            starViews[i].setText(h().getString(R.string.reviews_fa_star));
        }
        if (rating != 5) {
            for (int i = rating; i < 5; i++) {
                starViews[i].setText(h().getString(R.string.reviews_fa_star_o));
            }
        }
    }

    /**
     * Relies on showReviews having already created a ReviewAdapter, since the cast and addReviews
     * run on reviewAdapter.
     */
    public void loadReviewPage(final int start) {
        // Pages are 5 reviews. The result is appended to the adapter's contents, and the same adapter is
        // swapped back in.
        Review.loadReviews(h(), start, 5, wallpaperInfo.id + "", new Review.ReviewListCallback() {
            @Override
            public void onReviewsLoaded(List<Review> reviews) {
                ((ReviewAdapter) reviewAdapter).addReviews(reviews);
                recyclerView.swapAdapter(reviewAdapter, false);
            }
        });
    }

    /**
     * Reads the same "FAVORITE" list as onOptionsItemSelected so the icon starts filled when
     * bookmarkKey is stored and outlined otherwise.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.single_wallpaper_menu, menu);

        Gson gson = new Gson();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(h());
        List<String> favoriteFilesList = new ArrayList<>();
        String json = sharedPref.getString("FAVORITE", "");
        if (!json.equals("")) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            favoriteFilesList = gson.fromJson(json, type);
        }
        boolean wallpaperFound = false;
        for (String filename : favoriteFilesList) {
            if (filename.equals(bookmarkKey)) {
                wallpaperFound = true;
                break;
            }
        }
        if (wallpaperFound) {
            MenuItem item = menu.findItem(R.id.favorite);
            IconicsDrawable favoriteIcon = new IconicsDrawable(h());
            favoriteIcon.icon(CommunityMaterial.Icon.cmd_star).color(ContextCompat.getColor(h(), R.color.md_white_1000)).sizeDp(18);
            item.setIcon(favoriteIcon);
        } else {
            MenuItem item = menu.findItem(R.id.favorite);
            IconicsDrawable favoriteIcon = new IconicsDrawable(h());
            favoriteIcon.icon(CommunityMaterial.Icon.cmd_star_outline).color(ContextCompat.getColor(h(), R.color.md_white_1000)).sizeDp(18);
            item.setIcon(favoriteIcon);
        }
    }

    /**
     * getActivity returns null once the fragment is detached, which is why several callbacks check
     * h() first.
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
