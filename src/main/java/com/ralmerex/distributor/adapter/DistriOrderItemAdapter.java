/*
 * Binds one order item per row, showing its image, name, quantity, code and unit price formatted
 * by CommonUtils.formatPrice.
 */
package com.ralmerex.distributor.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.model.ItemGoods;
import com.example.online.R;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;

import java.util.List;

public class DistriOrderItemAdapter extends BaseRecyclerAdapter<ItemGoods> {

    private Context context;
    public DistriOrderItemAdapter(Context context, List<ItemGoods> datas) {
        // Load-more is always off for this list (the third argument is false).
        super(context, datas,false);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ItemGoods item, final int position) {
          // The image is loaded from the item's default image address into the row's picture view.
          ImageLoader.loadImage(context,item.getImgDefault(),(ImageView)holder.getView(R.id.ivPic));
          holder.setText(R.id.tvGoodsName,item.getProductName());
          holder.setText(R.id.tvNumber,"数量："+item.getNums());
          holder.setText(R.id.tvGoodsSn,"编码："+item.getProductSn());
          holder.setText(R.id.tvPrice,"￥"+CommonUtils.formatPrice(item.getCprice()));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_distri_order_info;
    }
}
