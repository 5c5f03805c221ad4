/*
 * Swallows every touch by returning true, so the attached view never handles touches itself.
 */
package com.dalsanix.anywhereworks.activity;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
