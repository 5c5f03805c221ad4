package callbacks;

/**
 * Long press on one item of a list, given by its position.
 */
public interface ItemActionListener {

    void onItemLongClick(int position);
}
