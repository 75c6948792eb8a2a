package com.ralmerex.set;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.online.BaseActivity2;
import com.example.online.R;
import com.ralmerex.model.Address;
import com.ralmerex.util.CommonUtils;

/**
 * 收货地址：flag -1 时显示传入的地址（Parcelable "address"），否则为新地址；所在地区经地区选择（flag 0）回到 onNewIntent
 */
public class AddressEditActivity extends BaseActivity2 {
    private TextView addressText;

    @Override
    protected void initTitle() {
        titleView.setText(getIntent().getIntExtra("flag", 0) == -1 ? "编辑收货地址" : "新增收货地址");
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(R.layout.aty_region_target);
        addressText = (TextView) view.findViewById(R.id.tvAddress);
        Address address = getIntent().getParcelableExtra("address");
        if (address != null) {
            ((TextView) view.findViewById(R.id.tvInfo)).setText(address.getShipName() + "  " + address.getMobile() + "\n" + address.getAddress());
            addressText.setText(address.getProvinceName() + address.getCityName() + address.getRegionName());
        }
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SelectRegionActivity.class).putExtra("flag", 0));
            }
        });
        return view;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        addressText.setText(intent.getStringExtra("provinceName") + intent.getStringExtra("cityName") + intent.getStringExtra("regionName"));
    }
}
