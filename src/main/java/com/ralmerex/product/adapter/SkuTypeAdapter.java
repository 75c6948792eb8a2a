/*
 * Lists SKU types. Each row shows the type name and a nested three-column grid of that type's
 * values, driven by its own SkuAdapter. Every bind creates a new SkuAdapter for the row, passes
 * the row position as the type position along with the shared OnSkuSelectListener, and records the
 * adapter in skuAdapters at that position. refreshSkuAdapter lets the caller redraw one type's
 * grid by position.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.Sku;
import com.ralmerex.myview.ItemSpaceDecoration;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class SkuTypeAdapter extends BaseRecyclerAdapter<Sku> {
    private Context context;
    List<Sku> skus;

    /**
     * Indexed by type position; slots stay null until their position has been bound.
     */
    private List<SkuAdapter> skuAdapters = new ArrayList<SkuAdapter>();
    private SkuAdapter.OnSkuSelectListener listener;

    public static final int DEFAULT_TYPE = 0;

    private boolean multiSelect;

    public SkuTypeAdapter(Context context, List<Sku> skus, SkuAdapter.OnSkuSelectListener listener) {
        super(context, skus, false);
        this.context = context;
        this.skus = skus;
        this.listener = listener;
    }

    /**
     * Out-of-range positions are ignored; skuAdapters holds each type's adapter at the type's
     * position, the one its row was last bound with.
     */
    public void refreshSkuAdapter(int pos, List<Sku> skuList){
        if(pos < skuAdapters.size() && skuAdapters.get(pos) != null){
            skuAdapters.get(pos).notifyDataSetChanged();
        }
    }


    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sku_type;
    }

    @Override
    protected void convert(BaseViewHolder holder, Sku model, final int pos) {
        holder.setText(R.id.tvSkuName, ""+model.getSkuName());
        // A type without a value list only shows its name, and its grid is not set up on this
        // bind.
        if (model.getSkuList() != null) {
            CommonUtils.log("position>>>"+pos);
            RecyclerView mRecyclerview = (RecyclerView) holder.getView(R.id.mRecyclerview);
            mRecyclerview.setNestedScrollingEnabled(false);  //禁止随滚动
            mRecyclerview.setFocusable(false);

            // With three columns, seven values fill three rows of 3, 3 and 1.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            mRecyclerview.setLayoutManager(gridLayoutManager);

            int spacing = context.getResources().getDimensionPixelSize(R.dimen.margin_3);
            mRecyclerview.setNestedScrollingEnabled(false);  //禁止随滚动
            mRecyclerview.setFocusable(false);
            // A recycled row's grid keeps its spacing: only a grid without one gets it.
            if (mRecyclerview.getItemDecorationCount() == 0) {
                mRecyclerview.addItemDecoration(new ItemSpaceDecoration(spacing));
            }
            // Every selection callback from this grid uses the row position as its typePosition.
            SkuAdapter skuAdapter = new SkuAdapter(context, model.getSkuList(), pos, listener);
            // Pads the list with nulls so set(pos) works when rows bind out of order. Binding
            // position 2 into an empty list appends three nulls, then replaces index 2 with the
            // adapter.
            while (skuAdapters.size() <= pos) {
                skuAdapters.add(null);
            }
            skuAdapters.set(pos, skuAdapter);
            mRecyclerview.setAdapter(skuAdapter);
        } else {
            CommonUtils.log(">>>为空");
        }
    }
}
