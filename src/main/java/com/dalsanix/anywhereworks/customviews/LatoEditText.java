package com.dalsanix.anywhereworks.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's input field; layouts and code use it wherever text is typed.
 */
public class LatoEditText extends AppCompatEditText {
    public LatoEditText(Context context) {
        super(context);
    }

    public LatoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
