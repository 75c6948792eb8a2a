/*
 * Shows distribution orders in four swipeable tabs, where each page comes from an
 * OrderFragmentFactory by position and a search bar opens OrderSearchActivity. initViews fills the
 * title list first, because the pager adapter reads it for its page count and titles. It then
 * opens the tab given by the intent's position extra and links the TabLayout to the ViewPager.
 * After layout, setIndicatorPadding shrinks each tab view to its text width and adds fixed side
 * margins. When the activity is destroyed, the order_type entry is removed from TokenManager.
 */
package com.ralmerex.order;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.supplier.fragment.OrderFragmentFactory;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.TokenManager;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DistributionOrderActivity extends BaseFragmentActivity {
    /**
     * Titles in page order; the adapter uses their count as the number of pages and looks up each
     * page's title by the same index.
     */
    private List<String> tabTitles;
    private ViewPager viewPager;
    private OrderFragmentFactory fragmentFactory;
    private TabLayout tabLayout;
    private int startPosition;
    private LinearLayout searchLayout;

    /**
     * Maps each pager position to the factory's fragment and to the title at the same index, and
     * reads fragmentFactory whenever the pager populates a page.
     */
    private class OrderTabAdapter extends FragmentPagerAdapter {

        public OrderTabAdapter(FragmentManager fm) {
            super(fm);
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

        tabTitles = new ArrayList<>();
        tabTitles.add("全部");
        tabTitles.add("已付款");
        tabTitles.add("已结算");
        tabTitles.add("已失效");

        backView.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.VISIBLE);

        // Tab to open on; without the position extra the first tab, index 0, is shown.
        startPosition = getIntent().getIntExtra("position", 0);
        viewPager = (ViewPager) findViewById(R.id.vpPurchar);
        // Keeps two pages on each side of the current one alive, so opening on tab 0 also creates
        // tabs 1 and 2.
        viewPager.setOffscreenPageLimit(2); ////关键代码 预加载
        viewPager.setAdapter(new OrderTabAdapter(getSupportFragmentManager()));

        fragmentFactory = new OrderFragmentFactory();

        tabLayout = (TabLayout) findViewById(R.id.tl);


        // The current item is set before linking, so setupWithViewPager selects the tab that
        // matches the pager's page.
        viewPager.setCurrentItem(startPosition);
        tabLayout.setupWithViewPager(viewPager);
        setIndicatorPadding(tabLayout);
    }

    public void setIndicatorPadding(final TabLayout tabLayout) {
        // Posted so it runs after the TabLayout has laid out its tab views and their text has real
        // widths.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout llTab = (LinearLayout) tabLayout.getChildAt(0);

                    // 10dp converted to pixels, used as both the left and the right margin of
                    // every tab.
                    int dPadding = jiguang.chat.utils.keyboard.utils.DensityUtils.dpToPx(tabLayout.getContext(), 10.0F);
                    for (int i = 0; i < llTab.getChildCount(); i++) {
                        View child = llTab.getChildAt(i);
                        //拿到tabView的textView属性
                        Field textViewField = child.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        TextView textView = (TextView) textViewField.get(child);

                        child.setPadding(0,0,0,0);
                        int width = textView.getWidth();
                        // Width is 0 when the text is not laid out yet; measure(0, 0) passes
                        // UNSPECIFIED specs, so the measured width is the text's natural width.
                        if (width == 0) {
                            textView.measure(0, 0);
                            width = textView.getMeasuredWidth();
                        }
                        CommonUtils.log(">>>>"+textView.getText().toString().length());
                        CommonUtils.log("width =>>>>"+width);
                        //设置tab左右间距

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        // Padding is removed and the width is set to the text width, so each tab
                        // is as wide as its label with 10dp on each side.
                        params.width = width;
                        params.leftMargin = dPadding;
                        params.rightMargin = dPadding;
                        child.setLayoutParams(params);
                        child.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        TokenManager.remove("order_type");
    }
}
