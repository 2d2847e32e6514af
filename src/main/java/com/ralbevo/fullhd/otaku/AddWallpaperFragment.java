/*
 * Builds a form for uploading a wallpaper and sends it as one multipart POST. The form holds an
 * image picked through the system chooser, a title, a rich-text HTML description and a category.
 * The image reaches selectedBitmap from onActivityResult or from onRequestPermissionsResult via
 * BitmapLoader; tapping the preview clears it again, and submitWallpaper refuses to send while it
 * is null. Categories load asynchronously into both the categories list and the spinner with
 * matching indexes, and getParams maps the spinner position back through that list. On success the
 * host activity finishes; on failure the form stays filled.
 */
package com.ralbevo.fullhd.otaku;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbevo.helpers.BitmapLoader;
import com.ralbevo.helpers.HtmlInsertDialog;
import com.ralbevo.helpers.MultipartRequest;
import com.ralbevo.helpers.RequestManager;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

public class AddWallpaperFragment extends Fragment {

    EditText titleInput;
    IconicsImageView imageView;
    /**
     * Host activity, set in onCreateView and again in onActivityCreated; used for dp conversions
     * and icon colors.
     */
    Context context;

    /**
     * Null until the category callback runs; its indexes match the spinner's entries one to one.
     */
    List<Category> categories;
    Spinner categorySpinner;
    private RichEditor editor;

    Uri selectedImageUri;
    /**
     * The image to upload. Null means no image is chosen, which blocks submission.
     */
    Bitmap selectedBitmap;

    /**
     * Created in onCreateView; loads picked images and also receives permission answers.
     */
    BitmapLoader imageLoader;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = h();

