/*
 * Shows a two-tab screen whose pages are fragments supplied by a ProductPageFactory. initViews
 * fills the title list, wires the ViewPager to an adapter that draws page count and tab titles
 * from that list, opens the page given by the "position" extra and links the TabLayout to the
 * pager. adjustTabLayout then resizes each tab to the width of its own text, with a fixed margin
 * on both sides.
 */
package com.ralmerex.product;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.product.groupbuy.ProductPageFactory;
import com.ralmerex.util.CommonUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AtopicGoldActivity extends BaseFragmentActivity {
    /**
     * Its size sets the page count, and page n shows title n from this list and fragment n from
     * the factory.
     */
    private List<String> titles;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProductPageFactory fragmentFactory;

    @Override
    protected void initContentView() {
        this.setContentView(R.layout.aty_superbuy_product);
    }

    @Override
    protected void initViews() {
        titleView.setText("金牌团");

        this.titles = new ArrayList<String>();
        this.titles.add("今日精选");
        this.titles.add("品牌预告");

        headerView.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) this.findViewById(R.id.vpPurchar);
        // With only two pages, a limit of 2 keeps every page alive once it has been created.
        viewPager.setOffscreenPageLimit(2); // 设置ViewPager的预加载页面数量为2
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        fragmentFactory = new ProductPageFactory();

        tabLayout = (TabLayout)this.findViewById(R.id.tl);
        // Falls back to page 0 when the extra is absent. It is set before setupWithViewPager so
        // the linked tabs start on the same page.
        int position = getIntent().getIntExtra("position",0);
        viewPager.setCurrentItem(position);
        tabLayout.setupWithViewPager(viewPager);
        adjustTabLayout(tabLayout);
    }
    public void adjustTabLayout(final TabLayout tabLayout){
        // Posting defers the resizing until the tab views added by setupWithViewPager have been
        // attached to the view tree.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {

                try {
                    LinearLayout tabStrip = (LinearLayout)tabLayout.getChildAt(0);
                    // 10 dp converted to pixels for the current screen; at a density of 3 this is
                    // 30 px on each side.
                    int margin = jiguang.chat.utils.keyboard.utils.DensityUtils.dpToPx(tabLayout.getContext(), 10.0F);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        // If the tab class has no "textView" field, the exception ends the loop
                        // and later tabs are left unchanged.
                        Field textViewField = tabView.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        TextView textView = (TextView)textViewField.get(tabView);
                        // With its padding cleared, a tab is exactly as wide as its text. For
                        // example, a 120 px label occupies 120 px plus 30 px of margin on each
                        // side.
                        tabView.setPadding(0,0,0,0);
                        int width = textView.getWidth();
                        // A text view that has not been laid out yet reports 0, so it is measured
                        // unconstrained to get its natural width.
                        if (width == 0){
                            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            width = textView.getMeasuredWidth();
                        }
                        CommonUtils.log(">>>>"+textView.getText().toString().length());
                        CommonUtils.log("width =>>>>"+width);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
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

    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return fragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
