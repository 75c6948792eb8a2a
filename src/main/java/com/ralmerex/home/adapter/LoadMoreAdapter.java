/*
 * Binds each ActivityProduct to item_raise_product, showing its image, name and activity price.
 * View holding and load-more handling are left to BaseRecyclerAdapter, which receives the
 * load-more flag unchanged.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ralmerex.model.ActivityProduct;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;

import java.util.List;

/**
 * 预售（梯度众筹）商品列表：图片、名称、活动价
 */
public class LoadMoreAdapter extends BaseRecyclerAdapter<ActivityProduct> {

    public LoadMoreAdapter(Context context, List<ActivityProduct> datas, boolean isOpenLoadMore) {
        super(context, datas, isOpenLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_raise_product;
    }

    @Override
    protected void convert(BaseViewHolder holder, ActivityProduct product, int position) {
        ImageLoader.loadImage(mContext, product.getImgDefault(), (ImageView) holder.getView(R.id.ivPic));
        // The empty-string prefix turns a null name into the text "null" instead of passing null
        // to setText.
        holder.setText(R.id.tvGoodsName, "" + product.getProductName());
        // The formatted price is shown with a yuan sign in front.
        holder.setText(R.id.tvPrice, "￥" + CommonUtils.formatPrice(product.getActivePrice()));
    }
}
