package com.ralmerex.supplier.adapter;

import android.content.Context;

import com.ralmerex.model.OrderLog;
import com.example.online.R;
import com.d.a.d_2;

public class OrderLogAdapter extends com.d.a.a.b_2<OrderLog> {

    private Context context;

    /**
     * Starts with a null list and no load animation.
     */
    public OrderLogAdapter(Context context) {
        super(context, null, false);
        this.context = context;
    }

    @Override
    protected int b() {
        return R.layout.item_order_log;
    }

    @Override
    protected void a(d_2 viewHolder, OrderLog item, int position) {

        // String concatenation prints a null field as "null".
        viewHolder.a(R.id.tvCreateTimeDesc, "操作时间：" + item.getCreateTimeDesc());
        viewHolder.a(R.id.tvOperatorTypeDesc, "操作人类型：" + item.getOperatorTypeDesc());
        viewHolder.a(R.id.tvOperatorName, "操作人：" + item.getOperatorName());
        viewHolder.a(R.id.tvLogContent, "日志内容：" + item.getLogContent());
    }
}
