/*
 * Shows one wallpaper decoded from the app's assets, along with a bottom sheet that holds a
 * description page, a five-star rating row, a review list, a report link and a premium link.
 * onCreateView builds every view and listener and reads the wallpaper name, category and category
 * flag from the fragment arguments. It then decodes one bitmap into wallpaperBitmap, which the
 * save, set-as and share actions all reuse. Each of those three actions checks the storage
 * permission first and, when it has to ask, uses its own request code so
 * onRequestPermissionsResult can resume the matching action. Favorites are kept as a JSON list of
 * strings in the default shared preferences, keyed by the same asset path used to load the bitmap.
 */
package com.ralbevo.fullhd.otaku;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Every field below is filled in onCreateView, and each method after it assumes those views
 * already exist.
 */
public class SingleWallpaperFragment2 extends Fragment
{
    /**
     * Starts as an empty Wallpaper. Its id goes with every rating, review and report request, and
     * its userId decides whether the author link opens anything.
     */
    Wallpaper wallpaperInfo = new Wallpaper();
    WebView descriptionView;
    ImageView wallpaperImage;
    TextView authorView;
    BottomSheetBehavior bottomSheet;
    private Animation rotateForwardAnim;
    private Animation rotateBackwardAnim;
    private Animation rotateExpandForwardAnim;
    private Animation rotateExpandBackwardAnim;
    ImageView expandButton;
    FloatingActionButton mainFab;
    FloatingActionButton setFab;
    FloatingActionButton saveFab;
    FloatingActionButton shareFab;
    EditText reviewInput;
    LinearLayout premiumLayout;
    /**
     * Holds the five star TextViews left to right, so index 0 is the leftmost star; updateStars
     * and the star click handlers index into this array.
     */
    TextView[] starViews = new TextView[5];
    /**
     * The list most recently passed to setReviews, which is also handed to the adapter built
     * there.
     */
    List<Review> reviews;
    private RecyclerView relatedList;
    /**
     * Stays null until the first setReviews call; the load-more button checks for null before
     * asking for more reviews.
     */
    private RecyclerView.Adapter relatedAdapter;
    private RecyclerView.LayoutManager layoutManager;
    Typeface titleTypeface;
    String wallpaperName;
    String category;
    /**
     * Decoded once in onCreateView and then reused by saving, setting and sharing rather than
     * decoded again for each action.
     */
    Bitmap wallpaperBitmap;
    /**
     * Overwritten from the fragment arguments. When true, the asset lives under a categories/
     * folder, and the same flag shapes the favorites key.
     */
    boolean fromCategory = true;
    /**
     * Tracks whether the three action buttons are raised; expandFabs and collapseFabs are the only
     * methods that write it.
     */
    boolean fabsExpanded = false;
    lib.billing.inapp.store.core.BillingHelper bannerAd;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected never
        // run, so the favorite and set menu items would not appear.
        setHasOptionsMenu(true);

        bannerAd = new lib.billing.inapp.store.core.BillingHelper(h(), "", null);
        bannerAd.initialize();

