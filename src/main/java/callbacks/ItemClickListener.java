package callbacks;

/**
 * Tap on one item of a list, given by its position.
 */
public interface ItemClickListener {

    void onItemClick(int position);
}