        // Sets the activity title only while the fragment is attached.
        if(h() != null)
            h().setTitle(getString(R.string.upload_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu below to run, which clears the menu.
        setHasOptionsMenu(true);
    }

    public void submitWallpaper()
    {
        // Not cancelable, so it stays until the success, error or missing-image branch cancels it.
        final ProgressDialog progressDialogHelp = new ProgressDialog(h());
        progressDialogHelp.setCancelable(false);
        progressDialogHelp.setMessage("Waiting ...");
        progressDialogHelp.show();

        String url = Constants.BASE_URL + "api/wallpaper";
        // Credentials are read once here and merged into the form fields when the request asks for
        // its params.
        final Map<String, String> credentials = AccessChecker.credentials(h());

        // The dialog is already showing, so it must be cancelled before returning.
        if(selectedBitmap == null)
        {
            progressDialogHelp.cancel();
            Toast.makeText(o(), getString(R.string.add_image), Toast.LENGTH_LONG).show();
            return;
        }

        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                progressDialogHelp.cancel();

                // Decoded with the platform default charset, only for the log line below.
                String resultResponse = new String(response.data);

                System.out.println("Server says: " + resultResponse);

                Toast.makeText(o(), getString(R.string.upload_wallpaper_submitted), Toast.LENGTH_LONG).show();

                // h() is null if the fragment was detached before the response came back; the
                // activity is then not finished from here.
                if(h() != null)
                    h().finish();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialogHelp.cancel();
                ThemeDp.clearLoading(h());
                Toast.makeText(o(), R.string.upload_failed, Toast.LENGTH_LONG).show();

                // networkResponse is null when no HTTP response arrived, for example on a timeout,
                // so there is no body to log.
                byte[] htmlBodyBytes = error.networkResponse != null ? error.networkResponse.data : null;
                if (htmlBodyBytes != null) {
                    try {
                        // The String(byte[], String) constructor declares
                        // UnsupportedEncodingException, hence the catch, although UTF-8 is a
                        // standard charset.
                        String bodyString = new String(htmlBodyBytes, "UTF-8");

                        System.out.println(bodyString);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }
        }) {
            @Override
            protected Map<String, MultipartRequest.DataPart> getByteData() {
                // Compresses the current selectedBitmap as JPEG at quality 100 each time this is
                // called. It is sent as the part named image with file name image.jpg.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] data = bos.toByteArray();

                Map<String, MultipartRequest.DataPart> params = new HashMap<>();
                params.put("image", new MultipartRequest.DataPart("image.jpg", data, "image/jpg"));

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Stays 0 when the categories never loaded or the spinner has no valid selection.
                // Example: with three categories and position 2, the id of the third is sent;
                // position -1 leaves 0.
                int categoryId = 0;
                // Only use the selection when it points into the loaded categories
                if(categories != null && categorySpinner.getSelectedItemPosition() >= 0
                        && categories.size() > categorySpinner.getSelectedItemPosition())
                    categoryId = categories.get(categorySpinner.getSelectedItemPosition()).id;

                Map<String, String> params = new HashMap<>();
                params.put("name", titleInput.getText().toString());
                params.put("text", editor.getHtml());
                // The category goes under the array-style key category[] as a single decimal
                // string.
                params.put("category[]", "" + categoryId);
                // Added last, so a credential key equal to a form key overrides the form value.
                params.putAll(credentials);

                return params;
            }
        };

        // A 5000 ms initial timeout, one retry and backoff multiplier 1. The retry therefore gets
        // 5000 + 5000 * 1 = 10000 ms.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(5 *1000, 1, 1f));
        // Queuing starts the request; the listeners above run when it completes.
        RequestManager.getInstance(h().getBaseContext()).addToRequestQueue(multipartRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_wallpaper, container, false);

        // Set here as well, because the views below need a context before onActivityCreated runs.
        context = h();

        Button submit = (Button) rootView.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWallpaper();
            }
        });

        imageLoader = new BitmapLoader(h());
        imageView  = (IconicsImageView) rootView.findViewById(R.id.image);

        // Placeholder look: 20 dp padding, 30 dp margins on every side and 100 dp height. The
        // clear branch below restores these same values, and onActivityResult replaces them.
        imageView.setPadding(ThemeDp.dpToPx(context, 20),
                ThemeDp.dpToPx(context, 20),
                ThemeDp.dpToPx(context, 20),
                ThemeDp.dpToPx(context, 20));

        // The cast requires the parent layout to give the preview MarginLayoutParams.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        marginParams.bottomMargin = marginParams.topMargin = ThemeDp.dpToPx(context, 30);
        marginParams.leftMargin = marginParams.rightMargin = ThemeDp.dpToPx(context, 30);

        marginParams.height = ThemeDp.dpToPx(context, 100);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap clears the chosen image when there is one and opens the picker otherwise.
                if(selectedBitmap != null)
                {
                    // Remove bitmap
                    selectedBitmap = null;

                    IconicsImageView imageView_ = imageView;
                    IconicsDrawable icon = new IconicsDrawable(context, FontAwesome.Icon.faw_plus_square_o);
                    icon.color(ContextCompat.getColor(context, R.color.colorSecondaryText));
                    // Shows the plus icon again in the secondary text color.
                    imageView_.setIcon(icon);

                    imageView.setPadding(ThemeDp.dpToPx(context, 20),
                            ThemeDp.dpToPx(context, 20),
                            ThemeDp.dpToPx(context, 20),
                            ThemeDp.dpToPx(context, 20));

                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                    marginParams.bottomMargin = marginParams.topMargin = ThemeDp.dpToPx(context, 30);
                    marginParams.leftMargin = marginParams.rightMargin = ThemeDp.dpToPx(context, 30);

                    marginParams.height = ThemeDp.dpToPx(context, 100);

                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 1 is the value onActivityResult checks for.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.upload_select_image)),
                            1);
                }
            }
        });

        titleInput = (EditText) rootView.findViewById(R.id.title);

        editor = (RichEditor) rootView.findViewById(R.id.description);
        editor.setEditorHeight(200);
        editor.setEditorFontColor(Color.BLACK);
        editor.setPadding(10, 10, 10, 10);

        editor.setPlaceholder(getString(R.string.upload_wallpaper_description));

        // Text changes are not tracked; the HTML is read from the editor only when the request
        // builds its params.
        editor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {

            @Override
            public void onTextChange(String text) {
            }
        });

        rootView.findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.undo();
            }
        });

        rootView.findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.redo();
            }
        });

        rootView.findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setBold();
            }
        });

        rootView.findViewById(R.id.action_italic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setItalic();
            }
        });

        rootView.findViewById(R.id.action_subscript).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setSubscript();
            }
        });

        rootView.findViewById(R.id.action_superscript).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setSuperscript();
            }
        });

        rootView.findViewById(R.id.action_strikethrough).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setStrikeThrough();
            }
        });

        rootView.findViewById(R.id.action_underline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setUnderline();
            }
        });

        rootView.findViewById(R.id.action_bg_color).setOnClickListener(new View.OnClickListener() {
            // Per-button toggle: the first tap highlights yellow, the next sets a transparent
            // background, and so on.
            private boolean isChanged;

            @Override
            public void onClick(View v) {
                editor.setTextBackgroundColor(isChanged ? Color.TRANSPARENT : Color.YELLOW);
                isChanged = !isChanged;
            }
        });

        rootView.findViewById(R.id.action_indent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setIndent();
            }
        });

        rootView.findViewById(R.id.action_outdent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setOutdent();
            }
        });

        rootView.findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setAlignLeft();
            }
        });

        rootView.findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setAlignCenter();
            }
        });

        rootView.findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setAlignRight();
            }
        });

        rootView.findViewById(R.id.action_blockquote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setBlockquote();
            }
        });

        rootView.findViewById(R.id.action_insert_bullets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setBullets();
            }
        });

        rootView.findViewById(R.id.action_insert_numbers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setNumbers();
            }
        });

        rootView.findViewById(R.id.action_insert_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built per tap and shown through the activity's fragment manager,
                // with the title string as its tag.
                HtmlInsertDialog insertDialog = new HtmlInsertDialog();

                insertDialog.setupImageDialog(getString(R.string.html_editor_insert_image_title),
                        getString(R.string.html_editor_insert_image_description),
                        getString(R.string.html_editor_insert_image_hint),
                        getString(R.string.Alert_accept),
                        getString(R.string.Alert_cancel), h());

                insertDialog.setImageInsertListener(new HtmlInsertDialog.ImageInsertListener() {
                    @Override
                    public void onImageInsert(String url) {
                        // Inserts the URL with an empty alt text.
                        editor.insertImage(url, "");
                    }
                });
                insertDialog.show(h().getSupportFragmentManager(), getString(R.string.html_editor_insert_image_title));
            }
        });
        rootView.findViewById(R.id.action_insert_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HtmlInsertDialog insertDialog = new HtmlInsertDialog();

                insertDialog.setupLinkDialog(getString(R.string.html_editor_insert_link_title),
                        getString(R.string.html_editor_insert_link_description),
                        getString(R.string.html_editor_insert_link_title_hint),
                        getString(R.string.html_editor_insert_link_url_hint),
                        getString(R.string.Alert_accept),
                        getString(R.string.Alert_cancel), h());

                insertDialog.setLinkInsertListener(new HtmlInsertDialog.LinkInsertListener() {
                    @Override
                    public void onLinkInsert(String title, String url) {
                        // The listener delivers the title first, while insertLink takes the URL
                        // first.
                        editor.insertLink(url, title);
                    }
                });
                insertDialog.show(h().getSupportFragmentManager(), getString(R.string.html_editor_insert_link_title));
            }
        });

        rootView.findViewById(R.id.action_insert_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editor.insertTodo();
            }
        });

        categorySpinner = (Spinner)rootView.findViewById(R.id.category);
        // Loads categories with an empty search string; the callback fills the spinner.
        Category.searchCategories(h(), "", new Category.CategoriesCallback() {
            @Override
            public void onLoaded(List<Category> categories_) {
                // The callback can arrive after the fragment is detached; nothing is touched then.
                if(h() == null)
                    return;

                // Stored before the adapter is set, so spinner positions and list indexes refer to
                // the same entries.
                categories = categories_;

                String[] categoryNames = new String[categories_.size()];

                for(int i = 0; i < categories_.size(); i++)
                {
                    categoryNames[i] = categories_.get(i).name;
                }

                ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(h(), android.R.layout.simple_spinner_item, categoryNames);
                sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                categorySpinner.setAdapter(sortAdapter);
            }

            @Override
            public void onError() {

            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser's result with a returned intent is handled; a cancelled pick changes
        // nothing.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK && data != null)
        {
            selectedImageUri = data.getData();
            // A null bitmap leaves the previous state. The image can then still arrive through
            // onRequestPermissionsResult.
            Bitmap bitmap = imageLoader.loadBitmap(selectedImageUri, 600, 300);
            if(bitmap != null)
            {
                selectedBitmap = bitmap;
                imageView.setImageBitmap(bitmap);
                // Selected look: no padding, no top or side margins, a 30 dp bottom margin and 200
                // dp height.
                imageView.setPadding(0, 0, 0, 0);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                marginParams.topMargin = ThemeDp.dpToPx(context, 0);
                marginParams.bottomMargin = ThemeDp.dpToPx(context, 30);
                marginParams.leftMargin = marginParams.rightMargin = ThemeDp.dpToPx(context, 0);

                marginParams.height = ThemeDp.dpToPx(context, 200);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Unlike onActivityResult, only the bitmap and the preview image change here; padding and
        // margins keep their current values.
        Bitmap bitmap = imageLoader.onPermissionsResult(requestCode, permissions, grantResults);
        if(bitmap != null)
        {
            selectedBitmap = bitmap;
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Removes every item, including any the host activity added.
        menu.clear();
    }

    private FragmentActivity h() {
        // Null when the fragment is not attached, which the category callback and success listener
        // check before use.
        return getActivity();
    }

    private Context o() {
        // Likewise null when the fragment is not attached.
        return getContext();
    }
}
