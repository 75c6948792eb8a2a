/*
 * Binds one product cell of a topic's nested grid: the picture, the activity price in a bold asset
 * font, and the regular price with a yuan sign and a strike-through.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.ralmerex.model.Product;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

/**
 * 专题商品
 */
public class AtopicProductAdapter extends BaseRecyclerAdapter<Product> {

    private Context context;

    public AtopicProductAdapter(Context context, List<Product> data, boolean isOpenLoadMore) {
        super(context, data, isOpenLoadMore);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_atopic_product;
    }

    @Override
    protected void convert(BaseViewHolder holder, Product item, int position) {
        ImageLoader.loadImage(context, item.getImgDefault(), (ImageView) holder.getView(R.id.ivPic));

        // The font is read from assets on every bind; if the file is missing under fonts/,
        // createFromAsset throws.
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/din_bold.otf");

        holder.setText(R.id.tvActivePrice, "" + CommonUtils.formatPrice(item.getActivePrice()));
        ((TextView) holder.getView(R.id.tvActivePrice)).setTypeface(face);


        // setFlags replaces the paint's flags with strike-through alone, which is why
        // anti-aliasing is switched back on right after.
        holder.setText(R.id.tvPrice, "￥" + CommonUtils.formatPrice(item.getCprice()));
        ((TextView) holder.getView(R.id.tvPrice)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) holder.getView(R.id.tvPrice)).getPaint().setAntiAlias(true);

    }

}
