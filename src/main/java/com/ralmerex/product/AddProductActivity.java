/*
 * Add/edit product screen. initData copies the product id, save value and chosen category from the
 * intent, and initView builds one text block from whichever of them are present.
 */
package com.ralmerex.product;

import android.view.View;
import android.widget.TextView;

import com.example.online.BaseActivity2;
import com.example.online.R;
import com.ralmerex.model.Category;
import com.ralmerex.util.CommonUtils;

/**
 * 发布/编辑商品（最简形式）：只显示打开它的页面交给它的内容——要编辑的商品编号（productId）、
 * 保存接口（saveProduct）或选好的分类（cateName、cate）。
 */
public class AddProductActivity extends BaseActivity2 {
    private int productId;
    private String saveProduct;
    private String cateName;
    private Category cate;

    @Override
    protected void initData() {
        productId = getIntent().getIntExtra("productId", 0);
        saveProduct = getIntent().getStringExtra("saveProduct");
        cateName = getIntent().getStringExtra("cateName");
        cate = getIntent().getParcelableExtra("cate");
        // A productId above zero selects the edit title, otherwise the add title; a missing extra
        // reads as 0, which counts as adding.
        titleView.setText(productId > 0 ? R.string.product_edit_title : R.string.product_add_title);
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(context, R.layout.aty_add_product);
        // initView reads the fields filled from the intent, so they must already be set when the
        // content view is created.
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        StringBuilder text = new StringBuilder();
        if (productId > 0) {
            text.append(getString(R.string.product_id_label)).append(productId).append('\n');
        }
        // Shown if either category value exists; with cateName "Phones" and a cate named "Android"
        // the line reads the label, then "Phones Android".
        if (cateName != null || cate != null) {
            text.append(getString(R.string.product_cate_label)).append(cateName == null ? "" : cateName)
                    .append(cate == null ? "" : " " + cate.getCategoryName()).append('\n');
        }
        if (saveProduct != null) {
            text.append(getString(R.string.product_save_label)).append(saveProduct);
        }
        ((TextView) view.findViewById(R.id.tvProductInfo)).setText(text.toString().trim());
    }
}
