/*
 * Binds each mini-program order into a list row: order number, state text, item count, a formatted
 * total, and a nested vertical list of its goods when there are any. The order state decides which
 * actions appear. State 0 offers close and edit price, state 1 offers deliver, and any other state
 * hides the bottom bar. Edit price and deliver open other screens, passing the order's fields as
 * intent extras. Close asks for confirmation in a ConfirmDialog, then gives the order id to the
 * OnOrderCancelListener from setOnOrderCancelListener, which does the actual cancelling.
 */
package com.ralmerex.miniprogram.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.miniprogram.DeliverGoodsActivity;
import com.ralmerex.miniprogram.ModifyPriceActivity;
import com.ralmerex.miniprogram.OrderInfoActivity;
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.MiniProgramOrder;
import com.ralmerex.model.OnOrderCancelListener;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.supplier.adapter.ProductOrderAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.listener.OnItemClickListener;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class MiniProgramOrderAdapter extends BaseRecyclerAdapter<MiniProgramOrder> {

    /**
     * The context is kept in its own field, because the click handlers and the nested layout
     * managers need it to start activities and build views.
     */
    public MiniProgramOrderAdapter(Context context, List<MiniProgramOrder> data, boolean isOpenLoadMore) {
        super(context, data, isOpenLoadMore);
        this.context = context;
        this.orderList = data;
    }

    /**
     * This listener receives only the order id of a confirmed close. The adapter does not change
     * or remove the row itself.
     */
    private OnOrderCancelListener cancelListener;

    /**
     * Set it before any close is confirmed, because the confirm handler calls it without a null
     * check.
     */
    public void setOnOrderCancelListener(OnOrderCancelListener listener) {
        this.cancelListener = listener;
    }

    private  List<MiniProgramOrder> orderList;

    private Context context;


    @Override
    protected void convert(BaseViewHolder holder, MiniProgramOrder order, int position) {
        holder.setText(R.id.tvOrderSn,""+order.getOrderSn());
        holder.setText(R.id.tvOrderState,""+order.getOrderStateDesc());
        holder.setText(R.id.tvNumber,""+order.getTotalNum());
        holder.setText(R.id.tvPrice,"￥"+CommonUtils.formatPrice(order.getTotalAmount()));
        // A null or empty item list hides the nested list. Rows are recycled, so visibility is set
        // in both branches.
        if (order.getItemList() != null && order.getItemList().size() > 0) {
            holder.getView(R.id.mRecyclerView).setVisibility(View.VISIBLE);
            RecyclerView itemRecycler = (RecyclerView) holder.getView(R.id.mRecyclerView);
            // With nested scrolling off, the inner list does not scroll on its own and does not
            // take gestures from the outer list.
            itemRecycler.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            itemRecycler.setLayoutManager(layoutManager);
            // Each bind creates a new layout manager and a new ProductOrderAdapter for this
            // order's items, replacing whatever the recycled row held.
            ProductOrderAdapter productOrderAdapter = new ProductOrderAdapter(context, order.getItemList(),false);
            productOrderAdapter.setOnItemClickListener(new OnItemClickListener<ItemGoods>() {
                @Override
                public void onItemClick(BaseViewHolder holder, ItemGoods data, int position) {
                    //订单详情
                    context.startActivity(new Intent(context, OrderInfoActivity.class)
                            .putExtra("orderId", data.getOrderId())
                    );
                }
            });
            itemRecycler.setAdapter(productOrderAdapter);
        } else {
            holder.getView(R.id.mRecyclerView).setVisibility(View.GONE);
        }


        //状态0：关闭订单、修改价格
        if(order.getOrderState()==0){
            // Tagging each visible button with the order lets the close and deliver handlers read
            // it back from the clicked view. The deliver button is hidden explicitly because a
            // recycled row may have shown it.
            holder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
            holder.getView(R.id.btnClose).setVisibility(View.VISIBLE);
            holder.getView(R.id.btnClose).setTag(order);
            holder.getView(R.id.btnEditPrice).setVisibility(View.VISIBLE);
            holder.getView(R.id.btnEditPrice).setTag(order);
            holder.getView(R.id.btnDeliver).setVisibility(View.GONE);
        }else if(order.getOrderState()==1){
            // Edit price and close are hidden because a recycled row may have shown them for a
            // state-0 order.
            holder.getView(R.id.btnEditPrice).setVisibility(View.GONE);
            holder.getView(R.id.btnClose).setVisibility(View.GONE);
            //状态1：发货
            holder.getView(R.id.btnDeliver).setVisibility(View.VISIBLE);
            holder.getView(R.id.btnDeliver).setTag(order);
            holder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
        }else{
            //其余状态下，控件不显示
            holder.getView(R.id.llBottom).setVisibility(View.GONE);
        }


        //修改价格
        holder.setOnClickListener(R.id.btnEditPrice, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ModifyPriceActivity.class)
                        .putExtra("orderId",order.getOrderId())
                        .putExtra("orderSn",order.getOrderSn())
                        .putExtra("totalNum",order.getTotalNum())
                        .putExtra("productAmount", order.getTotalAmount())
                        .putParcelableArrayListExtra("itemList", (ArrayList<? extends Parcelable>) order.getItemList())
                );
            }
        });

        //发货
        holder.setOnClickListener(R.id.btnDeliver, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取数据
                MiniProgramOrder orderInfo = (MiniProgramOrder) v.getTag();
                context.startActivity(new Intent(context, DeliverGoodsActivity.class)
                        .putExtra("orderId",orderInfo.getOrderId())
                );
            }
        });


        //关闭订单
        holder.setOnClickListener(R.id.btnClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs the adapter position the row was bound at.
                CommonUtils.log(">>>点击了"+position);
                //获取点击的数据
                final MiniProgramOrder orderInfo = (MiniProgramOrder) v.getTag();
                new ConfirmDialog(context)
                        .builder()
                        .setMessage("确定关闭该订单？")
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener runs only when the positive button is pressed.
                                // Otherwise nothing happens.
                                cancelListener.orderCancel(orderInfo.getOrderId());
                            }
                        }).show();
            }
        });

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_program_order;
    }

    public interface PositionListener {
        void onItemSelected(int position);
    }
}
