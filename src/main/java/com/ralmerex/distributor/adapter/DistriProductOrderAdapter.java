/*
 * Binds the products inside one distribution order. DistriOrderAdapter uses it for its nested
 * list, and each row shows the image, name, quantity, code, price and profit share of one item.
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

/**分销订单中的产品列表
 *
 */
public class DistriProductOrderAdapter extends BaseRecyclerAdapter<ItemGoods> {

    private Context context;
    public DistriProductOrderAdapter(Context context, List<ItemGoods> datas) {
        // Load-more is turned off because the list is short and fully known when it is bound.
        super(context, datas,false);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ItemGoods item, final int position) {
        ImageLoader.loadImage(context,item.getImgDefault(),(ImageView)holder.getView(R.id.ivPic));
        // Concatenating with "" turns a null name into the text "null" instead of passing null to
        // setText.
        holder.setText(R.id.tvGoodsName,""+item.getProductName());
        holder.setText(R.id.tvNums,"x "+item.getNums());
        holder.setText(R.id.tvGoodsSn,"编码："+item.getProductSn());
        holder.setText(R.id.tvCPrice,"￥"+CommonUtils.formatPrice(item.getCprice()));
        // The profit share goes through the same price formatting as the unit price, with its own
        // label prefix.
        holder.setText(R.id.tvProfitAmount,"分润：￥"+CommonUtils.formatPrice(item.getProfitAmount()));

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_distri_product_order;
    }

}
