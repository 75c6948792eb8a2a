/*
 * Lists categories by name and marks each row as selected, with a visible check icon, when its
 * isAgented value is 1. The constructor passes no initial list to the base adapter and turns
 * load-more off.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.view.View;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.Subscribe;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.R;

import java.util.List;

public class CateAgentAdapter extends BaseRecyclerAdapter<Subscribe> {
    private Context context;
    private List<Subscribe> subscribes;

    public CateAgentAdapter(Context context) {
        super(context, null, false);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_cate_agent;
    }

    @Override
    protected void convert(BaseViewHolder holder, Subscribe model, int pos) {
        CommonUtils.log("cate>>>"+model.getCategoryName());

        holder.setText(R.id.tvCateName, model.getCategoryName());

        // Both branches set selection and visibility, so a recycled row never keeps the check from
        // its earlier item. Any value other than 1 counts as not agented.
        if (model.getIsAgented() == 1) {
            holder.getView(R.id.tvCateName).setSelected(true);
            holder.getView(R.id.ivCheck).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tvCateName).setSelected(false);
            holder.getView(R.id.ivCheck).setVisibility(View.GONE);
        }
    }
}
