/*
 * Shows an agreement text under a fixed title. initData reads the text from the launching Intent's
 * "agreement" extra, and createContentView inflates the layout and fills the text view. loadData
 * switches straight to the content state, since nothing is fetched.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralmerex.util.CommonUtils;
import com.example.online.BaseActivity2;
import com.example.online.R;

public class SpecialAgreementActivity extends BaseActivity2 {

    private String agreementText;
    private TextView agreementView;

    @Override
    protected void initData() {
        titleView.setText("配件专项金申请协议");
        Intent intent = getIntent();
        agreementText = intent.getStringExtra("agreement");
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(R.layout.aty_special_agree);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View contentView) {
        agreementView = (TextView) contentView.findViewById(R.id.tvSpecialAgreement);
        // A missing or empty extra falls back to a placeholder. The two full-width spaces added in
        // front indent the first line like a paragraph.
        if (TextUtils.isEmpty(agreementText)) {
            agreementText = "暂无内容";
        }
        agreementView.setText("　　" + agreementText);
    }

    @Override
    protected View createEmptyView() {
        return null;
    }

    @Override
    protected void loadData() {
        showContent();
    }
}
