/*
 * Binds region entries, held as Category models, into rows of the item_address_region layout that
 * show only the category name. The list and the load-more flag go straight to the base adapter.
 */
package com.ralmerex.product.adapter;

import android.content.Context;

import com.ralmerex.model.Category;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.R;

import java.util.List;

public class RegionAdapter extends BaseRecyclerAdapter<Category> {
    private Context context;

    public RegionAdapter(Context context, List<Category> mDatas, boolean isOpenLoadMore) {
        super(context, mDatas, isOpenLoadMore);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_address_region;
    }

    @Override
    protected void convert(BaseViewHolder holder, Category model, int pos) {
        holder.setText(R.id.tvRegionName, model.getCategoryName());
    }
}
