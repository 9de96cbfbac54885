package com.fennora.osmo.ui.listeners;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Endless scrolling: asks for the next page through onLoadMore when the list is scrolled close to
 * its end, once per growth of the list.
 */
public abstract class ChatScrollListener extends RecyclerView.OnScrollListener {
    /**
     * The next page is asked for when fewer items than this are left below the last visible one.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * True while a page is awaited, that is until the item count grows.
     */
    private boolean loading = true;

    public ChatScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // A shrunken list was reloaded: start over from the first page.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    /**
     * Loads the page after currentPage - 1; totalItemsCount is the current item count.
     */
    public abstract void onLoadMore(int currentPage, int totalItemsCount, RecyclerView view);
}
