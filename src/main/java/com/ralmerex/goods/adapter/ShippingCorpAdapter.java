/*
 * List adapter of plain text rows using the platform's one-line item layout.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 快递公司名称列表，每行一个名称
 */
public class ShippingCorpAdapter extends ArrayAdapter<String> {

    public ShippingCorpAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void setData(String[] names) {
        // Clearing first makes setData a replacement, not an append.
        clear();
        addAll(names);
    }
}
