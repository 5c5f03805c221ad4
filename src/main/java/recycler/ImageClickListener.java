package recycler;

import android.view.View;

/**
 * Taps on the rows of a RecyclerView, as RecyclerItemTouchListener reports them: the adapter
 * position and the row's view.
 */
public interface ImageClickListener {

    void onItemClick(int position, View view);

    void onItemLongClick(int position, View view);
}
