/*
 * Builds a launcher list: each addEntry call appends one button to the entries layout, in call
 * order, and the button starts a prepared Intent. Screens that need extras get a prebuilt Intent
 * carrying demo values; the rest get a plain Intent for their class.
 */
package com.example.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 首页：打开各个功能页面
 */
public class MainActivity extends AppCompatActivity {
    private LinearLayout entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 支付成功页经 ActivityStack.backTo 回到首页
        com.ralmerex.util.ActivityStack.getInstance().addActivity(this);
        // entries must be found before any addEntry call, because each call adds its button to
        // this layout.
        entries = (LinearLayout) findViewById(R.id.entries);
        // 每个功能一行：标题，页面
        addEntry(R.string.login, LoginActivity.class);
        addEntry(R.string.set_entry_register, RegisterInfoActivity.class);
        addEntry(R.string.set_entry_settings, com.ralmerex.set.SetActivity.class);
        addEntry(R.string.set_entry_about, com.ralmerex.set.AboutActivity.class);
        addEntry(R.string.set_entry_address, com.ralmerex.set.AddressAdminActivity.class);
        addEntry(R.string.set_entry_payment_password, com.ralmerex.set.PaymentPwdActivity.class);
        addEntry(R.string.set_entry_my_special_funds, com.ralmerex.set.MySpecialFundsActivity.class);
        addEntry(R.string.set_entry_special_funds, com.ralmerex.set.SpecialFundsActivity.class);
        // Extras are fixed when the list is built, so every click sends shopId 2 and the same shop
        // name.
        addEntry(R.string.set_entry_subscribes, new Intent(this, com.ralmerex.set.SubscribesActivity.class).putExtra("shopId", 2).putExtra("shopName", "分销小店"));
        addEntry(R.string.set_entry_user_info, com.ralmerex.set.UserInfoActivity.class);
        addEntry(R.string.set_entry_perfect_distributor, PerfectDistributorActivity.class);
        addEntry(R.string.buyer_my_orders, com.ralmerex.distributor.DistributorOrderActivity.class);
        addEntry(R.string.buyer_distribution_search, com.ralmerex.distributor.DistributionOrderSearchActivity.class);
        addEntry(R.string.buyer_refund, com.ralmerex.distributor.RefundActivity.class);
        addEntry(R.string.buyer_raise_product, com.ralmerex.home.RaiseProductActivity.class);
        // return_id is passed as the String "11"; reading it with getIntExtra would yield the
        // default value instead.
        addEntry(R.string.buyer_return_goods, new Intent(this, com.ralmerex.home.RerunGoodsActivity.class).putExtra("return_id", "11"));
        addEntry(R.string.supplier_order, com.ralmerex.supplier.SupplierOrderActivity.class);
        addEntry(R.string.supplier_refund, com.ralmerex.supplier.SupplierRefundActivity.class);
        addEntry(R.string.supplier_inventory, com.ralmerex.supplier.InventorySystemActivity.class);
        addEntry(R.string.distribution_order, com.ralmerex.order.DistributionOrderActivity.class);
        addEntry(R.string.mini_program_order, com.ralmerex.miniprogram.MiniProgramOrderActivity.class);
        addEntry(R.string.mini_program_refund, com.ralmerex.miniprogram.ProgramRefundActivity.class);
        // The complaint types come from a JSON array in a string resource, are parsed into
        // ComplaintType objects and are wrapped in an ArrayList, because
        // putParcelableArrayListExtra takes only an ArrayList.
        addEntry(R.string.feedback_title, new Intent(this, com.ralmerex.product.FeedbackActivity.class).putExtra("productId", 101)
                .putParcelableArrayListExtra("complainttypeList", new java.util.ArrayList<>(java.util.Arrays.asList(
                        com.ralmerex.util.JsonUtils.fromJson(getString(R.string.demo_complaint_types), com.ralmerex.model.ComplaintType[].class)))));
        addEntry(R.string.product_comment_title, new Intent(this, com.ralmerex.product.ProductCommentActivity.class).putExtra("productId", 101));
        // The coupon shop is a Shop parsed from a JSON string resource and passed as one extra,
        // together with cpnType 2.
        addEntry(R.string.select_coupon_title, new Intent(this, com.ralmerex.product.SelectCouponActivity.class).putExtra("cpnType", 2)
                .putExtra("shop", com.ralmerex.util.JsonUtils.fromJson(getString(R.string.demo_coupon_shop), com.ralmerex.model.Shop.class)));
        addEntry(R.string.select_cate_title, com.ralmerex.product.SelectCateActivity.class);
        // Opens the same activity as the previous entry; flag -222 is the only difference.
        addEntry(R.string.want_buy_title, new Intent(this, com.ralmerex.product.SelectCateActivity.class).putExtra("flag", -222));
        addEntry(R.string.atopic_gold_title, com.ralmerex.product.AtopicGoldActivity.class);
        addEntry(R.string.super_buy_title, com.ralmerex.product.SuperBuyProductAcitivity.class);
        addEntry(R.string.buy_coupon_title, new Intent(this, com.ralmerex.product.BuyCouponActivity.class).putExtra("shopId", 1));
        addEntry(R.string.set_agent_price_title, com.ralmerex.product.SetAgentPriceActivity.class);
    }

    @Override
    protected void onDestroy() {
        com.ralmerex.util.ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Shortcut for screens without extras: the class is wrapped in a plain Intent.
     */
    private void addEntry(int titleRes, final Class<?> screen) {
        addEntry(titleRes, new Intent(this, screen));
    }

    /** 需要参数的页面 */
    private void addEntry(int titleRes, final Intent intent) {
        // The Intent is built once and the same object is started on every click, so its extras
        // never change between clicks.
        Button button = new Button(this);
        button.setText(titleRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        entries.addView(button);
    }
}
