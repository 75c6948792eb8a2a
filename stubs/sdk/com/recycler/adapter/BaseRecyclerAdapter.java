// Stand-in for the recycler adapter library (a load-more RecyclerView adapter); no registry serves it.
// Written from the app's callers: data rows from getItemLayoutId()/convert(), an optional empty
// row, and, when load-more is open, a footer row that shows the loading, failed or end view.
package com.recycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.recycler.adapter.listener.OnItemClickListener;
import com.recycler.adapter.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = 100001;
    private static final int TYPE_FOOTER_LOADING = 100002;
    private static final int TYPE_FOOTER_FAILED = 100003;
    private static final int TYPE_FOOTER_END = 100004;

    private static final int FOOTER_LOADING = 0;
    private static final int FOOTER_FAILED = 1;
    private static final int FOOTER_END = 2;

    protected Context mContext;
    private final List<T> datas = new ArrayList<T>();
    private final boolean isOpenLoadMore;
    private int loadingViewId;
    private int loadFailedViewId;
    private int loadEndViewId;
    private int footerState = FOOTER_LOADING;
    /** true from an onLoadMore call until the caller answers (more data, failed, end or new data) */
    private boolean isLoading;
    private View emptyView;
    private OnLoadMoreListener loadMoreListener;
    private OnItemClickListener<T> itemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> datas, boolean isOpenLoadMore) {
        this.mContext = context;
        if (datas != null) {
            this.datas.addAll(datas);
        }
        this.isOpenLoadMore = isOpenLoadMore;
    }

    protected abstract int getItemLayoutId();

    protected abstract void convert(BaseViewHolder holder, T data, int position);

    public void setLoadingView(int layoutId) {
        loadingViewId = layoutId;
    }

    public void setLoadFailedView(int layoutId) {
        loadFailedViewId = layoutId;
    }

    public void setLoadEndView(int layoutId) {
        loadEndViewId = layoutId;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /** Shown as the only row while there is no data. */
    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    /** Replaces all rows (first page or refresh); more pages may follow. */
    public void setNewData(List<T> newDatas) {
        datas.clear();
        if (newDatas != null) {
            datas.addAll(newDatas);
        }
        footerState = FOOTER_LOADING;
        isLoading = false;
        notifyDataSetChanged();
    }

    /** Appends the next page. */
    public void setLoadMoreData(List<T> moreDatas) {
        if (moreDatas != null) {
            datas.addAll(moreDatas);
        }
        isLoading = false;
        notifyDataSetChanged();
    }

    /** Appends rows without touching the footer. */
    public void insert(List<T> moreDatas) {
        if (moreDatas != null) {
            datas.addAll(moreDatas);
        }
        notifyDataSetChanged();
    }

    /** Clears all rows and goes back to the start state. */
    public void reset() {
        datas.clear();
        footerState = FOOTER_LOADING;
        isLoading = false;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position < 0 || position >= datas.size()) {
            return;
        }
        datas.remove(position);
        if (datas.isEmpty()) {
            // the footer goes too, and the empty row may come
            notifyDataSetChanged();
            return;
        }
        notifyItemRemoved(position);
        // the rows below move up: rebind them so their stored positions stay right
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /** No more pages: the footer shows the end view. */
    public void loadEnd() {
        setFooterState(FOOTER_END);
    }

    /** The page failed: the footer shows the failed view, a tap on it loads again. */
    public void loadFailed() {
        setFooterState(FOOTER_FAILED);
    }

    private void setFooterState(int state) {
        footerState = state;
        isLoading = false;
        if (hasFooter()) {
            notifyItemChanged(datas.size());
        }
    }

    private boolean hasFooter() {
        return isOpenLoadMore && !datas.isEmpty();
    }

    private boolean showsEmptyView() {
        return datas.isEmpty() && emptyView != null;
    }

    @Override
    public int getItemCount() {
        if (showsEmptyView()) {
            return 1;
        }
        return datas.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyView()) {
            return TYPE_EMPTY;
        }
        if (position < datas.size()) {
            return TYPE_ITEM;
        }
        if (footerState == FOOTER_FAILED) {
            return TYPE_FOOTER_FAILED;
        }
        return footerState == FOOTER_END ? TYPE_FOOTER_END : TYPE_FOOTER_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_EMPTY:
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new BaseViewHolder(container);
            case TYPE_FOOTER_LOADING:
                return new BaseViewHolder(inflateFooter(parent, loadingViewId));
            case TYPE_FOOTER_FAILED:
                return new BaseViewHolder(inflateFooter(parent, loadFailedViewId));
            case TYPE_FOOTER_END:
                return new BaseViewHolder(inflateFooter(parent, loadEndViewId));
            default:
                return new BaseViewHolder(LayoutInflater.from(mContext).inflate(getItemLayoutId(), parent, false));
        }
    }

    /** A footer whose layout was not set is an empty row. */
    private View inflateFooter(ViewGroup parent, int layoutId) {
        if (layoutId == 0) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return view;
        }
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BaseViewHolder viewHolder = (BaseViewHolder) holder;
        switch (holder.getItemViewType()) {
            case TYPE_EMPTY:
                FrameLayout container = (FrameLayout) holder.itemView;
                if (emptyView.getParent() != container) {
                    if (emptyView.getParent() != null) {
                        ((ViewGroup) emptyView.getParent()).removeView(emptyView);
                    }
                    container.removeAllViews();
                    container.addView(emptyView);
                }
                break;
            case TYPE_FOOTER_LOADING:
                if (!isLoading && loadMoreListener != null) {
                    // the footer came into view: ask for the next page once layout is done
                    isLoading = true;
                    holder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreListener.onLoadMore(false);
                        }
                    });
                }
                break;
            case TYPE_FOOTER_FAILED:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (footerState != FOOTER_FAILED || loadMoreListener == null) {
                            return;
                        }
                        footerState = FOOTER_LOADING;
                        isLoading = true;
                        notifyItemChanged(datas.size());
                        loadMoreListener.onLoadMore(true);
                    }
                });
                break;
            case TYPE_FOOTER_END:
                break;
            default:
                final T data = datas.get(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = viewHolder.getAdapterPosition();
                        if (itemClickListener != null && adapterPosition >= 0 && adapterPosition < datas.size()) {
                            itemClickListener.onItemClick(viewHolder, datas.get(adapterPosition), adapterPosition);
                        }
                    }
                });
                convert(viewHolder, data, position);
                break;
        }
    }
}
