/*
 * Lists agented shops by name. Each row has a cancel button that opens a confirmation dialog;
 * confirming reports the row position to the hosting screen. The constructor casts the context to
 * OnShopCancelListener, so a context that does not implement it throws ClassCastException.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.view.View;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.Shop;
import com.ralmerex.myview.ConfirmDialog;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.R;

public class ShopAdapter extends BaseRecyclerAdapter<Shop> {
    private Context context;
    private OnShopCancelListener listener;

    public ShopAdapter(Context context, boolean isOpenLoadMore) {
        super(context, null, isOpenLoadMore);
        listener = (OnShopCancelListener) context;
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_shop_aget;
    }

    @Override
    protected void convert(BaseViewHolder holder, Shop model, final int pos) {
        CommonUtils.log("position>>>>"+pos);
        holder.setText(R.id.tvShopName, ""+model.getShopName());
        // The position is stored on the button when the row is bound and read back on tap. The
        // callback therefore gets the position this row had at its last bind.
        holder.getView(R.id.tvCancel).setTag(pos);
        holder.setOnClickListener(R.id.tvCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               final int position = (int) v.getTag();
                new ConfirmDialog(context).builder()
                        .setMessage("确定取消该店铺代理？")
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the dialog's positive button reaches the callback.
                                listener.onCancel(position);
                            }
                        })
                        .show();
            }
        });
    }


    public interface OnShopCancelListener {
        void onCancel(int position);
    }
}
