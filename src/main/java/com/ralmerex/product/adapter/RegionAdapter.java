package com.ralmerex.product.adapter;

import android.content.Context;

import com.ralmerex.model.Category;
import com.d.a.a.b_2;
import com.d.a.d_2;
import com.example.online.R;

import java.util.List;

/**
 * Lists Category entries by name only; no click handling is set in this adapter.
 */
public class RegionAdapter extends b_2<Category> {
    private Context context;

    public RegionAdapter(Context context, List<Category> mDatas, boolean isOpenLoadMore) {
        super(context, mDatas, isOpenLoadMore);
        this.context = context;
    }

    @Override
    protected int b() {
        return R.layout.item_address_region;
    }

    @Override
    protected void a(d_2 holder, Category model, int pos) {
        holder.a(R.id.tvRegionName, model.getCategoryName());
    }
}
