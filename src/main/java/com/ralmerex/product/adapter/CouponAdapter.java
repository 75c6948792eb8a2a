/*
 * Lists coupons for sale with the shop name, face value, spend-threshold description and the price
 * to pay. The buy button carries its coupon on the view tag, and a tap passes that coupon to the
 * hosting context through OnCouponBuyListener.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.view.View;

import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.ralmerex.model.Coupon;
import com.example.online.R;

/**
 * 优惠券列表
 */
public class CouponAdapter extends BaseRecyclerAdapter<Coupon> {

    private Context context;
    private OnCouponBuyListener listener ;
    public CouponAdapter(Context context, boolean isOpenLoadMore) {
        // The context must implement OnCouponBuyListener or the cast throws ClassCastException;
        // the list starts with no data.
        super(context, null, isOpenLoadMore);
        this.context = context;
        this.listener = (OnCouponBuyListener) context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_coupon_buy;
    }

    @Override
    protected void convert(BaseViewHolder holder, Coupon item, int position) {
        holder.setText(R.id.tvShopName, item.getShopName()); //店铺名
        holder.setText(R.id.tvPrice, item.getPrice() + ""); //面值
        holder.setText(R.id.tvFullAmountDesc, item.getFullAmountDesc()); //满减说明
        holder.setText(R.id.tvNeedMoney, item.getNeedMoney() + ""); //所需金额

        holder.getView(R.id.tvBuy).setTag(item);
        holder.setOnClickListener(R.id.tvBuy, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Coupon coupon = (Coupon)view.getTag();
                listener.onBuy(coupon);
            }
        });
    }




    /**
     * Implemented by the hosting context; receives the coupon whose buy button was tapped.
     */
    public interface OnCouponBuyListener {
        void onBuy(Coupon coupon);
    }
}
