/*
 * A RecyclerView scroll listener for a grid that calls loadMoreItems when the visible items reach
 * the end of the adapter. Subclasses supply isLoading and isLastPage to block repeat or needless
 * requests. loadMoreItems should set the loading state before returning, since onScrolled fires
 * many times during one scroll.
 */
package com.jaltanex.florasaini.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Asks for the next page when the grid's last row scrolls into view, unless a page is loading or none is left. */
public abstract class PaginationGridScrollListener extends RecyclerView.OnScrollListener {

    private final GridLayoutManager layoutManager;

    public PaginationGridScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // getChildCount counts the item views laid out on screen, whole rows of the grid included.
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // Example: 20 items, the first visible at position 14 and 6 visible gives 6 + 14 >= 20, so
        // the next page is asked for. A position of -1 (no item visible) skips the check. dy isn't
        // tested, so scrolling either way can trigger it.
        if (!isLoading() && !isLastPage() && firstVisibleItemPosition >= 0
                && visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
