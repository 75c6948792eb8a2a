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
import com.d.a.d_2;

import java.util.List;

/**
 * 售后列表-适配器
 */
public class RefundAdapter extends com.d.a.a.b_2<Returned> {


    private Context context;

    public RefundAdapter(Context context, List<Returned> list, boolean isOpenLoadAnimation) {
        super(context, list, isOpenLoadAnimation);
        this.context = context;
    }

    @Override
    protected int b() {
        return R.layout.item_refund_sell;
    }

    @Override
    protected void a(d_2 viewHolder, final Returned returned, int position) {

        //退款单号,退款状态描述
        viewHolder.a(R.id.tvRefundSn, "" + returned.getRefundSn());
        viewHolder.a(R.id.tvRefundStateDesc, "" + returned.getRefundStateDesc());

        viewHolder.a(R.id.tvOrderSn, "订单编号：" + returned.getOrderSn());
        viewHolder.a(R.id.tvRealName, "联系人：" + returned.getRealName());
        viewHolder.a(R.id.tvRefundTypeDesc, "售后类型：" + returned.getRefundTypeDesc());

        //商品
        viewHolder.a(R.id.tvProductName, "商品名称：" + returned.getProductName());
        viewHolder.a(R.id.tvProductSn, "商品编码：" + returned.getProductSn());
        viewHolder.a(R.id.tvTotalPrice, "商品金额：￥" + CommonUtils.formatAmount(returned.getTotalPrice()));
        viewHolder.a(R.id.tvRefundNum, "退货数量：" + returned.getRefundNum());
        viewHolder.a(R.id.tvRefundAmount, "退款金额：￥" + CommonUtils.formatAmount(returned.getRefundAmount()));
        viewHolder.a(R.id.tvApplyTime, "申请时间：" + returned.getApplyTime());

        //退款状态
        switch (returned.getRefundState()) {
            case 0:
                viewHolder.c(R.id.llBottom).setVisibility(View.VISIBLE);
                viewHolder.c(R.id.btnAfterExamine).setVisibility(View.VISIBLE);
                // Each tag is set only in the branch that shows its button. The listeners below
                // read the Returned back from it.
                viewHolder.c(R.id.btnAfterExamine).setTag(returned);
                viewHolder.c(R.id.btnRefund).setVisibility(View.GONE);
                viewHolder.c(R.id.btnReceives).setVisibility(View.GONE);
                break;

            case 4:
                viewHolder.c(R.id.llBottom).setVisibility(View.VISIBLE);
                viewHolder.c(R.id.btnAfterExamine).setVisibility(View.GONE);
                viewHolder.c(R.id.btnRefund).setVisibility(View.VISIBLE);
                viewHolder.c(R.id.btnRefund).setTag(returned);
                viewHolder.c(R.id.btnReceives).setVisibility(View.GONE);
                break;

            case 2:
                viewHolder.c(R.id.llBottom).setVisibility(View.VISIBLE);
                viewHolder.c(R.id.btnAfterExamine).setVisibility(View.GONE);
                viewHolder.c(R.id.btnRefund).setVisibility(View.GONE);
                viewHolder.c(R.id.btnReceives).setVisibility(View.VISIBLE);
                viewHolder.c(R.id.btnReceives).setTag(returned);
                break;

            // States 1, 3 and any unknown value hide the whole action bar.
            case 1:
            case 3:
            default:
                viewHolder.c(R.id.llBottom).setVisibility(View.GONE);
                break;
        }


        viewHolder.a(R.id.btnAfterExamine, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Returned temp = (Returned) v.getTag();

                // Review also needs refundType. The other two screens take only refundId.
                context.startActivity(new Intent(context, AfterExamineActivity.class)
                        .putExtra("refundId", temp.getRefundId())
                        .putExtra("refundType", temp.getRefundType()));
            }
        });

        viewHolder.a(R.id.btnRefund, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Returned temp = (Returned) v.getTag();
                context.startActivity(new Intent(context, SellerRefundActivity.class)
                        .putExtra("refundId", temp.getRefundId()));
            }
        });

        viewHolder.a(R.id.btnReceives, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Returned temp = (Returned) v.getTag();
                context.startActivity(new Intent(context, SellerReceivedActivity.class)
                        .putExtra("refundId", temp.getRefundId()));
            }
        });

    }

}
