/*
 * setupImageDialog or setupLinkDialog must configure the dialog before it is shown. Both store the
 * texts and the context in fields and set isLink, which onCreateDialog reads to hide or fill in
 * the second field. The positive button reads the inputs when it is pressed. It passes them only
 * to the listener that matches the mode. With no matching listener set, the click just closes the
 * dialog.
 */
package com.ralbevo.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ralbevo.fullhd.otaku.R;

/**
 * Asks for an image URL, or for a link's title and URL, and hands what was typed to its listener
 * when the positive button is pressed.
 */
public class HtmlInsertDialog extends DialogFragment {

    public interface ImageInsertListener {
        void onImageInsert(String url);
    }

    public interface LinkInsertListener {
        void onLinkInsert(String title, String url);
    }

    /**
     * Filled only by setup. It must run before onCreateDialog, which inflates with the stored
     * context and shows these texts as they are.
     */
    String title, description, firstHint, secondHint, positiveText, negativeText;
    /**
     * false shows only the first field, the image URL; true shows both, the title first and then
     * the URL.
     */
    boolean isLink;
    Context context;
    /**
     * Only the listener that matches isLink is ever called; the other may stay null.
     */
    ImageInsertListener imageInsertListener;
    LinkInsertListener linkInsertListener;

    public void setupImageDialog(String title, String description, String urlHint,
                                 String positiveText, String negativeText, Context context) {
        // The second hint is null here, because the second field is hidden in image mode.
        setup(title, description, urlHint, null, positiveText, negativeText, context);
        // Set after setup, since setup leaves isLink alone.
        isLink = false;
    }

    public void setupLinkDialog(String title, String description, String titleHint, String urlHint,
                                String positiveText, String negativeText, Context context) {
        setup(title, description, titleHint, urlHint, positiveText, negativeText, context);
        isLink = true;
    }

    private void setup(String title, String description, String firstHint, String secondHint,
                       String positiveText, String negativeText, Context context) {
        this.title = title;
        this.description = description;
        this.firstHint = firstHint;
        this.secondHint = secondHint;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.context = context;
    }

    public void setImageInsertListener(ImageInsertListener listener) {
        imageInsertListener = listener;
    }

    public void setLinkInsertListener(LinkInsertListener listener) {
        linkInsertListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because AlertDialog's setView attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_html_insert, null);
        ((TextView) view.findViewById(R.id.html_insert_description)).setText(description);
        final EditText firstInput = view.findViewById(R.id.html_insert_first);
        final EditText secondInput = view.findViewById(R.id.html_insert_second);
        firstInput.setHint(firstHint);
        // In image mode the second field is GONE, so it takes no space and its text is never read.
        if (isLink)
            secondInput.setHint(secondHint);
        else
            secondInput.setVisibility(View.GONE);

        // The negative button has no listener: it only closes the dialog, and no insert listener
        // is told.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    // Reads the fields when the button is pressed, so the listener gets the text
                    // as last typed, which may be empty.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A link dialog asks for the title first, then the URL.
                        if (isLink && linkInsertListener != null)
                            linkInsertListener.onLinkInsert(firstInput.getText().toString(), secondInput.getText().toString());
                        else if (!isLink && imageInsertListener != null)
                            imageInsertListener.onImageInsert(firstInput.getText().toString());
                    }
                })
                .setNegativeButton(negativeText, null)
                .create();
    }
}
