/*
 * Renders product cards for a product list. Each card shows the image, a type badge, a pool marker
 * and the name. It also has an optional shop line with a gold-supplier badge, the active price,
 * and the struck-through original price, both prices in DIN typefaces. A spacer appears above the
 * first row only. Tapping a card opens ProductInfoActivity with the product's id under
 * "productId". If no network is available, a toast is shown instead.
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

import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.Product;
import com.ralmerex.product.ProductInfoActivity;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.R;

import java.util.List;

public class SuperBuyProductAdapter2 extends BaseRecyclerAdapter<Product> {
    private Context context;
    /**
     * Badge image loaded for shops whose isGold value is 1.
     */
    private String goldImageUrl = "http://imgcdn.shop.example/static/service_goldsupplier.png";

    public SuperBuyProductAdapter2(Context context, List<Product> mDatas, boolean isOpenLoadMore) {
        super(context, mDatas, isOpenLoadMore);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_super_buy_product;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Product model, int pos) {
        ImageLoader.loadImage(context, model.getImgDefault(), (ImageView) holder.getView(R.id.ivPic));

        // isplatSelf is checked before isUnion, so a product with both set to 1 gets the first
        // drawable. With neither set, the background becomes transparent, clearing any badge left
        // on a recycled row.
        if (model.getIsplatSelf() == 1) {
            holder.getView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);
        } else if (model.getIsUnion() == 1){
            holder.getView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
        } else {
            holder.getView(R.id.ivProducType).setBackgroundResource(R.color.transparent);
        }

        //是否是产品库的商品
        if (model.getIsUnion() == 1) {
            holder.getView(R.id.ivPool).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.ivPool).setVisibility(View.GONE);
        }
        holder.setText(R.id.tvGoodsName, model.getProductName());
        // Without a shop name the whole shop line is hidden, and the gold badge inside it is not
        // updated on this bind.
        if (!TextUtils.isEmpty(model.getShopName())) {
            holder.setText(R.id.tvShopName, ""+model.getShopName());
            holder.getView(R.id.llShop).setVisibility(View.VISIBLE);

            if (model.getIsGold() == 1) {
                ImageLoader.loadImage(context, goldImageUrl,(ImageView) holder.getView(R.id.ivGold));

                holder.getView(R.id.ivGold).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.ivGold).setVisibility(View.GONE);
            }
        } else {
            holder.getView(R.id.llShop).setVisibility(View.GONE);
        }

        // Both typefaces are created from the app's assets on every bind. fonts/din_bold.otf and
        // fonts/din_medium.otf must be present there, or createFromAsset throws.
        Typeface mTypeFaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/din_bold.otf");
        Typeface mTypeFaceMedium = Typeface.createFromAsset(context.getAssets(), "fonts/din_medium.otf");
        // The active price has no currency sign; the old price below gets the ￥ prefix.
        holder.setText(R.id.tvPrice, "" + CommonUtils.formatNumber(model.getActivePrice()));

        ((TextView) holder.getView(R.id.tvPrice)).setTypeface(mTypeFaceBold);
        // setFlags replaces all paint flags with the strike-through flag, which clears
        // anti-aliasing. That is why anti-aliasing is switched back on right after.
        holder.setText(R.id.tvOldPrice, "￥" + CommonUtils.formatNumber(model.getCprice()));
        ((TextView) holder.getView(R.id.tvOldPrice)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) holder.getView(R.id.tvOldPrice)).getPaint().setAntiAlias(true);
        ((TextView) holder.getView(R.id.tvOldPrice)).setTypeface(mTypeFaceMedium);

        // Only the first row shows the top spacer; every other row hides it, so a reused view does
        // not keep it.
        if (pos == 0) {
            holder.getView(R.id.viewTop).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.viewTop).setVisibility(View.GONE);
        }

        // The product travels on the card's tag, so a click reads the product this card shows now.
        holder.getView(R.id.llProduct).setTag(model);
        holder.setOnClickListener(R.id.llProduct, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs at tap time, before the tag is read or any activity is
                // started.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }
                Product product = (Product) v.getTag();
                context.startActivity(new Intent(context, ProductInfoActivity.class)
                                .putExtra("productId", product.getProductId())
                );
            }
        });
    }

}
