/*
 * Renders one ordered product per row of a nested list: picture, name, quantity, code and price,
 * plus an optional refund-state label and an after-sales button. The base adapter calls convert
 * for each row. The button's click handler reads the product back from the view's tag and opens
 * AfterSalesActivity with that product's oitemId.
 */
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
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;

import java.util.List;

public class ProductOrderAdapter extends BaseRecyclerAdapter<ItemGoods> {

    private Context context;

    public ProductOrderAdapter(Context context, List<ItemGoods> items, boolean isOpenLoadAnimation) {
        super(context, items, isOpenLoadAnimation);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_product_order;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, ItemGoods item, int position) {

        ImageLoader.loadImage(context, item.getImgDefault(), (ImageView) viewHolder.getView(R.id.ivPic));
        // Concatenating with an empty string turns any value into text, so a null name shows as
        // the word null instead of failing.
        viewHolder.setText(R.id.tvGoodsName, "" + item.getProductName());
        viewHolder.setText(R.id.tvNums, "x " + item.getNums());
        viewHolder.setText(R.id.tvGoodsSn, "编码：" + item.getProductSn());
        viewHolder.setText(R.id.tvCPrice, "￥" + CommonUtils.formatPrice(item.getCprice()));

        // The label is hidden when the description is null or empty. Visibility is written in both
        // branches so a recycled row never keeps the previous product's label.
        if (!TextUtils.isEmpty(item.getRefundStateDesc())) {
            viewHolder.getView(R.id.tvRefundState).setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.tvRefundState, "" + item.getRefundStateDesc());//refundStateDesc
        } else {
            viewHolder.getView(R.id.tvRefundState).setVisibility(View.GONE);
        }

        //申请售后
        if (item.getCanReturn() == 1) {//是否可以申请退货
            // Only canReturn == 1 shows the button; every other value hides it.
            viewHolder.getView(R.id.btnApplyRefund).setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.btnApplyRefund).setVisibility(View.GONE);
        }

        // The tag is set on every bind, whether or not the button is visible, so the listener
        // resolves the product now bound to this recycled row.
        viewHolder.getView(R.id.btnApplyRefund).setTag(item);
        viewHolder.setOnClickListener(R.id.btnApplyRefund, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.log(">>>点击了" + position);

                ItemGoods itemGoods = (ItemGoods) v.getTag();

                context.startActivity(new Intent(context, AfterSalesActivity.class)
                        .putExtra("oitemId", itemGoods.getOitemId()));
            }
        });
    }
}
