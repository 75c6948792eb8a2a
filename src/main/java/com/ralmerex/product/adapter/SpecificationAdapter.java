/*
 * Lists specifications by name. A marker shows one of two drawables, chosen by isSelect(). The
 * rows only display the flag; nothing here changes it.
 */
package com.ralmerex.product.adapter;

import android.content.Context;

import com.ralmerex.model.Specification;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.R;

import java.util.List;

public class SpecificationAdapter extends BaseRecyclerAdapter<Specification> {
    private Context context;

    public SpecificationAdapter(Context context, List<Specification> mDatas, boolean isOpenLoadMore) {
        super(context, mDatas, isOpenLoadMore);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_spect_type;
    }

    @Override
    protected void convert(BaseViewHolder holder, Specification model, int pos) {
        holder.setText(R.id.tvSpecName, model.getSpecName());

        // Both branches set a background, so a recycled row always reflects the current model's
        // flag.
        if (model.isSelect()) {
            holder.getView(R.id.ivSelect).setBackgroundResource(R.drawable.icon_dui);
        } else {
            holder.getView(R.id.ivSelect).setBackgroundResource(R.drawable.icon_wx);
        }

    }

}
