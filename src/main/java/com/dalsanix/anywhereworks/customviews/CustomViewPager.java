/*
 * A ViewPager whose paging is off until setScrollable(true). While scrollable is false, both touch
 * hooks return false, so the pager neither takes touches from its children nor handles drags
 * itself.
 */
package com.dalsanix.anywhereworks.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

	private boolean scrollable = false;



	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
        // An exception from the superclass's interception is printed and treated as not
        // intercepting.
        try {
            if (this.scrollable) {
                return super.onInterceptTouchEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if( this.scrollable ) {
			return super.onTouchEvent(event);
		}

		return false;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

}