        // Sets up the image viewer library with a Glide-backed loader bound to the hosting
        // activity.
        BigImageViewer.initialize(GlideImageLoader.with(h()));

        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_single_wallpaper, container, false);

        // Loaded from the app's assets and applied to the reviews title further down.
        titleTypeface = Typeface.createFromAsset(h().getAssets(), "Roboto-Medium.ttf");
        final TextView wallpaperTitle = (TextView) rootView.findViewById(R.id.title);
        authorView = (TextView) rootView.findViewById(R.id.author);
        // Turns the text black while the finger is down and restores the accent color on release
        // or cancel. Returning false leaves the event unconsumed, so the click listener below
        // still fires.
        authorView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        ((TextView)view).setTextColor(Color.BLACK);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    {
                        ((TextView)view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        ((TextView)view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    }
                }

                return false;
            }
        });
        authorView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A userId of zero is skipped, so no search screen opens for it.
                if (wallpaperInfo.userId == 0)
                {
                    return;
                }

                // Hands the author's id to SearchActivity under the "user_id" extra.
                Intent open = new Intent(h(), SearchActivity.class);
                open.putExtra("user_id", wallpaperInfo.userId);
                startActivity(open);
            }
        });
        final TextView wallpaperResolution = (TextView) rootView.findViewById(R.id.resolution);
        final TextView wallpaperCategory = (TextView) rootView.findViewById(R.id.type);
        final TextView wallpaperSize = (TextView) rootView.findViewById(R.id.size);

        // All four rotations are loaded from the application context obtained through FacebookSdk.
        // The first pair turns the main button and the second pair turns the expand arrow.
        rotateForwardAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_forward);
        rotateBackwardAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_backward);
        rotateExpandForwardAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_expand_forward);
        rotateExpandBackwardAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.rotate_expand_backward);

        descriptionView = (WebView) rootView.findViewById(R.id.descriptionView);

        descriptionView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
            }
        });

        // Lets scripts in the description page run.
        descriptionView.getSettings().setJavaScriptEnabled(true);

        descriptionView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Any URL beginning with "http", which also covers https, opens in an outside app
                // through ACTION_VIEW, and returning true stops the WebView from loading it
                // itself. Every other URL returns false and loads in place.
                if (url != null && url.startsWith("http"))
                {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

                return false;
            }
        });

        wallpaperImage = (ImageView) rootView.findViewById(R.id.image);
        LinearLayout body = (LinearLayout) rootView.findViewById(R.id.bottom_sheet);

        // The behavior object controls the bottom sheet's collapsed and expanded states for the
        // body layout.
        bottomSheet = BottomSheetBehavior.from(body);

        DisplayMetrics metrics = new DisplayMetrics();
        h().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // Gives the sheet half the screen height in pixels; a 1920-pixel screen, for example,
        // yields a 960-pixel sheet. The height is set here, before the first layout, so the sheet
        // uses it.
        body.getLayoutParams().height = height / 2;

        // Only the settled expanded and collapsed states rotate the arrow, while dragging and
        // settling states are ignored. expandButton is assigned a few lines below, and the sheet
        // changes state only later on user input, so the field is set by then.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onSlide(View view, float v)
            {

            }

            @Override
            public void onStateChanged(View view, int i)
            {
                switch (i)
                {
                    case BottomSheetBehavior.STATE_EXPANDED:
                    {
                        expandButton.startAnimation(rotateExpandForwardAnim);
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    {
                        expandButton.startAnimation(rotateExpandBackwardAnim);
                        break;
                    }
                }
            }
        });

        expandButton = (ImageView) rootView.findViewById(R.id.expand_btn);
        expandButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any state other than collapsed, including expanded, collapses the sheet, so the
                // arrow acts as a toggle.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                else
                {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        mainFab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        mainFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // animateMainFab reads fabsExpanded before expandFabs or collapseFabs flips it, so
                // it has to run first to pick the right rotation direction.
                animateMainFab();
                if (!fabsExpanded)
                {
                    expandFabs();
                }
                else
                {
                    collapseFabs();
                }
            }
        });

        setFab = (FloatingActionButton) rootView.findViewById(R.id.fab1);
        setFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setAsWallpaper();
            }
        });

        saveFab = (FloatingActionButton) rootView.findViewById(R.id.fab2);
        saveFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                saveWallpaper();
            }
        });

        shareFab = (FloatingActionButton) rootView.findViewById(R.id.fab3);
        shareFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shareWallpaper();
            }
        });

        LinearLayout reviewLayout = (LinearLayout) rootView.findViewById(R.id.review_layout);
        LinearLayout starsLayout = (LinearLayout) rootView.findViewById(R.id.star_container);

        Typeface tf = FontLoader.load(h(), "fontawesome-webfont.ttf");

        // Converts 4 dp to pixels with the screen density; at a density of 3.0 this gives 12
        // pixels, used as the margin on every side of each star.
        int padding = ( int ) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,h().getResources().getDisplayMetrics());
        LinearLayout.LayoutParams starLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                );
        starLp.setMargins(padding, padding, padding, padding);

        // Builds the five star views in code, each starting as the outline glyph from the icon
        // font.
        for(int i = 0; i < 5; i++)
        {
            starViews[i] = new TextView(h());
            starViews[i].setText(h().getString(R.string.reviews_fa_star_o));
            starViews[i].setTypeface(tf);
            starViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            starViews[i].setLayoutParams(starLp);
            // The accent color comes from getContext here, while the other calls in this loop use
            // the activity.
            starViews[i].setTextColor(ContextCompat.getColor(o(), R.color.accent));
            // The tag stores the zero-based position so the shared click logic knows which star
            // was tapped.
            starViews[i].setTag(i);

            // post the tapped rating
            starViews[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A user who may not post gets no response to the tap, and the stars stay as
                    // they were.
                    if (AccessChecker.canPost(o()) != true)
                    {
                        return;
                    }

                    // Turns the zero-based tag into a rating from 1 to 5; tapping the third star
                    // gives 2 + 1 = 3.
                    int rating = (Integer) view.getTag() + 1;
                    // The stars are filled before the request is sent. On success, loadRating
                    // replaces them with the stored value; on failure, the tapped value stays on
                    // screen.
                    updateStars(rating);
                    
                    RatingRepository.postRating(h(), rating, wallpaperInfo.id, new RatingRepository.RatingPostCallback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            loadRating();
                        }

                        @Override
                        public void onFailure()
                        {
                            
                        }
                    });
                }
            });

            starsLayout.addView(starViews[i]);
        }

        TextView reviewsTitle = (TextView) rootView.findViewById(R.id.reviews_title);
        reviewsTitle.setTypeface(titleTypeface);

        relatedList = (RecyclerView) rootView.findViewById(R.id.list);
        // Tells the list its own size does not depend on its content, so adapter changes don't
        // force the list to resize.
        relatedList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(h());
        relatedList.setLayoutManager(layoutManager);

        TextView loadReviewButton = (TextView) rootView.findViewById(R.id.load_more_button);
        // Same press feedback as the author link, but with white instead of black while pressed.
        loadReviewButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        ((TextView)view).setTextColor(Color.WHITE);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    {
                        ((TextView)view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        ((TextView)view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    }
                }

                return false;
            }
        });
        loadReviewButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The adapter's current item count is used as the offset, so with four reviews
                // showing the next request starts at 4. Before setReviews has run there is no
                // adapter, and the tap does nothing.
                if (relatedAdapter != null)
                    loadMoreReviews(relatedAdapter.getItemCount());
            }
        });

        reviewInput = (EditText) rootView.findViewById(R.id.my_review);

        final TextView submitReviewButton = (TextView) rootView.findViewById(R.id.review_submit);
        submitReviewButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        ((TextView)view).setTextColor(Color.WHITE);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    {
                        ((TextView)view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        ((TextView)view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    }
                }

                return  false;
            }
        });
        // The submit handler receives this fragment and the button it is attached to.
        submitReviewButton.setOnClickListener(new ReviewSubmitListener(this, submitReviewButton));

        TextView reportButton = (TextView) rootView.findViewById(R.id.report_button);
        reportButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        ((TextView)view).setTextColor(Color.WHITE);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    {
                        ((TextView)view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        ((TextView)view).setTextColor(ContextCompat.getColor(h(), R.color.accent));
                        break;
                    }
                }

                return  false;
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the text-input dialog; the report is only sent from that dialog's positive
                // button.
                showReportDialog();
            }
        });

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.indeterminateBar);

        premiumLayout = (LinearLayout) rootView.findViewById(R.id.premium);
        // Tapping the premium area opens PremiumActivity.
        premiumLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent open = new Intent(o(), PremiumActivity.class);
                startActivity(open);
            }
        });

        // All three values come from the arguments bundle under keys defined on
        // SingleWallpaperNewActivity and together locate the asset to show.
        wallpaperName = m().getString(SingleWallpaperNewActivity.ITEM_KEY);
        category = m().getString(SingleWallpaperNewActivity.CATEGORY_KEY);
        fromCategory = m().getBoolean(SingleWallpaperNewActivity.HAS_CATEGORY_KEY);

        DisplayMetrics displayMetrics = A().getDisplayMetrics();
        // The fallback decode size starts as a square of the screen width, so a 1080-pixel-wide
        // screen gives 1080 by 1080.
        int fallbackWidth = displayMetrics.widthPixels;
        int fallbackHeight = fallbackWidth;

        ViewGroup.LayoutParams layoutParams = wallpaperImage.getLayoutParams();

        // Only a fixed, positive pixel size from the layout overrides the fallback. MATCH_PARENT
        // and WRAP_CONTENT are negative constants, so they are skipped; a MATCH_PARENT width with
        // an 800-pixel height gives 1080 by 800.
        if (layoutParams.width > 0)
        {
            fallbackWidth = layoutParams.width;
        }

        if (layoutParams.height > 0)
        {
            fallbackHeight = layoutParams.height;
        }

        // The asset path is "categories/<category>/<name>" when the flag is set and
        // "<category>/<name>" otherwise. The menu code builds the same string as the favorites
        // key.
        if (fromCategory)
        {
            wallpaperBitmap = AssetBitmapLoader.loadSampledBitmap(h(), "categories/" + category + "/" + wallpaperName, fallbackWidth, fallbackHeight);
        }
        else
        {
            wallpaperBitmap = AssetBitmapLoader.loadSampledBitmap(h(), category + "/" + wallpaperName, fallbackWidth, fallbackHeight);
        }

        // Shows the decoded bitmap directly; every later action shares this same bitmap object.
        wallpaperImage.setImageBitmap(wallpaperBitmap);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // Destroys the WebView once the fragment itself is being destroyed, releasing the page it
        // holds.
        super.onDestroy();

        descriptionView.destroy();
    }

    @Override
    public void onPause()
    {
        // Pauses the WebView's page before the fragment pauses, and onResume below restarts it.
        descriptionView.onPause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        descriptionView.onResume();
        super.onResume();
    }

    /**
     * Chooses the rotation from the current flag: the backward spin when the buttons are out, and
     * the forward spin when they are hidden.
     */
    public void animateMainFab()
    {
        if (fabsExpanded)
        {
            mainFab.startAnimation(rotateBackwardAnim);
        }
        else
        {
            mainFab.startAnimation(rotateForwardAnim);
        }
    }

    /**
     * Moves the three buttons up by increasing dimension offsets, so they stack above the main
     * button; a negative translationY means upward.
     */
    private void expandFabs() {
        fabsExpanded = true;
        setFab.animate().translationY(-A().getDimension(R.dimen.standard_55));
        saveFab.animate().translationY(-A().getDimension(R.dimen.standard_105));
        shareFab.animate().translationY(-A().getDimension(R.dimen.standard_155));
    }

    /**
     * Returns all three buttons to their laid-out position, sliding them back behind the main
     * button.
     */
    private void collapseFabs() {
        fabsExpanded = false;
        setFab.animate().translationY(0);
        saveFab.animate().translationY(0);
        shareFab.animate().translationY(0);
    }

    /**
     * Skipped entirely for users who are not logged in, so their stars keep whatever was last
     * shown.
     */
    public void loadRating()
    {
        if (!AccessChecker.isLoggedIn(h()))
        {
            return;
        }

        RatingRepository.fetchRating(h(), wallpaperInfo.id, new RatingRepository.RatingListener()
        {
            @Override
            public void onRatingLoaded(RatingRepository rating)
            {
                if (rating.success)
                {
                    // The cast drops any fractional part, so a stored value of 3.7 shows three
                    // filled stars.
                    updateStars((int) rating.rating);
                }
            }
        });
    }

    public void loadReviews()
    {
        // Requests the first batch with the arguments 0 and 4 for this wallpaper's id converted to
        // text; the result replaces the list's adapter through setReviews.
        Review.loadReviews(h(), 0, 4, wallpaperInfo.id + "", new Review.ReviewListCallback()
        {
            @Override
            public void onReviewsLoaded(List<Review> p)
            {
                setReviews(p);
            }
        });
    }

    /**
     * There are three paths. If the permission is already granted, the file is written at once. If
     * Android says a rationale should be shown, a dialog explains and asks only when the user
     * agrees. Otherwise the system request is sent right away. Request code 254 lets
     * onRequestPermissionsResult return to writeWallpaperFile.
     */
    public void saveWallpaper()
    {
        // A detached fragment has no activity, so nothing is attempted.
        if (h() == null)
        {
            return;
        }

        if(ContextCompat.checkSelfPermission(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
             if (ActivityCompat.shouldShowRequestPermissionRationale(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
             {
                 MaterialDialog.Builder builder = new MaterialDialog.Builder(h());
                 builder.title(R.string.Permission_save_title);
                 builder.content(R.string.Permission_save_content);
                 builder.positiveText(R.string.Permission_save_agree);
                 builder.negativeText(R.string.Permission_save_disagree);
                 builder.onPositive(new MaterialDialog.SingleButtonCallback()
                 {
                     @Override
                     public void onClick(MaterialDialog dialog, DialogAction which)
                     {
                         ActivityCompat.requestPermissions(h(), new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 254);
                     }
                 });
                 builder.show();
             }
             else
             {
                 ActivityCompat.requestPermissions(h(), new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 254);
             }
        }
        else
        {
            writeWallpaperFile();
        }
    }

    public void writeWallpaperFile()
    {
        if (h() == null)
        {
            return;
        }

        // Files go into a Wallpapers folder at the root of shared external storage; mkdirs does
        // nothing when the folder already exists.
        String baseDir = Environment.getExternalStorageDirectory().toString();

        File wallpaperPath = new File(baseDir + "/Wallpapers");
        wallpaperPath.mkdirs();

        // The name comes from the current time in milliseconds, giving Image_<millis>.jpg, so each
        // save normally gets a fresh name.
        String picId = "Image_" + System.currentTimeMillis() + ".jpg";

        File wallpaperFile = new File(wallpaperPath, picId);
        // An existing file is removed only if two saves fall within the same millisecond and
        // produce the same name.
        if (wallpaperFile.exists () ) wallpaperFile.delete ();

        try
        {
            FileOutputStream out = new FileOutputStream(wallpaperFile);
            try
            {
                // Writes the shared bitmap as a JPEG at quality 90 out of 100.
                wallpaperBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            }
            finally
            {
                // The stream closes even when compress or flush throws, and the exception then
                // reaches the catch below.
                out.close();
            }

            // The success toast appends the file's absolute path to the saved message.
            Toast.makeText(h(), getString(R.string.toast_wallpaper_saved) + wallpaperFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            // A write failure is printed and told in a toast.
            e.printStackTrace();
            Toast.makeText(h(), R.string.toast_wallpaper_not_saved, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same three-path permission flow as saveWallpaper, using request code 256, which
     * onRequestPermissionsResult maps back to launchSetAsChooser.
     */
    public void setAsWallpaper()
    {
        if(ContextCompat.checkSelfPermission(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(h());
                builder.title(R.string.Permission_set_title);
                builder.content(R.string.Permission_set_content);
                builder.positiveText(R.string.Permission_save_agree);
                builder.negativeText(R.string.Permission_save_disagree);
                builder.onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        ActivityCompat.requestPermissions(h(), new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 256);
                    }
                });
                builder.show();
            }
            else
            {
                ActivityCompat.requestPermissions(h(), new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 256);
            }
        }
        else
        {
            launchSetAsChooser();
        }
    }

    public void launchSetAsChooser()
    {
        // insertImage stores a copy of the bitmap in the MediaStore and returns its URI as a
        // string. It runs on every tap, so each tap adds a new entry titled "title".
        String path = MediaStore.Images.Media.insertImage(h().getContentResolver(), wallpaperBitmap, "title", null);
        Uri imageUri = Uri.parse(path);

        // ACTION_ATTACH_DATA with image data lets apps that accept an attached image offer to use
        // it.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        // This has to come after setType, because setType on its own clears the data. Reversing
        // the two calls would drop the image URI.
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("mimeType", "image/*");

        Intent chooser = Intent.createChooser(intent, "Set as:");

        startActivity(chooser);
    }

    /**
     * Same three-path permission flow, using request code 255, which onRequestPermissionsResult
     * maps back to launchShareChooser.
     */
    public void shareWallpaper()
    {
        if(ContextCompat.checkSelfPermission(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(h());
                builder.title(R.string.Permission_share_title);
                builder.content(R.string.Permission_share_content);
                builder.positiveText(R.string.Permission_save_agree);
                builder.negativeText(R.string.Permission_save_disagree);
                builder.onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        ActivityCompat.requestPermissions(h(), new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 255);
                    }
                });
                builder.show();
            }
            else
            {
                ActivityCompat.requestPermissions(h(), new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 255);
            }
        }
        else
        {
            launchShareChooser();
        }
    }

    public void launchShareChooser()
    {
        // Like the set-as path, this inserts a new MediaStore copy on every share and parses the
        // returned string into a URI.
        String path = MediaStore.Images.Media.insertImage(h().getContentResolver(), wallpaperBitmap, "title", null);
        Uri imageUri = Uri.parse(path);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The image travels as a content URI in EXTRA_STREAM, and the generic image type lets any
        // app that takes images appear in the chooser.
        intent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, "Complete action using");

        startActivity(chooser);
    }

    /**
     * The dialog has one text field. Its positive button reads the field's text and passes it to
     * sendReport, while the per-input callback does nothing.
     */
    public void showReportDialog()
    {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(o());
        builder.onPositive(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction actionButton)
            {
                String input = dialog.getInputEditText().getText().toString();
                sendReport(input);
            }
        });
        builder.title(R.string.report_title);
        builder.positiveText(R.string.report_submit);
        builder.content(R.string.report_content);
        // Single-line text that capitalizes the first letter of each sentence.
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.input(R.string.report_hint, 0, new MaterialDialog.InputCallback()
        {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input)
            {

            }
        });
        builder.show();
    }

    /**
     * Only success shows feedback, as a toast; a failed report leaves the screen unchanged.
     */
    private void sendReport(String input)
    {
        ReportApi.sendReport(h(), input, wallpaperInfo.id, new ReportApi.ReportCallback()
        {
            @Override
            public void onFailure()
            {

            }

            @Override
            public void onSuccess()
            {
                Toast.makeText(o(), R.string.report_sent, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fills the first rating stars and outlines the rest. With rating 3, indices 0 to 2 become
     * filled, i ends at 3, and indices 3 and 4 become outlines. With rating 0, the first loop
     * never runs and all five are outlined.
     */
    private void updateStars(int rating)
    {
        if (h() == null)
        {
            return;
        }

        int i = 0;
        while (i <= rating - 1)
        {
            starViews[i].setText(h().getString(R.string.reviews_fa_star));
            i++;
        }

        // When rating is 5, i is already 5 and the outline pass is skipped.
        if (i != 5)
        {
            while (i < 5)
            {
                starViews[i].setText(h().getString(R.string.reviews_fa_star_o));
                i++;
            }
        }
    }

    /**
     * Appends the next batch to the existing adapter rather than replacing it, requesting 5
     * reviews from the given offset.
     */
    public void loadMoreReviews(int offset)
    {
        Review.loadReviews(h(), offset, 5, wallpaperInfo.id + "", new Review.ReviewListCallback()
        {
            @Override
            public void onReviewsLoaded(List<Review> p)
            {
                ((ReviewAdapter)relatedAdapter).addReviews(p);
                // Passing the same adapter again makes the list treat its data as changed and lay
                // out anew, so the appended reviews show. false keeps the current views instead of
                // recycling them.
                relatedList.swapAdapter(relatedAdapter, false);
            }
        });
    }

    /**
     * Each call builds a new adapter, so earlier pages added by loadMoreReviews are replaced by
     * this list.
     */
    public void setReviews(List<Review> toSet)
    {
        // Guards against a review callback that arrives after the fragment has been detached.
        if (h() == null)
        {
            return;
        }

        reviews = toSet;
        relatedAdapter = new ReviewAdapter(reviews, h());
        relatedList.swapAdapter(relatedAdapter, false);
    }

    /**
     * Each request code resumes the action that asked for the permission: 254 saves, 255 shares
     * and 256 sets as wallpaper. A denial or an unknown code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 254)
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // PERMISSION GRANTED FOR SAVING
                writeWallpaperFile();
            }
        }
        else
        {
            if (requestCode == 255)
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // PERMISSION GRANTED FOR SHARING
                    launchShareChooser();
                }
            }
            else
            {
                if (requestCode == 256)
                {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        // PERMISSION GRANTED FOR SETTING AS WALLPAPER
                        launchSetAsChooser();
                    }
                }
            }
        }
    }

    /**
     * Picks the favorite item's icon from the stored list: a filled star when this wallpaper's key
     * is present, an outline otherwise.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.single_wallpaper_menu, menu);

        Gson gson = new Gson();
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(h());

        ArrayList<String> favList;
        favList = new ArrayList<String>();

        // An empty default means no list has been stored yet, so the empty ArrayList created above
        // is kept.
        String jsonFavorites = myPrefs.getString("FAVORITE", "");

        if (!jsonFavorites.equals(""))
        {
            Type type = new TypeToken<List<String>>(){}.getType();
            favList = gson.fromJson(jsonFavorites, type);
        }

        boolean found = false;
        String toFind;

        // Builds the same path string that onCreateView used to load the asset, so a favorite
        // entry matches the wallpaper shown.
        if (fromCategory)
        {
            toFind = "categories/" + category + "/" + wallpaperName;
        }
        else
        {
            toFind = category + "/" + wallpaperName;
        }

        for(String s : favList)
        {
            if(s.equals(toFind))
            {
                found = true;
                break;
            }
        }

        // Both branches build an 18 dp white icon and differ only in the glyph.
        if(found)
        {
            MenuItem favItem = menu.findItem(R.id.favorite);
            IconicsDrawable newIcon = new IconicsDrawable(h());
            newIcon.icon(CommunityMaterial.Icon.cmd_star);
            newIcon.color(ContextCompat.getColor(h(), R.color.md_white_1000));
            newIcon.sizeDp(18);
            favItem.setIcon(newIcon);
        }
        else
        {
            MenuItem favItem = menu.findItem(R.id.favorite);
            IconicsDrawable newIcon = new IconicsDrawable(h());
            newIcon.icon(CommunityMaterial.Icon.cmd_star_outline);
            newIcon.color(ContextCompat.getColor(h(), R.color.md_white_1000));
            newIcon.sizeDp(18);
            favItem.setIcon(newIcon);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Toggles this wallpaper in the stored favorites and swaps the icon to match. The list
            // is read fresh from preferences on each tap.
            case R.id.favorite:
                Gson gson = new Gson();

                SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(h());

                ArrayList<String> favList;
                favList = new ArrayList<String>();

                String jsonFavorites = myPrefs.getString("FAVORITE", "");

                if (!jsonFavorites.equals(""))
                {
                    Type type = new TypeToken<List<String>>(){}.getType();
                    favList = gson.fromJson(jsonFavorites, type);
                }

                boolean found = false;
                String toFind;

                if (fromCategory)
                {
                    toFind = "categories/" + category + "/" + wallpaperName;
                }
                else
                {
                    toFind = category + "/" + wallpaperName;
                }

                for(String s : favList)
                {
                    if(s.equals(toFind))
                    {
                        found = true;
                        break;
                    }
                }

                if(found)
                {
                    // remove is called inside the for-each loop, but the loop breaks immediately,
                    // so the iterator never advances past the change and no
                    // ConcurrentModificationException is thrown. Only the first matching entry is
                    // removed.
                    for(String s : favList)
                    {
                        if(s.equals(toFind))
                        {
                            favList.remove(toFind);
                            break;
                        }
                    }

                    SharedPreferences.Editor prefsEditor = myPrefs.edit();
                    // The whole list is written back as one JSON array under "FAVORITE", replacing
                    // the previous value.
                    String json = gson.toJson(favList);
                    prefsEditor.putString("FAVORITE", json);
                    // apply() changes the stored list at once and writes it to disk in the background.
                    prefsEditor.apply();

                    IconicsDrawable newIcon = new IconicsDrawable(h());
                    newIcon.icon(CommunityMaterial.Icon.cmd_star_outline);
                    newIcon.color(ContextCompat.getColor(h(), R.color.md_white_1000));
                    newIcon.sizeDp(18);
                    item.setIcon(newIcon);
                }
                else
                {
                    // Appends the key and saves; an empty store becomes a one-item JSON array.
                    favList.add(toFind);
                    SharedPreferences.Editor prefsEditor = myPrefs.edit();
                    String json = gson.toJson(favList);
                    prefsEditor.putString("FAVORITE", json);
                    prefsEditor.apply();

                    IconicsDrawable newIcon = new IconicsDrawable(h());
                    newIcon.icon(CommunityMaterial.Icon.cmd_star);
                    newIcon.color(ContextCompat.getColor(h(), R.color.md_white_1000));
                    newIcon.sizeDp(18);
                    item.setIcon(newIcon);
                }

                return true;
            // The menu's set item takes the same permission-checked path as the set button.
            case R.id.set:
                setAsWallpaper();

                return true;
            default:
                // Items this fragment does not handle go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the hosting activity, which is null once the fragment is detached; this is why
     * several methods check it first.
     */
    private FragmentActivity h() {
        return getActivity();
    }

    /**
     * Returns the fragment's context, which is used for the star colors, the premium intent, the
     * report dialog and the report toast.
     */
    private Context o() {
        return getContext();
    }

    /**
     * Returns the arguments bundle that onCreateView reads the wallpaper keys from.
     */
    private Bundle m() {
        return getArguments();
    }

    /**
     * Returns the fragment's resources, which are used for the display metrics and the button
     * offset dimensions.
     */
    private Resources A() {
        return getResources();
    }
}
