/*
 * Shows each string of the list as the text of a single row.
 */
package com.ralmerex.product.adapter;

import android.content.Context;

import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.R;

import java.util.List;

/**
 * 文字Item适配器
 */
public class TextItemAdapter extends BaseRecyclerAdapter<String> {

    private Context context;

    /**
     * The data list and the load-more flag go straight to the base adapter.
     */
    public TextItemAdapter(Context context,List<String> data, boolean isOpenLoadMore) {
        super(context, data, isOpenLoadMore);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_txt;
    }

    @Override
    protected void convert(BaseViewHolder holder, String item, int position) {
        // No formatting or null check is applied; each string goes to tvName unchanged.
        holder.setText(R.id.tvName,item);
    }

}
