package app.listeners;

import android.view.View;

/**
 * Click on one row of a list: the adapter position of the row and the row's view.
 */
public interface ItemClickListener {

    void onItemClick(int position, View view);
}
