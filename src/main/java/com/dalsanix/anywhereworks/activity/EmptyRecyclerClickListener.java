/*
 * Does nothing on a tap or a long press of a recycler item; both are ignored.
 */
package com.dalsanix.anywhereworks.activity;

import android.view.View;

import recycler.ImageClickListener;

final class EmptyRecyclerClickListener implements ImageClickListener {
    @Override
    public void onItemClick(int pos, View view) {
    }

    @Override
    public void onItemLongClick(int pos, View view) {
    }
}
