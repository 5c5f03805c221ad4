package com.dalsanix.anywhereworks.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ListView

/**
 * A list view for use inside a bottom sheet.
 *
 * */
class BottomSheetListView(context:Context, attrs:AttributeSet):ListView(context, attrs) {

    /* We return true in onInterceptTouchEvent
     so that we intercept all the touch events irrespective of the child views' state
     and handle them in onTouchEvent
 */

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean{
        var allowScroll = false
        val listViewChildCount = childCount

        // With no children, allowScroll stays false and the parent keeps its touch handling.
        if (listViewChildCount > 0) {
            // At top only when the first item is visible and its top edge sits at zero.
            val listViewTop = firstVisiblePosition == 0 && getChildAt(0).top == 0

            // The second term already requires !listViewTop, so this equals !listViewTop: the
            // parent is blocked whenever the list is not at its top.
            allowScroll = !listViewTop or (!listViewTop && lastVisiblePosition == childCount)
        }
        if(allowScroll){
            // Disallow the touch request for parent scroll on touch of child view
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(event)

    }
}
