package com.ralmerex.product.adapter;

import android.content.Context;
import android.view.View;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.Subscribe;
import com.d.a.a.b_2;
import com.d.a.d_2;
import com.example.online.R;

import java.util.List;

public class CateAgentAdapter extends b_2<Subscribe> {
    private Context context;
    private List<Subscribe> subscribes;

    public CateAgentAdapter(Context context) {
        super(context, null, false);
    }

    @Override
    protected int b() {
        return R.layout.item_cate_agent;
    }

    @Override
    protected void a(d_2 holder, Subscribe model, int pos) {
        CommonUtils.log("cate>>>"+model.getCategoryName());

        holder.a(R.id.tvCateName, model.getCategoryName());

        // Only the value 1 counts as agented; any other value shows the row unselected with the
        // check hidden. Both states are set on every bind for reused views.
        if (model.getIsAgented() == 1) {
            holder.c(R.id.tvCateName).setSelected(true);
            holder.c(R.id.ivCheck).setVisibility(View.VISIBLE);
        } else {
            holder.c(R.id.tvCateName).setSelected(false);
            holder.c(R.id.ivCheck).setVisibility(View.GONE);
        }
    }
}
