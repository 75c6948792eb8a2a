/*
 * Product detail screen that shows only the productId from its intent, in a padded TextView built
 * in code; a missing extra shows 0.
 */
package com.ralmerex.product;

import android.view.View;
import android.widget.TextView;

import com.example.online.BaseActivity2;

/**
 * 商品详情：显示传入的商品（productId）
 */
public class ProductInfoActivity extends BaseActivity2 {

    @Override
    protected void initTitle() {
        titleView.setText("商品详情");
    }

    @Override
    protected View createContentView() {
        TextView productView = new TextView(context);
        // These padding values are pixels, not dp.
        productView.setPadding(32, 32, 32, 32);
        productView.setText("商品编号：" + getIntent().getIntExtra("productId", 0));
        return productView;
    }
}
