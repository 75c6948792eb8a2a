// Stand-in for the recycler adapter library (a load-more RecyclerView adapter); no registry serves it.
package com.recycler.adapter.listener;

/** Asks for the next page: isReload is true when the user taps the failed footer to try again. */
public interface OnLoadMoreListener {
    void onLoadMore(boolean isReload);
}
