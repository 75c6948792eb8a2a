package com.ralmerex.product.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralmerex.model.CouponModel;
import com.d.a.a.b_2;
import com.d.a.d_2;
import com.example.online.R;

public class CouponSelectAdapter extends b_2<CouponModel>{

    private Context context;

    /**
     * context must be an Activity, since tapping a coupon casts it to set the result and finish.
     */
    public CouponSelectAdapter(Context context) {
        super(context, null, false);
        this.context = context;
    }

    @Override
    protected int b() {
        return R.layout.item_coupon_select;
    }

    @Override
    protected void a(d_2 holder, CouponModel model, int pos) {
        holder.a(R.id.tvPrice, "￥"+model.getPrice());

        holder.a(R.id.tvFullAmountDesc, "满"+model.getFullAmount()+"可用");
        holder.a(R.id.tvCouponDate, model.getStartDate()+"-"+model.getEndDate());
        // The tag holds the coupon bound now, so a reused row returns the coupon it currently
        // shows.
        holder.c(R.id.tvImmediateUse).setTag(model);
        holder.a(R.id.tvImmediateUse, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponModel coupon = (CouponModel) v.getTag();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The chosen coupon returns as a Parcelable under "coupon" with result code 2,
                // which the calling screen has to match.
                bundle.putParcelable("coupon", coupon);
                intent.putExtras(bundle);
                ((Activity)context).setResult(2, intent);
                ((Activity)context).finish();
            }
        });
    }
}
