/*
 * Profile screen whose region text opens SelectRegionActivity with flag -444. The province, city
 * and district names that come back through onNewIntent are shown in that text, joined with no
 * separator.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.online.BaseActivity2;
import com.example.online.R;
import com.ralmerex.util.CommonUtils;

/**
 * 个人资料：所属地区经地区选择（flag -444）回到 onNewIntent
 */
public class UserInfoActivity extends BaseActivity2 {
    private TextView addressText;

    @Override
    protected void initTitle() {
        titleView.setText("个人资料");
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(R.layout.aty_region_target);
        addressText = (TextView) view.findViewById(R.id.tvAddress);
        // The whole address TextView is the tap target.
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SelectRegionActivity.class).putExtra("flag", -444));
            }
        });
        return view;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Depends on createContentView having already set addressText before a returning intent
        // arrives.
        addressText.setText(intent.getStringExtra("provinceName") + intent.getStringExtra("cityName") + intent.getStringExtra("regionName"));
    }
}
