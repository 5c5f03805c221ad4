package com.dalsanix.anywhereworks.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view; layouts and code use it wherever text is shown.
 */
public class LatoTextView extends AppCompatTextView {
    public LatoTextView(Context context) {
        super(context);
    }

    public LatoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the typeface from a font file in the app's assets, e.g. "fonts/Lato-Bold.ttf".
     */
    public void setCustomFont(Context context, String fontPath) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
    }
}
