/*
 * Shows distributor orders in four tabs, each page a fragment supplied by OrderFragmentFactory,
 * and opens OrderSearchActivity from the search bar. initViews fills the tab titles, attaches
 * TabPagerAdapter to the ViewPager, selects the page given by the "position" extra and links the
 * TabLayout. It then posts a pass that sizes each tab to its label with fixed side margins. The
 * adapter reads its count and titles from tabTitles, so that list is filled before the adapter is
 * set.
 */
package com.ralmerex.distributor;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.distributor.fragment.OrderFragmentFactory;
import com.ralmerex.util.CommonUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DistributorOrderActivity extends BaseFragmentActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> tabTitles;
    private OrderFragmentFactory fragmentFactory;
    private LinearLayout searchLayout;
    private int selectedIndex;
    /**
     * Index of the tab to open with, read from the "position" extra; the default 0 is the first
     * tab.
     */
    private int position; //设置那个选项卡被选中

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
        // List order is page order, so a position extra of 3 opens the fourth tab.
        tabTitles.add("全部");
        tabTitles.add("待付款");
        tabTitles.add("待发货");
        tabTitles.add("待收货");

        headerView.setVisibility(View.VISIBLE);

        position=getIntent().getIntExtra("position",0);

        viewPager = (ViewPager) findViewById(R.id.vpPurchar);
        // With only four pages, a limit of 4 keeps every page alive, so switching tabs does not
        // rebuild fragment views.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

        // getItem reads this factory, so it must exist before the pager creates its pages.
        fragmentFactory = new OrderFragmentFactory();

        tabLayout = (TabLayout) findViewById(R.id.tl);
        // The page is selected before linking, so the TabLayout picks up the selected tab when
        // setupWithViewPager runs.
        viewPager.setCurrentItem(position);
        tabLayout.setupWithViewPager(viewPager);
        adjustTabPadding(tabLayout);
        
    }

    /**
     * Posted so it runs after the tabs have been added and laid out.
     */
    public void adjustTabPadding(final TabLayout tabLayout){
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first child of the TabLayout is the strip holding one view per tab.
                    LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int dp10 = jiguang.chat.utils.keyboard.utils.DensityUtils.dpToPx(tabLayout.getContext(), 10.0F);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        // The private textView field is read by reflection. If it is missing, the
                        // exceptions below are only printed and the tabs keep their default size.
                        Field textViewField = tabView.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        TextView textView = (TextView) textViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);
                        int width = textView.getWidth();
                        // A label not yet laid out reports width 0. It is then measured with
                        // unspecified specs (0, 0) to get its natural width.
                        if (width == 0) {
                            textView.measure(0, 0);
                            width = textView.getMeasuredWidth();
                        }

                        CommonUtils.log(">>>>"+textView.getText().toString().length());
                        CommonUtils.log("width =>>>>"+width);
                        
                        // 设置tab左右间距为10dp
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab takes exactly its label's width, with 10dp on each side, so the
                        // tabs hug their text.
                        params .width = width;
                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
                        tabView.setLayoutParams(params );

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

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter asks for each position once and keeps the fragment in the
            // FragmentManager afterwards.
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
}
