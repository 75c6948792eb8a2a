/*
 * Shows the values of one SKU type as selectable items. Tapping a value calls selectItem, which
 * changes the selected flags in the Sku models and tells OnSkuSelectListener which type changed
 * (the position given at construction) and which value. It then redraws every row. Selection lives
 * in the Sku objects of the list passed in, so any code holding those objects sees the change.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.view.View;

import com.ralmerex.model.Sku;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.R;

import java.util.List;

public class SkuAdapter extends BaseRecyclerAdapter<Sku> {
    private Context context;
    List<Sku> skuList;
    private OnSkuSelectListener listener;

    /**
     * Index of this value list's SKU type in the outer list; it is passed back as typePosition.
     */
    private int position;
    public static final int DEFAULT_TYPE = 0;

    private boolean multiSelect;

    public SkuAdapter(Context context, List<Sku> skuList, int position, OnSkuSelectListener listener) {
        super(context, skuList, false);
        this.context = context;
        this.skuList = skuList;
        this.position = position;
        this.listener = listener;
    }

    public void selectItem(int pos) {
        // A position at or past the end of the list changes nothing and skips the listener, but
        // the adapter still refreshes. Tapping a selected value deselects only that value. Tapping
        // an unselected one selects it and clears every other. Example: with values A, B and C and
        // B selected, tapping C leaves only C selected, while tapping B leaves none.
        if (pos < skuList.size()) {
            if(skuList.get(pos).isSelected()){
                skuList.get(pos).setSelected(false);
            } else {
                for (int i = 0; i < skuList.size(); i++) {
                    if (i == pos) {
                        skuList.get(i).setSelected(true);
                    } else {
                        skuList.get(i).setSelected(false);
                    }
                }

            }
            // The listener runs after the flags change, so it sees the new state, and it also
            // fires when a tap deselects.
            listener.onSkuSelected(position, pos);
        }
        notifyDataSetChanged();
    }


    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sku;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Sku model, final int pos) {
        holder.setText(R.id.tvSkuValue, ""+model.getSkuValue());

        if (model.isSelected()) {
            holder.getView(R.id.tvSkuValue).setSelected(true);
        } else {
            holder.getView(R.id.tvSkuValue).setSelected(false);
        }

        // Android does not deliver taps from a disabled view to its click listener, so a
        // not-enabled value cannot be chosen by touch.
        if (model.isNotEnabled()) {
            holder.getView(R.id.tvSkuValue).setEnabled(false);
        } else {
            holder.getView(R.id.tvSkuValue).setEnabled(true);
        }

        holder.setOnClickListener(R.id.tvSkuValue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(pos);
            }
        });
    }


    public interface OnSkuSelectListener {
        void onSkuSelected(int typePosition, int skuPosition);
    }
}
