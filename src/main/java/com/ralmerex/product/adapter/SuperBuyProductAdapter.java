/*
 * Binds rows of promoted products: picture, origin badges, name, a shop line with an optional
 * gold-supplier icon, the activity price, and the regular price crossed out. Both prices use fonts
 * loaded from assets on each bind. Tapping a row opens ProductInfoActivity for the product on the
 * row's tag when the network is available, and shows a toast otherwise.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.ralmerex.model.Product;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

/**
 * 商品信息
 */
public class SuperBuyProductAdapter extends BaseRecyclerAdapter<Product> {
    /**
     * Address of the gold-supplier icon, loaded only for products whose isGold is 1.
     */
    private String goldIconUrl = "http://imgcdn.mall.example/static/service_goldsupplier.png";

    private Context context;

    public SuperBuyProductAdapter(Context context, List<Product> data, boolean isOpenLoadMore) {
        super(context, data, isOpenLoadMore);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_super_buy_product;
    }

    @Override
    protected void convert(BaseViewHolder holder, Product item, int position) {

        ImageLoader.loadImage(context, item.getImgDefault(), (ImageView) holder.getView(R.id.ivPic));

        /*
        自营标志
         */
        if (item.getIsplatSelf() == 1) {
            // Badge precedence: isplatSelf 1 wins, otherwise isUnion 1 shows the union icon,
            // otherwise the background is cleared to transparent so a recycled view loses its old
            // badge.
            holder.getView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);
        } else {
            if (item.getIsUnion() == 1) {
                holder.getView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
            } else {
                holder.getView(R.id.ivProducType).setBackgroundResource(R.color.transparent);
            }

        }

        // ivPool depends only on isUnion, independent of the badge chosen above.
        if (item.getIsUnion() == 1) {
            holder.getView(R.id.ivPool).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.ivPool).setVisibility(View.GONE);
        }


        holder.setText(R.id.tvGoodsName, item.getProductName()); // 商品名

        /* 店铺 */
        if (!TextUtils.isEmpty(item.getShopName())) {
            // The shop line appears only when a shop name is present, and the gold icon within it
            // also needs isGold equal to 1.
            holder.setText(R.id.tvShopName, "" + item.getShopName());
            holder.getView(R.id.llShop).setVisibility(View.VISIBLE);

            if (item.getIsGold() == 1) {
                ImageLoader.loadImage(context, goldIconUrl, (ImageView) holder.getView(R.id.ivGold));
                holder.getView(R.id.ivGold).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.ivGold).setVisibility(View.GONE);
            }
        } else {
            holder.getView(R.id.llShop).setVisibility(View.GONE);
        }

        // Both fonts are read from assets on every bind; if either file is missing,
        // createFromAsset throws.
        Typeface priceFace = Typeface.createFromAsset(context.getAssets(), "fonts/din_bold.otf");
        Typeface defaultFace = Typeface.createFromAsset(context.getAssets(), "fonts/din_medium.otf");

        // The activity price is the main number here, while getCprice is shown as the old price.
        holder.setText(R.id.tvPrice, "" + CommonUtils.formatPrice(item.getActivePrice())); // 现价
        ((TextView) holder.getView(R.id.tvPrice)).setTypeface(priceFace);

        // setFlags replaces all paint flags, so anti-aliasing is turned back on after the
        // strike-through is set.
        holder.setText(R.id.tvOldPrice, "￥" + CommonUtils.formatPrice(item.getCprice())); //原价
        ((TextView) holder.getView(R.id.tvOldPrice)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) holder.getView(R.id.tvOldPrice)).getPaint().setAntiAlias(true);
        ((TextView) holder.getView(R.id.tvOldPrice)).setTypeface(defaultFace);

        // Only the first row shows the top spacer view.
        if (position == 0) {
            holder.getView(R.id.viewTop).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.viewTop).setVisibility(View.GONE);
        }

        // The product is stored on the row's tag, so the click handler reads the item from the
        // latest bind of this view.
        holder.getView(R.id.llProduct).setTag(item);
        holder.setOnClickListener(R.id.llProduct, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isNetworkAvailable()) {
                    Product product = (Product) view.getTag();
                    context.startActivity(new Intent(context, ProductInfoActivity.class).putExtra("productId", product.getProductId()));
                } else {
                    CommonUtils.showToastRes(R.string.not_network);
                }
            }
        });


    }

}
