/*
 * Reuses DistriOrderItemAdapter's row binding for order-detail products, built from a context and
 * an ItemGoods list.
 */
package com.ralmerex.home.adapter;

import android.content.Context;

import com.ralmerex.distributor.adapter.DistriOrderItemAdapter;
import com.ralmerex.model.ItemGoods;

import java.util.List;

/**
 * 订单详情里的商品行：与 DistriOrderItemAdapter 相同（图片、名称、数量、编码、价格）
 */
public class ProductItemAdapter extends DistriOrderItemAdapter {

    public ProductItemAdapter(Context context, List<ItemGoods> datas, boolean isOpenLoadMore) {
        super(context, datas);
    }
}
