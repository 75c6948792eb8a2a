/*
 * Shows the verification form: the company name and member number from the launching Intent, plus
 * an address line that opens the region picker with flag -222 and is filled when the picked names
 * come back through onNewIntent.
 */
package com.example.online;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralmerex.set.SelectRegionActivity;
import com.ralmerex.util.CommonUtils;

/**
 * 实名认证：注册成为供应商后打开，显示传入的公司名称和会员号；所属地区经地区选择（flag -222）回到 onNewIntent
 */
public class AuthenticationActivity extends BaseActivity2 {
    private TextView addressText;

    @Override
    protected void initTitle() {
        titleView.setText("实名认证");
    }

    @Override
    protected View createContentView() {
        // A missing memberId shows as 0 and a missing companyName as the text "null".
        View view = CommonUtils.inflate(R.layout.aty_region_target);
        ((TextView) view.findViewById(R.id.tvInfo)).setText(getIntent().getStringExtra("companyName") + "\n会员号：" + getIntent().getIntExtra("memberId", 0));
        addressText = (TextView) view.findViewById(R.id.tvAddress);
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SelectRegionActivity.class).putExtra("flag", -222));
            }
        });
        return view;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The names are joined without separators, and any missing extra appears as "null".
        addressText.setText(intent.getStringExtra("provinceName") + intent.getStringExtra("cityName") + intent.getStringExtra("regionName"));
    }
}
