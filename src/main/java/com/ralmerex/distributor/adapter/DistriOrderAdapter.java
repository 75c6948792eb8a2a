/*
 * Binds distributor orders, one row per GoodsOrder, with totals, a nested product list and a
 * verify-state line. The row and each product open DistributionOrderInfoActivity with an order id
 * as the "orderId" extra. No countdown or action buttons are handled here.
 */
package com.ralmerex.distributor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ralmerex.distributor.DistributionOrderInfoActivity;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.ItemGoods;
import com.example.online.R;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;

import java.util.List;

/**
 * Description: 分销订单适配器
 */
public class DistriOrderAdapter extends BaseRecyclerAdapter<GoodsOrder> {

    private Context context;
    private List<GoodsOrder> orders;
    /**
     * The load-more flag is passed straight to the base adapter.
     */
    public DistriOrderAdapter(Context context, List<GoodsOrder> datas,boolean openLoadMore) {
        super(context, datas,openLoadMore);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final GoodsOrder order, final int position) {
        holder.setText(R.id.tvOrderSn, "" + order.getOrderSn());
        holder.setText(R.id.tvOrderState, "" + order.getOrderStateDesc());
        holder.setText(R.id.tvNumber,""+order.getTotalNum());
        holder.setText(R.id.tvPrice,"￥"+ CommonUtils.formatPrice(order.getTotalAmount()));

        // The nested list gets a new vertical layout manager and DistriProductOrderAdapter on each
        // bind. It is hidden when the order has no items, since the row view may be recycled.
        if (order.getItemList()!=null && order.getItemList().size()>0) {
            holder.getView(R.id.mRecyclerView).setVisibility(View.VISIBLE);
            RecyclerView itemRecycler = (RecyclerView) holder.getView(R.id.mRecyclerView);
            itemRecycler.setNestedScrollingEnabled(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            itemRecycler.setLayoutManager(linearLayoutManager);
            // The nested adapter takes the order's own item list as its data.
            DistriProductOrderAdapter adapter = new DistriProductOrderAdapter(context, order.getItemList());
            adapter.setOnItemClickListener(new OnItemClickListener<ItemGoods>() {
                @Override
                public void onItemClick(BaseViewHolder holder, ItemGoods data, int position) {
                    /**跳转到订单详情
                     */
                    context.startActivity(new Intent(context, DistributionOrderInfoActivity.class)
                            .putExtra("orderId",data.getOrderId()));
                }
            });
            itemRecycler.setAdapter(adapter);
        } else {
            holder.getView(R.id.mRecyclerView).setVisibility(View.GONE);
        }

        // A tap anywhere on the row opens the details of the row's own order.
        holder.setOnClickListener(R.id.llItemOrder, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.log(">>>点击了" + position);
                /**
                 * 跳转到订单详情页
                 */
                context.startActivity(new Intent(context, DistributionOrderInfoActivity.class)
                        .putExtra("orderId",order.getOrderId()));
            }
        });
        // The verify row is shown or hidden on every bind, so a recycled row cannot keep an old
        // description.
        if (TextUtils.isEmpty(order.getVerifyStateDesc())){
            holder.getView(R.id.llVerifyState).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.llVerifyState).setVisibility(View.VISIBLE);
            holder.setText(R.id.tvVerifyStateDesc,""+order.getVerifyStateDesc());
        }
    }

    @Override
    protected int getItemLayoutId() {
        // Rows use this layout, and convert looks up its views by id.
        return R.layout.item_distribution_order;
    }

}
