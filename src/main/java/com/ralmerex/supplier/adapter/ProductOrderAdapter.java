package com.ralmerex.supplier.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.home.AfterSalesActivity;
import com.ralmerex.model.ItemGoods;
import com.example.online.R;
import com.d.a.d_2;

import java.util.List;

public class ProductOrderAdapter extends com.d.a.a.b_2<ItemGoods> {

    private Context context;

    public ProductOrderAdapter(Context context, List<ItemGoods> items, boolean isOpenLoadAnimation) {
        super(context, items, isOpenLoadAnimation);
        this.context = context;
    }

    @Override
    protected int b() {
        return R.layout.item_product_order;
    }

    @Override
    protected void a(d_2 viewHolder, ItemGoods item, int position) {

        ImageLoader.loadImage(context, item.getImgDefault(), (ImageView) viewHolder.c(R.id.ivPic));
        viewHolder.a(R.id.tvGoodsName, "" + item.getProductName());
        viewHolder.a(R.id.tvNums, "x " + item.getNums());
        viewHolder.a(R.id.tvGoodsSn, "编码：" + item.getProductSn());
        viewHolder.a(R.id.tvCPrice, "￥" + CommonUtils.formatPrice(item.getCprice()));

        // TextUtils.isEmpty treats null and "" alike, so either one hides the refund label.
        if (!TextUtils.isEmpty(item.getRefundStateDesc())) {
            viewHolder.c(R.id.tvRefundState).setVisibility(View.VISIBLE);
            viewHolder.a(R.id.tvRefundState, "" + item.getRefundStateDesc());//refundStateDesc
        } else {
            viewHolder.c(R.id.tvRefundState).setVisibility(View.GONE);
        }

        //申请售后
        if (item.getCanReturn() == 1) {//是否可以申请退货
            viewHolder.c(R.id.btnApplyRefund).setVisibility(View.VISIBLE);
        } else {
            viewHolder.c(R.id.btnApplyRefund).setVisibility(View.GONE);
        }

        // The tag is set on every bind, visible or not, so a recycled row's listener always reads
        // the item bound last.
        viewHolder.c(R.id.btnApplyRefund).setTag(item);
        viewHolder.a(R.id.btnApplyRefund, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.log(">>>点击了" + position);

                ItemGoods itemGoods = (ItemGoods) v.getTag();

                // AfterSalesActivity receives the order item id.
                context.startActivity(new Intent(context, AfterSalesActivity.class)
                        .putExtra("oitemId", itemGoods.getOitemId()));
            }
        });
    }
}
