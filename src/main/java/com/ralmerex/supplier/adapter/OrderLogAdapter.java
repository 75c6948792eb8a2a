/*
 * Binds each OrderLog to the item_order_log row, writing its operation time, operator type,
 * operator name and log content into four text views, each behind a fixed label.
 */
package com.ralmerex.supplier.adapter;

import android.content.Context;

import com.ralmerex.model.OrderLog;
import com.example.online.R;
import com.recycler.adapter.BaseViewHolder;

public class OrderLogAdapter extends com.recycler.adapter.BaseRecyclerAdapter<OrderLog> {

    private Context context;

    public OrderLogAdapter(Context context) {
        // Hands the base adapter a null initial list and turns its load animation off.
        super(context, null, false);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_order_log;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, OrderLog item, int position) {

        viewHolder.setText(R.id.tvCreateTimeDesc, "操作时间：" + item.getCreateTimeDesc());
        viewHolder.setText(R.id.tvOperatorTypeDesc, "操作人类型：" + item.getOperatorTypeDesc());
        viewHolder.setText(R.id.tvOperatorName, "操作人：" + item.getOperatorName());
        viewHolder.setText(R.id.tvLogContent, "日志内容：" + item.getLogContent());
    }
}
