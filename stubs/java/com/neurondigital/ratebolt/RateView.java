// Stand-in for the outside rate widget: a plain line of text inviting the user to rate the app.
package com.neurondigital.ratebolt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class RateView extends TextView {

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText("Do you like these wallpapers? Please rate the app in the store.");
    }
}
