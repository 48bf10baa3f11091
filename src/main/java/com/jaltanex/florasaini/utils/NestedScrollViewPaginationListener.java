package com.jaltanex.florasaini.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;

/**
 * For a grid laid out in full inside a NestedScrollView: asks for the next page when, scrolling down, the grid's last
 * item comes into view, unless a page is loading or none is left.
 */
public abstract class NestedScrollViewPaginationListener implements NestedScrollView.OnScrollChangeListener {

    private final GridLayoutManager layoutManager;

    public NestedScrollViewPaginationListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY <= oldScrollY || isLoading() || isLastPage()) return;
        View last = layoutManager.findViewByPosition(layoutManager.getItemCount() - 1);
        if (last != null && last.getLocalVisibleRect(new Rect())) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
