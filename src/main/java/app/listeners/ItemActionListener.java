package app.listeners;

/**
 * Actions on one row of the recent calls list: the row itself, or its info icon.
 */
public interface ItemActionListener {

    /** The row at position was tapped: call that number again. */
    void onCallItemClick(int position);

    /** The info icon of the row at position was tapped: show the contact behind the call. */
    void onCallInfoIconClick(int position);
}
