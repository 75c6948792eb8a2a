/*
 * Binds after-sales records into list rows. Each row shows the refund and order numbers, the state
 * and type descriptions, the contact, the product name and code, amounts formatted by
 * CommonUtils.formatPrice, the returned quantity and the apply time. The refund state picks at
 * most one action: 0 shows review, 2 shows receive, 4 shows refund, and any other state hides the
 * bottom bar. Each visible button carries its Returned record as the view tag. Its click handler
 * reads that tag and starts AfterExamineActivity, SellerReceivedActivity or SellerRefundActivity
 * with the refund id; the review action also passes the refund type.
 */
package com.ralmerex.miniprogram.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.miniprogram.AfterExamineActivity;
import com.ralmerex.miniprogram.SellerReceivedActivity;
import com.ralmerex.miniprogram.SellerRefundActivity;
import com.ralmerex.model.Returned;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.example.online.R;

import java.util.List;

public class ReturnedAdapter extends BaseRecyclerAdapter<Returned> {

    public ReturnedAdapter(Context context, List<Returned> data, boolean isOpenLoadMore) {
        super(context, data, isOpenLoadMore);
        // The context is kept so the click handlers can start activities.
        this.context = context;
    }

    private Context context;

    @Override
    protected void convert(BaseViewHolder holder, Returned returned, int position) {
        // Concatenating with an empty string turns any value into text; a null field appears as
        // the word null.
        holder.setText(R.id.tvRefundSn, "" + returned.getRefundSn());
        holder.setText(R.id.tvRefundStateDesc, "" + returned.getRefundStateDesc());
        holder.setText(R.id.tvOrderSn, "订单编号：" + returned.getOrderSn());
        holder.setText(R.id.tvRealName, "联系人：" + returned.getRealName());
        holder.setText(R.id.tvRefundTypeDesc, "售后类型：" + returned.getRefundTypeDesc());
        holder.setText(R.id.tvProductName, "商品名称：" + returned.getProductName());
        holder.setText(R.id.tvProductSn, "商品编码：" + returned.getProductSn());
        // Amounts are formatted with formatPrice and prefixed with the currency sign.
        holder.setText(R.id.tvTotalPrice, "商品金额：￥" + CommonUtils.formatPrice(returned.getTotalPrice()));
        holder.setText(R.id.tvRefundNum, "退货数量：" + returned.getRefundNum());
        holder.setText(R.id.tvRefundAmount, "退款金额：￥" + CommonUtils.formatPrice(returned.getRefundAmount()));
        holder.setText(R.id.tvApplyTime, "申请时间：" + returned.getApplyTime());

        //判断订单售后状态
        switch (returned.getRefundState()) {
            // Every case sets all three buttons and the bar, because a recycled row may still show
            // buttons from another state.
            case 0:
                //显示售后审核
                holder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
                holder.getView(R.id.btnAfterExamine).setVisibility(View.VISIBLE);
                holder.getView(R.id.btnAfterExamine).setTag(returned);
                holder.getView(R.id.btnRefund).setVisibility(View.GONE);
                holder.getView(R.id.btnReceives).setVisibility(View.GONE);

                break;
            case 2:
                //显示收货
                holder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
                holder.getView(R.id.btnAfterExamine).setVisibility(View.GONE);
                holder.getView(R.id.btnReceives).setVisibility(View.VISIBLE);
                holder.getView(R.id.btnReceives).setTag(returned);//填充实体类
                holder.getView(R.id.btnRefund).setVisibility(View.GONE);

                break;
            case 4:
                //显示退款
                holder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
                holder.getView(R.id.btnAfterExamine).setVisibility(View.GONE);
                holder.getView(R.id.btnRefund).setVisibility(View.VISIBLE);
                holder.getView(R.id.btnRefund).setTag(returned);
                holder.getView(R.id.btnReceives).setVisibility(View.GONE);
                break;
            // Only the bar is hidden. The buttons inside keep their earlier visibility, which does
            // not matter while the bar is gone.
            default:
                holder.getView(R.id.llBottom).setVisibility(View.GONE);
                break;
        }


        //售后审核
        holder.setOnClickListener(R.id.btnAfterExamine, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //获取实体类
                Returned refund = (Returned) v.getTag();

                context.startActivity(new Intent(context, AfterExamineActivity.class)
                        .putExtra("refundId", refund.getRefundId())
                        .putExtra("refundType", refund.getRefundType())
                );
            }
        });


        //退款
        holder.setOnClickListener(R.id.btnRefund, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取实体类
                Returned refund = (Returned) v.getTag();
                // This refund id becomes the refundId extra that SellerRefundActivity reads in
                // initData and sends back in its request body.
                context.startActivity(new Intent(context, SellerRefundActivity.class)
                        .putExtra("refundId", refund.getRefundId())
                );
            }
        });


        //收货
        holder.setOnClickListener(R.id.btnReceives, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取实体类
                Returned refund = (Returned) v.getTag();

                // The receive screen gets only the refund id, not the refund type.
                context.startActivity(new Intent(context, SellerReceivedActivity.class)
                        .putExtra("refundId", refund.getRefundId())
                );
            }
        });


    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_refund_sell;
    }


}
