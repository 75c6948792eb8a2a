package com.ralmerex.product.adapter;

import android.content.Context;

import com.ralmerex.model.Specification;
import com.d.a.a.b_2;
import com.d.a.d_2;
import com.example.online.R;

import java.util.List;

/**
 * Rows show a spec name with a tick or plain icon driven by the model's select flag.
 */
public class SpecificationAdapter extends b_2<Specification> {
    private Context context;

    public SpecificationAdapter(Context context, List<Specification> mDatas, boolean isOpenLoadMore) {
        super(context, mDatas, isOpenLoadMore);
        this.context = context;
    }

    @Override
    protected int b() {
        return R.layout.item_spect_type;
    }

    @Override
    protected void a(d_2 holder, Specification model, int pos) {
        holder.a(R.id.tvSpecName, model.getSpecName());

        // Both branches set the icon, so a reused row always reflects this model's flag.
        if (model.isSelect()) {
            holder.c(R.id.ivSelect).setBackgroundResource(R.drawable.icon_dui);
        } else {
            holder.c(R.id.ivSelect).setBackgroundResource(R.drawable.icon_wx);
        }

    }

}
