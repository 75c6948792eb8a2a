/*
 * Binds each goods row of a price-editing list and writes what the user types in the price field
 * straight back into that row's ItemGoods. convert tags the EditText with its item, attaches a
 * PriceTextWatcher and then sets the formatted price. The watcher finds the item through that tag
 * each time the text changes, so the edited prices end up in the ItemGoods objects themselves.
 */
package com.ralmerex.supplier.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralmerex.model.ItemGoods;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.ImageLoader;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.R;

import java.util.List;

public class ItemPriceAdapter extends BaseRecyclerAdapter<ItemGoods> {
    private Context context;

    public ItemPriceAdapter(Context context, List<ItemGoods> datas) {
        super(context, datas, false);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_modify_price;
    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, ItemGoods goods, int position) {
        ImageLoader.loadImage(context, goods.getImgDefault(), (ImageView) viewHolder.getView(R.id.ivPic));
        viewHolder.setText(R.id.tvGoodsName, "" + goods.getProductName());
        viewHolder.setText(R.id.tvNums, "数量：" + goods.getNums());
        viewHolder.setText(R.id.tvGoodsSn, "编码："+goods.getProductSn());

        EditText etPrice = (EditText)viewHolder.getView(R.id.etPrice);
        // The watcher reads the item from this tag on every change instead of keeping its own
        // reference.
        etPrice.setTag(goods);
        etPrice.addTextChangedListener(new PriceTextWatcher(viewHolder));
        viewHolder.setText(R.id.etPrice, ""+ CommonUtils.formatPrice(goods.getCprice()));
    }
    class PriceTextWatcher implements TextWatcher {
        BaseViewHolder holder;

        public PriceTextWatcher(BaseViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            ItemGoods goods = (ItemGoods) holder.getView(R.id.etPrice).getTag();
            // A cleared field counts as price 0.0. For example, typing "12.5" stores 12.5, and
            // deleting everything stores 0.0.
            if (TextUtils.isEmpty(text)) {
                goods.setCprice(0.0);
                return;
            }
            CommonUtils.log(">>>" + text);
            try {
                goods.setCprice(Double.parseDouble(text));
            } catch (NumberFormatException e) {
                // A lone decimal point is no number yet: it counts as a cleared field.
                goods.setCprice(0.0);
            }
        }
    }
}
