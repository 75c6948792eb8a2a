/*
 * Shows the platform's trade orders on four tabbed pages (all, awaiting payment, awaiting
 * shipment, awaiting receipt), plus a search bar that opens OrderSearchActivity. The titles list
 * sets both the page count and the tab labels. Page fragments come from OrderFragmentFactory by
 * position, and the intent's position extra picks the first page shown. Once the tabs are bound,
 * adjustTabWidth uses reflection after layout to shrink each tab to its text width. On destroy,
 * the order_type key is removed through TokenManager.
 */
package com.ralmerex.supplier;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.util.TokenManager;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.supplier.fragment.OrderFragmentFactory;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jiguang.chat.utils.keyboard.utils.DensityUtils;

//平台交易订单列表
public class SupplierOrderActivity extends BaseFragmentActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titles;
    private LinearLayout searchLayout;
    private OrderFragmentFactory fragmentFactory;
    /**
     * Taken from the position extra, 0 when absent; it is used as an index into titles.
     */
    private int initialPosition;//初始化的时候确定跳转到某个界面
    private int tabCount;

    @Override
    protected void initContentView() {
        setContentView(R.layout.aty_platform_order);
    }

    @Override
    protected void initViews() {
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, OrderSearchActivity.class));
            }
        });
        titles = new ArrayList<>();

        titles.add("全部");
        titles.add("待付款");
        titles.add("待发货");
        titles.add("待收货");
        headerView.setVisibility(View.VISIBLE);

        initialPosition = getIntent().getIntExtra("position", 0);
        viewPager = (ViewPager) findViewById(R.id.vpPurchar);
        // A limit of 4 covers every other page, so all four tabs stay loaded while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        // Must be assigned before the pager first asks getItem for a fragment.
        fragmentFactory = new OrderFragmentFactory();
        tabLayout = (TabLayout) findViewById(R.id.tl);

        viewPager.setCurrentItem(initialPosition);
        // Binding the tabs after setCurrentItem lets the TabLayout select the tab that matches the
        // pager's current page.
        tabLayout.setupWithViewPager(viewPager);
        adjustTabWidth(tabLayout);
    }

    public void adjustTabWidth(final TabLayout tabLayout) {
        // Posting defers the work until the TabLayout has been laid out; its first child is the
        // strip holding one view per tab.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //反射调用，需要在TabLayout创建完成后才能获取到，所以用一个runnable
                    LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int margin = DensityUtils.dpToPx(tabLayout.getContext(), 10.0F);//可以根据宽度设置 动态margin Padding值；
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
//TabView里面的filed
                        Field textViewField = tabView.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
//拿到TextView对象
                        TextView textView = (TextView) textViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
// 测量计算textView的宽度，也就是标签宽，
                        int width = textView.getWidth();
                        // Before layout the width can still be 0, so the text is measured with
                        // unspecified specs to get its natural width.
                        if (width == 0) {
                            textView.measure(0, 0);
                            width = textView.getMeasuredWidth();
                        }
                        CommonUtils.log(">>>>" + textView.getText().toString().length());
                        CommonUtils.log("width =>>>>" + width);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab becomes exactly as wide as its text, with its padding removed
                        // and a 10dp margin on each side.
                        params.width = width;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //fragment适配器
    private class OrderPagerAdapter extends FragmentPagerAdapter {
        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The factory supplies the fragment for each position.
            return fragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            // The page count follows the titles list, so adding a title also requires the factory
            // to handle the new position.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the order_type key through TokenManager when this screen is destroyed.
        TokenManager.remove("order_type");
    }
}
