/*
 * Paged adapter for special-fund records. It starts with no data and load-more switched on, and
 * each row shows remark, time and signed amount.
 */
package com.ralmerex.set.adapter;

import android.content.Context;

import com.example.online.R;
import com.ralmerex.model.SpecialFundsOrder;
import com.ralmerex.util.CommonUtils;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;

/**
 * 专项金明细（分页加载）：说明、时间、金额
 */
public class LoadMoreAdapter extends BaseRecyclerAdapter<SpecialFundsOrder> {

    public LoadMoreAdapter(Context context) {
        super(context, null, true);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_special_funds;
    }

    @Override
    protected void convert(BaseViewHolder holder, SpecialFundsOrder order, int position) {
        holder.setText(R.id.tvRemark, order.getRemark());
        holder.setText(R.id.tvAddTime, order.getAddTime());
        // Only positive amounts get an explicit "+", for example 12.5 shows "+" before the
        // formatted price; zero gets no sign, and a negative keeps whatever formatPrice writes.
        holder.setText(R.id.tvAmount, (order.getAmount() > 0 ? "+" : "") + CommonUtils.formatPrice(order.getAmount()));
    }
}
