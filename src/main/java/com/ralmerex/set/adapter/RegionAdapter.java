/*
 * Recycler adapter listing provinces, cities or districts, one region name per row; whether
 * load-more is on is left to the caller.
 */
package com.ralmerex.set.adapter;

import android.content.Context;

import com.ralmerex.model.Region;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.R;

import java.util.List;

/**
 * 省、市、区列表：每行一个地区名称
 */
public class RegionAdapter extends BaseRecyclerAdapter<Region> {

    public RegionAdapter(Context context, List<Region> regions, boolean isOpenLoadMore) {
        super(context, regions, isOpenLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_address_region;
    }

    @Override
    protected void convert(BaseViewHolder holder, Region region, int position) {
        holder.setText(R.id.tvRegionName, region.getRegionName());
    }
}
