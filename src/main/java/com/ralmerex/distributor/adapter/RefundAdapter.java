/*
 * Binds each after-sale record to one item_refund row: refund number, state, product with
 * quantity, type, formatted amount and apply time, each with a fixed Chinese label.
 */
package com.ralmerex.distributor.adapter;

import android.content.Context;

import com.ralmerex.model.Returned;
import com.ralmerex.util.CommonUtils;
import com.example.online.R;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;

import java.util.List;

/**
 * 采购商的退款/售后记录
 */
public class RefundAdapter extends BaseRecyclerAdapter<Returned> {

    public RefundAdapter(Context context, List<Returned> datas, boolean isOpenLoadMore) {
        // isOpenLoadMore is passed unchanged to BaseRecyclerAdapter.
        super(context, datas, isOpenLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_refund;
    }

    @Override
    protected void convert(BaseViewHolder holder, Returned returned, int position) {
        holder.setText(R.id.tvRefundSn, "售后单号：" + returned.getRefundSn());
        // Concatenating with "" turns a null state into the text "null" instead of passing null.
        holder.setText(R.id.tvRefundStateDesc, "" + returned.getRefundStateDesc());
        holder.setText(R.id.tvProductName, returned.getProductName() + "  x" + returned.getRefundNum());
        holder.setText(R.id.tvRefundTypeDesc, "售后类型：" + returned.getRefundTypeDesc());
        // The amount goes through CommonUtils.formatPrice after the ￥ sign.
        holder.setText(R.id.tvRefundAmount, "退款金额：￥" + CommonUtils.formatPrice(returned.getRefundAmount()));
        holder.setText(R.id.tvApplyTime, "申请时间：" + returned.getApplyTime());
    }
}
