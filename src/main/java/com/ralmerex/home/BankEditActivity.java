/*
 * Shows choices made on other screens: a category name and a region. Both arrive as Intent extras,
 * either at launch or through onNewIntent, and show copies them onto the two labels. Tapping the
 * address label opens SelectRegionActivity with flag -111.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.online.BaseActivity2;
import com.example.online.R;
import com.ralmerex.set.SelectRegionActivity;
import com.ralmerex.util.CommonUtils;

/**
 * 银行卡信息：显示分类选择（cateName）和地区选择（flag -111）交回的结果，两者都经 onNewIntent 回到这里
 */
public class BankEditActivity extends BaseActivity2 {
    private TextView infoText, addressText;

    @Override
    protected void initTitle() {
        titleView.setText("银行卡信息");
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(R.layout.aty_region_target);
        infoText = (TextView) view.findViewById(R.id.tvInfo);
        addressText = (TextView) view.findViewById(R.id.tvAddress);
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SelectRegionActivity.class).putExtra("flag", -111));
            }
        });
        // Handles extras present at first launch; later results come through onNewIntent.
        show(getIntent());
        return view;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        // Each extra is applied independently, so a region result leaves the category text as it
        // was.
        if (intent.hasExtra("cateName")) {
            infoText.setText(intent.getStringExtra("cateName"));
        }
        if (intent.hasExtra("regionId")) {
            // The names are joined with no separator, so province "A", city "B" and region "C"
            // show as "ABC", and a missing name appears as "null".
            addressText.setText(intent.getStringExtra("provinceName") + intent.getStringExtra("cityName") + intent.getStringExtra("regionName"));
        }
    }
}
