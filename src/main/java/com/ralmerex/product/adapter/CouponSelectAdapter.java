/*
 * Shows coupons the user can pick and returns the chosen one to the screen that opened this list.
 * Each row shows the price, the minimum-spend text and the validity range. Tapping the row's use
 * button sets the hosting Activity's result to code 2, with the coupon in the result, and finishes
 * that Activity. The context must be an Activity, because the click handler casts it to one.
 */
package com.ralmerex.product.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralmerex.model.CouponModel;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.R;

public class CouponSelectAdapter extends BaseRecyclerAdapter<CouponModel>{

    private Context context;

    public CouponSelectAdapter(Context context) {
        super(context, null, false);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_coupon_select;
    }

    @Override
    protected void convert(BaseViewHolder holder, CouponModel model, int pos) {
        holder.setText(R.id.tvPrice, "￥"+model.getPrice());

        holder.setText(R.id.tvFullAmountDesc, "满"+model.getFullAmount()+"可用");
        holder.setText(R.id.tvCouponDate, model.getStartDate()+"-"+model.getEndDate());
        // The coupon rides on the button's tag, and the click handler reads it from there. A tap
        // therefore returns the coupon this row shows right now.
        holder.getView(R.id.tvImmediateUse).setTag(model);
        holder.setOnClickListener(R.id.tvImmediateUse, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponModel coupon = (CouponModel) v.getTag();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The coupon travels as a Parcelable extra under the key "coupon", inside the
                // Intent passed to setResult with code 2.
                bundle.putParcelable("coupon", coupon);
                intent.putExtras(bundle);
                ((Activity)context).setResult(2, intent);
                ((Activity)context).finish();
            }
        });
    }
}
