// Stand-in for the recycler adapter library (a load-more RecyclerView adapter); no registry serves it.
package com.recycler.adapter.listener;

import com.recycler.adapter.BaseViewHolder;

/** A tap on a data row: its holder, its item and its position. */
public interface OnItemClickListener<T> {
    void onItemClick(BaseViewHolder viewHolder, T data, int position);
}
