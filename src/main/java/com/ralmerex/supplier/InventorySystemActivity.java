/*
 * Shows a supplier's stock as four swipeable tabs (on sale, sold out, off shelf, warehouse), each
 * page supplied by InventoryFragmentFactory by position. initViews wires it all up: the search
 * bar, the add-product header button gated by staff privileges, the ViewPager with its adapter and
 * page listener, and the TabLayout linked to that pager. The page listener keeps saleState matched
 * to the visible tab, and the search bar passes that value to InventorySysSearchActivity, so a
 * search covers the same stock state. After linking, adjustTabWidth shrinks each tab to its text
 * width once layout has run.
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

import com.ralmerex.product.AddProductActivity;
import com.ralmerex.supplier.fragment.InventoryFragmentFactory;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.TokenManager;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jiguang.chat.utils.keyboard.utils.DensityUtils;

/**
 * 库存系统
 */
public class InventorySystemActivity extends BaseFragmentActivity {

    /** TabLayout */
    private TabLayout tabLayout;
    /** TabLayout 标题 */
    private List<String> tabTitles;
    /** ViewPager */
    private ViewPager viewPager;
    /** Fragment 工厂 */
    private InventoryFragmentFactory fragmentFactory;
    /** 员工编号 */
    private int staffId;
    /** 员工权限列表 */
    private String[] privilegeList;
    /** 搜索布局 */
    private LinearLayout searchLayout;
    /** 当前销售状态，传给搜索页 */
    private int saleState=1;
    private int tabIndex;
    /** 初始选中的 Tab */
    private int initialTab;
    @Override
    protected void initContentView() {
        setContentView(R.layout.aty_inventory_sys);
    }

    @Override
    protected void initViews() {
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // saleState is read when the bar is tapped, not when the listener is created, so
                // search gets whichever tab was selected last.
                startActivity(new Intent(context, InventorySysSearchActivity.class)
                        .putExtra("saleState", saleState));
            }
        });
        // 初始化 TabLayout 标题
        tabTitles = new ArrayList<>();
        tabTitles.add("在售");
        tabTitles.add("售罄");
        tabTitles.add("下架");
        tabTitles.add("仓库");
        headerView.setVisibility(View.VISIBLE);
        View headerAddButton = findViewById(R.id.btnAdd);
        // The add button starts visible. Only a staff account (staffId above 0) can hide it, so a
        // login where staffId falls back to 0 always sees it.
        headerAddButton.setVisibility(View.VISIBLE);
        staffId = TokenManager.getInt("staffId", 0);
        if (staffId > 0) {
            String staffPrivilege = TokenManager.getString("pprivilegelist");
            // The stored privileges are one comma-separated string matched as whole entries, so
            // "ViewOrder,CreateProduct" shows the button but "CreateProducts" alone hides it.
            privilegeList = staffPrivilege.split(",");
            if (Arrays.asList(privilegeList).contains("CreateProduct")) {
                headerAddButton.setVisibility(View.VISIBLE);
            } else {
                headerAddButton.setVisibility(View.GONE);
            }
        }
        headerAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String saveProduct = "https://api.store.example/api/product/saveproduct";
                // AddProductActivity receives the save endpoint as the "saveProduct" extra.
                startActivity(new Intent(context, AddProductActivity.class).putExtra("saveProduct",saveProduct));
            }
        });

        // 初始化 Tab 初始位置
        initialTab = TokenManager.getInt("order_type", 0);
        // 初始化 ViewPager
        viewPager = (ViewPager) findViewById(R.id.vpPurchar);
        //设置预加载数量
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new InventoryPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CommonUtils.log("onPageSelected =>>>>" + position);
                // Maps the tab position to the sale state code given to search: 0→1, 1→2, 2→3, and
                // 3 (warehouse)→0. Any other position leaves saleState unchanged. The listener is
                // added before setCurrentItem, so starting on another tab also updates saleState.
                switch (position) {
                    case 0:
                        //在售
                        saleState = 1;
                        break;
                    case 1:
                        //售罄
                        saleState = 2;
                        break;
                    case 2:
                        // 下架
                        saleState = 3;
                        break;
                    case 3:
                        // 仓库
                        saleState = 0;
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Fragment 工厂
        fragmentFactory = new InventoryFragmentFactory();
        // 初始化 TabLayout
        tabLayout = (TabLayout) findViewById(R.id.tl);
        // The initial page is selected before the TabLayout is linked, so the linked tabs start
        // with that page marked as selected. initialTab comes from the stored "order_type" and
        // defaults to 0, the first tab.
        viewPager.setCurrentItem(initialTab);
        tabLayout.setupWithViewPager(viewPager);
        adjustTabWidth(tabLayout);
    }

    /**
     * Supplies one page per entry in tabTitles, so the factory must handle positions 0 to 3.
     * FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only
     * for a position it has not built yet.
     */
    private class InventoryPagerAdapter extends FragmentPagerAdapter {

        public InventoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    /**
     * 按照实际文本的宽度重设每个Tab的宽度
     */
    public void adjustTabWidth(final TabLayout tabLayout) {
        // Posting defers the work until the TabLayout has been laid out, so the tab views and
        // their text already exist.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取 LinearLayout 容器, tab的父容器
                    LinearLayout tabs = (LinearLayout) tabLayout.getChildAt(0);
                    int dp10 = DensityUtils.dpToPx(tabLayout.getContext(), 10);
                    for (int i = 0; i < tabs.getChildCount(); i++) {
                        View tabView = tabs.getChildAt(i);

                        // 通过反射获取 Tab 内部的 textView
                        Field textViewField = tabView.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        TextView textView = (TextView) textViewField.get(tabView);

                        // 去掉 Tab 的内边距
                        tabView.setPadding(0, 0, 0, 0);

                        int width = textView.getWidth();
                        if (width == 0) {
                            // A zero width means the label has not been laid out yet. measure(0,
                            // 0) passes UNSPECIFIED specs, so it reports the width the text needs.
                            textView.measure(0, 0);
                            width = textView.getMeasuredWidth();
                        }
                        CommonUtils.log(
                                ">>>>" + textView.getText().toString().length());
                        CommonUtils.log("width =>>>>" + width);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab becomes exactly as wide as its text plus dp10 on each side. For
                        // example, a 56px label with dp10 at 20px takes 20+56+20 = 96px.
                        params.width = width;
                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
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
}
