/*
 * Fills each after-sales row with the refund number and state, order number, contact, type,
 * product details, amounts and apply time. It then uses the numeric refund state to choose which
 * single action button the row's bottom bar shows. Each shown button carries its Returned as a
 * view tag. The three click listeners read that tag and open AfterExamineActivity,
 * SellerRefundActivity or SellerReceivedActivity with the refundId; the examine screen also gets
 * the refundType.
 */
package com.ralmerex.supplier.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.Returned;
import com.ralmerex.supplier.AfterExamineActivity;
import com.ralmerex.supplier.SellerReceivedActivity;
import com.ralmerex.supplier.SellerRefundActivity;
import com.example.online.R;
import com.recycler.adapter.BaseViewHolder;

import java.util.List;

/**
 * 售后列表-适配器
 */
public class RefundAdapter extends com.recycler.adapter.BaseRecyclerAdapter<Returned> {


    private Context context;

    public RefundAdapter(Context context, List<Returned> list, boolean isOpenLoadAnimation) {
        super(context, list, isOpenLoadAnimation);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_refund_sell;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, final Returned returned, int position) {

        //退款单号,退款状态描述
        viewHolder.setText(R.id.tvRefundSn, "" + returned.getRefundSn());
        viewHolder.setText(R.id.tvRefundStateDesc, "" + returned.getRefundStateDesc());

        viewHolder.setText(R.id.tvOrderSn, "订单编号：" + returned.getOrderSn());
        viewHolder.setText(R.id.tvRealName, "联系人：" + returned.getRealName());
        viewHolder.setText(R.id.tvRefundTypeDesc, "售后类型：" + returned.getRefundTypeDesc());

        //商品
        viewHolder.setText(R.id.tvProductName, "商品名称：" + returned.getProductName());
        viewHolder.setText(R.id.tvProductSn, "商品编码：" + returned.getProductSn());
        viewHolder.setText(R.id.tvTotalPrice, "商品金额：￥" + CommonUtils.formatPrice(returned.getTotalPrice()));
        viewHolder.setText(R.id.tvRefundNum, "退货数量：" + returned.getRefundNum());
        viewHolder.setText(R.id.tvRefundAmount, "退款金额：￥" + CommonUtils.formatPrice(returned.getRefundAmount()));
        viewHolder.setText(R.id.tvApplyTime, "申请时间：" + returned.getApplyTime());

        //退款状态
        switch (returned.getRefundState()) {
            // States 0, 4 and 2 each show the bottom bar with exactly one of btnAfterExamine,
            // btnRefund and btnReceives visible, in that order. States 1 and 3, and any value not
            // listed, hide the whole bar. Each shown state writes all three buttons' visibility,
            // so a recycled row never keeps another row's buttons.
            case 0:
                viewHolder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.btnAfterExamine).setVisibility(View.VISIBLE);
                // The tag is set only on the button made visible, which is the only one that can
                // be tapped, so its listener always finds the Returned bound to this row.
                viewHolder.getView(R.id.btnAfterExamine).setTag(returned);
                viewHolder.getView(R.id.btnRefund).setVisibility(View.GONE);
                viewHolder.getView(R.id.btnReceives).setVisibility(View.GONE);
                break;

            case 4:
                viewHolder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.btnAfterExamine).setVisibility(View.GONE);
                viewHolder.getView(R.id.btnRefund).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.btnRefund).setTag(returned);
                viewHolder.getView(R.id.btnReceives).setVisibility(View.GONE);
                break;

            case 2:
                viewHolder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.btnAfterExamine).setVisibility(View.GONE);
                viewHolder.getView(R.id.btnRefund).setVisibility(View.GONE);
                viewHolder.getView(R.id.btnReceives).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.btnReceives).setTag(returned);
                break;

            case 1:
            case 3:
            // Only the bar is hidden here; the inner buttons keep whatever visibility and tags
            // they had, but they can't be tapped while their parent is GONE.
            default:
                viewHolder.getView(R.id.llBottom).setVisibility(View.GONE);
                break;
        }


        // Listeners for all three buttons are attached on every bind. Each reads the view tag
        // rather than the convert parameter.
        viewHolder.setOnClickListener(R.id.btnAfterExamine, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Returned refund = (Returned) v.getTag();

                context.startActivity(new Intent(context, AfterExamineActivity.class)
                        .putExtra("refundId", refund.getRefundId())
                        .putExtra("refundType", refund.getRefundType()));
            }
        });

        viewHolder.setOnClickListener(R.id.btnRefund, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Returned refund = (Returned) v.getTag();
                context.startActivity(new Intent(context, SellerRefundActivity.class)
                        .putExtra("refundId", refund.getRefundId()));
            }
        });

        viewHolder.setOnClickListener(R.id.btnReceives, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Returned refund = (Returned) v.getTag();
                context.startActivity(new Intent(context, SellerReceivedActivity.class)
                        .putExtra("refundId", refund.getRefundId()));
            }
        });

    }

}
