package app.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Reloads the feeds on a swipe refresh. The only selector in use is 1.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final StatusFragment fragment;
    public final int selector;

    public RefreshListener(StatusFragment fragment, int selector) {
        this.fragment = fragment;
        this.selector = selector;
    }

    @Override
    public final void onRefresh() {
        StatusFragment.refreshFeeds(this.fragment);
    }
}
