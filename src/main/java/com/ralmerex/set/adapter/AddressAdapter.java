/*
 * Recycler adapter for the shipping address list. Each row shows the name and mobile separated by
 * two spaces, and the full address as province, city, district and street joined with no
 * separator.
 */
package com.ralmerex.set.adapter;

import android.content.Context;

import com.example.online.R;
import com.ralmerex.model.Address;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;

import java.util.List;

/**
 * 收货地址列表：收货人、电话，省市区和详细地址
 */
public class AddressAdapter extends BaseRecyclerAdapter<Address> {

    /**
     * isOpenLoadMore is passed unchanged to the base adapter, which handles paging.
     */
    public AddressAdapter(Context context, List<Address> addresses, boolean isOpenLoadMore) {
        super(context, addresses, isOpenLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_address;
    }

    @Override
    protected void convert(BaseViewHolder holder, Address address, int position) {
        holder.setText(R.id.tvShipName, address.getShipName() + "  " + address.getMobile());
        holder.setText(R.id.tvAddress, address.getProvinceName() + address.getCityName() + address.getRegionName() + address.getAddress());
    }
}
