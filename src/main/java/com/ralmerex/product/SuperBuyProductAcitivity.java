/*
 * Hosts a two-tab pager whose pages come from FragmentFactory and whose labels are fixed in
 * initViews. initViews sets the screen title, builds the title list that TabPagerAdapter uses for
 * the page count and labels, links the pager to the TabLayout, and calls styleTabs. styleTabs
 * resizes each tab to its text width once layout has run. getItem reads fragmentFactory whenever
 * the pager asks for a page, so it must be assigned before any page is created.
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

import com.ralmerex.product.fragment.FragmentFactory;
import com.ralmerex.util.CommonUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jiguang.chat.utils.keyboard.utils.DensityUtils;

/**
 * 超值购
 */

public class SuperBuyProductAcitivity extends BaseFragmentActivity {

    private List<String> titles;
    private ViewPager viewPager;
    private FragmentFactory fragmentFactory;
    private TabLayout tabLayout;

    @Override
    protected void initContentView() {
        setContentView(R.layout.aty_superbuy_product);
    }

    @Override
    protected void initViews() {
        titleView.setText("超值购");
        titles=new ArrayList<>();
        titles.add("今日精选");
        titles.add("活动预告");
        headerView.setVisibility(View.VISIBLE);
        viewPager= (ViewPager) findViewById(R.id.vpPurchar);
        // Keeps up to two pages on each side alive, so with two tabs both fragments stay created
        // when switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        fragmentFactory=new FragmentFactory();
        tabLayout= (TabLayout) findViewById(R.id.tl);
        viewPager.setCurrentItem(0);
        // setupWithViewPager creates the tabs from getPageTitle, so styleTabs must run after it.
        tabLayout.setupWithViewPager(viewPager);
        styleTabs(tabLayout);
    }
   /**
    * Count and labels both come from titles; adding a tab means adding a title and a matching
    * position in FragmentFactory.
    */
   private class TabPagerAdapter extends FragmentPagerAdapter{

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

    /**
     * 通过反射取得每个标签的文字宽度，使标签宽度与文字一致并设置左右间距
     */
    public void styleTabs(final TabLayout tabLayout) {
        // Posted so it runs after the TabLayout has laid out its tab views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Relies on the TabLayout's first child being the strip of tab views, and on
                    // each tab view declaring a field named textView. A missing field or an access
                    // failure is caught and logged, and that tab and the ones after it keep their
                    // default size.
                    LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    final int margin = DensityUtils.dpToPx(tabLayout.getContext(), 10.0F);

                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View child = tabStrip.getChildAt(i);
                        Field textViewField = child.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        TextView textView = (TextView) textViewField.get(child);
                        child.setPadding(0, 0, 0, 0);
                        int width = textView.getWidth();

                        // A zero width means the text view has not been measured yet, so it is
                        // measured unconstrained to get its natural width.
                        if (width == 0) {
                            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                            width = textView.getMeasuredWidth();
                        }
                        CommonUtils.log(">>>>" + textView.getText().toString().length());
                        CommonUtils.log("width =>>>>" + width);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        // The tab becomes exactly as wide as its text, with padding removed and a
                        // 10dp margin on each side.
                        params.width = width;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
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
}
