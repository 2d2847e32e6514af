/*
 * Reads single values from the context's theme, derives colors from them, and shows or hides the
 * soft keyboard for a MaterialDialog's input field. Every theme reader asks the theme for a
 * one-entry TypedArray holding the requested attribute and reads index 0 with a fallback. It
 * recycles the array in a finally block, so the array is released even when the read throws. The
 * color helpers build on each other: the enabled/disabled ColorStateList and the state-list
 * attribute reader both scale alpha through a(int, float), and a(Context) combines the theme
 * reader with the darkness test.
 */
package com.afollestad.materialdialogs.i;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class a_2 {

  /**
   * Picks black when the theme's primary text color is dark and white otherwise, then scales its
   * alpha by 0.3. For black, 255 * 0.3 = 76.5, which rounds to 77 and gives a translucent black.
   */
  public static int a(Context context) {
    final int currentColor = d(context, android.R.attr.textColorPrimary);
    final int originalColor = a(currentColor) ? Color.BLACK : Color.WHITE;

    return a(originalColor, 0.3f);
  }

  public static int b(Context context, int res) {
    return androidx.core.content.ContextCompat.getColor(context, res);
  }

  public static boolean c(Context context, int attr) {
    return a(context, attr, false);
  }

  public static int d(Context context, int attr) {
    // Falls back to 0, which is fully transparent black, when the theme does not define the
    // attribute.
    return a(context, attr, 0);
  }

  public static int e(Context context, int attr) {
    // Returns -1 when the attribute is absent, so an unset dimension differs from a real size of
    // 0.
    return b(context, attr, -1);
  }

  public static Drawable f(Context context, int attr) {
    // Yields null when the theme has no drawable for the attribute, because the private reader
    // only substitutes a non-null default.
    return a(context, attr, (Drawable) null);
  }

  @SuppressWarnings("ConstantConditions")
  public static String g(Context context, int attr) {
    final TypedValue typedvalue = new TypedValue();
    // resolveRefs is true, so a reference is followed to its final value. If the attribute is not
    // found, the new TypedValue keeps its null string and null is returned.
    context.getTheme().resolveAttribute(attr, typedvalue, true);
    return (String) typedvalue.string;
  }

  private static int b(
      Context context, int attr, int defaultValue) {
    final TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
    try {
      // getDimensionPixelSize converts the dimension to whole pixels for the current display
      // density.
      return a.getDimensionPixelSize(0, defaultValue);
    } finally {
      a.recycle();
    }
  }

  /** Returns the color with an applied alpha, ranging from 0 to 1. */
  public static int a(int color, float ratio) {
    // Only the alpha channel is scaled and rounded, and RGB is kept. Example: alpha 128 with ratio
    // 0.5 gives 64.
    return Color.argb(
        Math.round(Color.alpha(color) * ratio),
        Color.red(color),
        Color.green(color),
        Color.blue(color));
  }

  /**
   * Requests focus for the dialog's input view and shows the soft keyboard for it.
   *
   * @param dialog The dialog, which must be a MaterialDialog.
   * @param context The builder whose context provides the input method service.
   */
  @SuppressWarnings("unused")
  public static void b(DialogInterface dialog, MaterialDialog.Builder context) {
    // Passing any other DialogInterface throws ClassCastException here.
    final MaterialDialog dialog_ = (MaterialDialog) dialog;
    if (dialog_.getInputEditText() == null) {
      // Nothing to show the keyboard for
      return;
    }

    // Show the keyboard once the view has been handled by the UI thread
    dialog_
        .getInputEditText()
        .post(
            new Runnable() {
              @Override
              public void run() {
                // Focus comes first because the input method shows the keyboard for the view that
                // holds focus.
                dialog_.getInputEditText().requestFocus();
                InputMethodManager imm =
                    (InputMethodManager) context.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService can return null; the keyboard is then not shown.
                if (imm != null) {
                  imm.showSoftInput(dialog_.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                }
              }
            });
  }

  public static int a(
      Context context, int attr, int defaultValue) {
    final TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
    try {
      return a.getColor(0, defaultValue);
    } finally {
      a.recycle();
    }
  }

  public static ColorStateList a(
      Context context, int attr, ColorStateList defaultValue) {
    final TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
    try {
      // peekValue returns null when the attribute is absent, which drops straight through to
      // defaultValue.
      final TypedValue value = a.peekValue(0);
      if (value != null) {
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT
            && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
          // A plain color is not wrapped as a single-color list. It goes through a(Context, int),
          // so the result also carries a 40% alpha variant for the disabled state.
          return a(context, value.data);
        } else {
          // Any other value is read as a reference such as a color state list resource; a null
          // result also falls back to defaultValue.
          ColorStateList stateList = a.getColorStateList(0);
          if (stateList != null) {
            return stateList;
          }
        }
      }

      return defaultValue;
    } finally {
      a.recycle();
    }
  }

  private static int a(GravityEnum gravity) {
    // Encodes gravity as the integers the reader below decodes: CENTER is 1, END is 2, and START
    // or any other value is 0.
    switch (gravity) {
      default:
        return 0;
      case CENTER:
        return 1;
      case END:
        return 2;
    }
  }

  public static GravityEnum a(
      Context context, int attr, GravityEnum defaultValue) {
    final TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
    try {
      // The default is encoded with the same mapping, so an absent attribute decodes back to
      // defaultValue. Any integer outside 0 to 2 becomes START.
      int index = a.getInt(0, a(defaultValue));
      switch (index) {
        default:
        case 0:
          return GravityEnum.START;
        case 1:
          return GravityEnum.CENTER;
        case 2:
          return GravityEnum.END;
      }
    } finally {
      a.recycle();
    }
  }

  private static Drawable a(
      Context context, int attr, Drawable defaultValue) {
    final TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
    try {
      Drawable d = a.getDrawable(0);
      // defaultValue is used only when the theme yields no drawable; when both are null the result
      // is null.
      return d == null && defaultValue != null ? defaultValue : d;
    } finally {
      a.recycle();
    }
  }

  public static boolean a(
      Context context, int attr, boolean defaultValue) {
    final TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
    try {
      return a.getBoolean(0, defaultValue);
    } finally {
      a.recycle();
    }
  }

  /**
   * Returns true if the supplied color is dark, false if light.
   *
   * @param color Any hex color.
   * @return True if dark, false if light.
   */
  public static boolean a(int color) {
    // Weights red, green and blue by 0.299, 0.587 and 0.114 and scales the sum to 0..1. The color
    // counts as dark when one minus that is at least 0.5. Example: pure red gives 1 - 0.299 =
    // 0.701, so dark; gray 128 gives 1 - 0.502 = 0.498, so light. Alpha is ignored.
    return 1
            - (0.299 * Color.red(color)
                    + 0.587 * Color.green(color)
                    + 0.114 * Color.blue(color))
                / 255
        >= 0.5;
  }

  public static void a(View view, Drawable drawable) {
    // View.setBackground exists only from Jelly Bean on, so older releases use the deprecated
    // setter.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackgroundDrawable(drawable);
    } else {
      view.setBackground(drawable);
    }
  }

  /**
   * Hides the soft keyboard from the focused view of the dialog, or else from the dialog's view.
   *
   * @param dialog The dialog, which must be a MaterialDialog.
   * @param context The builder whose context provides the input method service.
   */
  public static void a(DialogInterface dialog, MaterialDialog.Builder context) {
    final MaterialDialog dialog_ = (MaterialDialog) dialog;
    if (dialog_.getInputEditText() == null) {
      // Nothing to hide the keyboard for
      return;
    }

    InputMethodManager imm =
        (InputMethodManager) context.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // The window token comes from the focused view first and from the dialog's root view second.
      // If neither exists, nothing is hidden.
      IBinder windowToken = null;
      View currentFocus = dialog_.getCurrentFocus();
      if (currentFocus != null) {
        windowToken = currentFocus.getWindowToken();
      } else if (dialog_.getView() != null) {
        windowToken = dialog_.getView().getWindowToken();
      }

      if (windowToken != null) {
        imm.hideSoftInputFromWindow(windowToken, 0);
      }
    }
  }

  public static ColorStateList a(
      Context context, int selectedColor) {
    // Primary text color replaces a selectedColor of 0, so 0 (transparent black) cannot itself be
    // requested.
    int textColorPrimary =
        d(context, android.R.attr.textColorPrimary);
    if (selectedColor == 0) {
      selectedColor = textColorPrimary;
    }

    final int[][] states = new int[2][];
    // ColorStateList uses the first state set that matches, and the empty set matches everything,
    // so the disabled entry must come first. Example: an opaque color gets 255 * 0.4 = 102 alpha
    // when disabled and full alpha otherwise.
    states[0] = new int[] {-android.R.attr.state_enabled};
    states[1] = new int[] {};
    final int[] colors = new int[2];
    colors[0] = a_2.a(selectedColor, 0.4f);
    colors[1] = selectedColor;

    return new ColorStateList(states, colors);
  }

  public static <T> boolean a(T res, T[] items) {
    // A null or empty array yields false without any comparison.
    if (items == null || items.length == 0) return false;
    for (T val : items) {
      // Each element's equals decides the match, not identity.
      if (val.equals(res)) return true;
    }
    return false;
  }
}
