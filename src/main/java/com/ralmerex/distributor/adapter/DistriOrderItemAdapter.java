package com.ralmerex.distributor.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.model.ItemGoods;
import com.example.online.R;

import java.util.List;

/**
 * Product rows of one order showing image, name, quantity, code and price. False is always passed
 * to the superclass constructor.
 */
public class DistriOrderItemAdapter extends com.d.a.a.b_2<ItemGoods> {

    private Context context;
    public DistriOrderItemAdapter(Context context, List<ItemGoods> datas) {
        super(context, datas,false);
        this.context=context;
    }

    @Override
    protected void a(com.d.a.d_2 holder, final ItemGoods item, final int position) {
          ImageLoader.loadImage(context,item.getImgDefault(),(ImageView)holder.c(R.id.ivPic));
          holder.a(R.id.tvGoodsName,item.getProductName());
          holder.a(R.id.tvNumber,"数量："+item.getNums());
          holder.a(R.id.tvGoodsSn,"编码："+item.getProductSn());
          // The price goes through CommonUtils.formatPrice, and the ￥ sign is added here.
          holder.a(R.id.tvPrice,"￥"+CommonUtils.formatPrice(item.getCprice()));
    }

    @Override
    protected int b() {
        return R.layout.item_distri_order_info;
    }
}
