package com.ralmerex.distributor.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.model.ItemGoods;
import com.example.online.R;

import java.util.List;

/**分销订单中的产品列表
 *
 */
public class DistriProductOrderAdapter extends com.d.a.a.b_2<ItemGoods> {

    private Context context;
    public DistriProductOrderAdapter(Context context, List<ItemGoods> datas) {
        // False is always passed to the superclass constructor.
        super(context, datas,false);
        this.context=context;
    }

    @Override
    protected void a(com.d.a.d_2 holder, final ItemGoods item, final int position) {
        ImageLoader.loadImage(context,item.getImgDefault(),(ImageView)holder.c(R.id.ivPic));
        // Concatenating with "" turns a null name into the text "null" rather than failing.
        holder.a(R.id.tvGoodsName,""+item.getProductName());
        holder.a(R.id.tvNums,"x "+item.getNums());
        holder.a(R.id.tvGoodsSn,"编码："+item.getProductSn());
        holder.a(R.id.tvCPrice,"￥"+CommonUtils.formatPrice(item.getCprice()));
        // Besides the price, each row shows the profit share. Both amounts are formatted with
        // CommonUtils.formatPrice.
        holder.a(R.id.tvProfitAmount,"分润：￥"+CommonUtils.formatPrice(item.getProfitAmount()));

    }

    @Override
    protected int b() {
        return R.layout.item_distri_product_order;
    }

}
