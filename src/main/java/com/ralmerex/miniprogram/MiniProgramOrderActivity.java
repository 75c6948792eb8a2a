/*
 * Order list screen with four tabs (all, awaiting payment, awaiting shipment, awaiting receipt)
 * backed by a ViewPager. Its fragments come from OrderFragmentFactory by position. The starting
 * tab comes from the "position" extra, and the search bar opens OrderSearchActivity. After layout,
 * the tabs are resized by reflection to fit their text with fixed side margins. Destroying the
 * screen removes the stored "order_type" value.
 */
package com.ralmerex.miniprogram;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.miniprogram.fragment.OrderFragmentFactory;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.TokenManager;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MiniProgramOrderActivity extends BaseFragmentActivity
{
	/**
	 * Starting tab index from the intent; 0 when absent.
	 */
	private int position;
	private List<String> tabTitles;
	private TabLayout tabLayout;
	private ViewPager viewPager;

	private OrderFragmentFactory fragmentFactory;

	private int pageIndex;
	private LinearLayout searchLayout;

	@Override
	protected void initContentView()
	{
		setContentView(R.layout.aty_platform_order);
	}

	@Override
	protected void initViews()
	{
		searchLayout = (LinearLayout) findViewById(R.id.llSearch);
		searchLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(context, OrderSearchActivity.class));
			}
		});

		tabTitles = new ArrayList<>();
		tabTitles.add("全部");
		tabTitles.add("待付款");
		tabTitles.add("待发货");
		tabTitles.add("待收货");

		headerView.setVisibility(View.VISIBLE);
		position = getIntent().getIntExtra("position", 0);

		viewPager = (ViewPager) findViewById(R.id.vpPurchar);
		// With only four tabs, a limit of 4 keeps every created fragment alive.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));

		// getItem reads this field, so it must be set before the pager creates its first page.
		fragmentFactory = new OrderFragmentFactory();

		tabLayout = (TabLayout) findViewById(R.id.tl);
		viewPager.setCurrentItem(position);
		// The current item is set before linking, so the tab layout opens on that tab.
		tabLayout.setupWithViewPager(viewPager);

		adjustTabPadding(tabLayout);
	}

	/**
	 * 动态修改TabLayout
	 */
	public void adjustTabPadding(final TabLayout tabLayout)
	{
		// Posted so it runs after the tabs are laid out and their text views have a width.
		tabLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					// The first child is the tab strip, and each of its children is one tab view.
					LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
					int margin = jiguang.chat.utils.keyboard.utils.DensityUtils.dpToPx(tabLayout.getContext(), 10);
					for (int i = 0; i < tabStrip.getChildCount(); i++) {
						View tabView = tabStrip.getChildAt(i);
						// Reads the tab view's private textView field. If the field is not found,
						// the catch below stops the loop, and the remaining tabs keep their
						// default size.
						Field textViewField = tabView.getClass().getDeclaredField("textView");
						textViewField.setAccessible(true);

						TextView textView = (TextView) textViewField.get(tabView);

						tabView.setPadding(0, 0, 0, 0);

						// 测量textView的宽度
						int width = textView.getWidth();
						if (width == 0) {
							// A width of 0 means the text is not laid out yet, so it is measured
							// with unspecified constraints to get its natural width.
							textView.measure(0, 0);
							width = textView.getMeasuredWidth();
						}
						CommonUtils.log(">>>>" + textView.getText().toString().length());

						CommonUtils.log("width =>>>>" + width);
						// 设置tab左右间距为10dp
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
						// Each tab becomes exactly as wide as its text, with a 10dp margin per
						// side. Its padding was zeroed above so the text fits.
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

	private class OrderPagerAdapter extends FragmentPagerAdapter
	{
		public OrderPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragmentFactory.getFragment(position);
		}

		@Override
		public int getCount()
		{
			// The count follows the title list, so adding a title adds a page.
			return tabTitles.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return tabTitles.get(position);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		TokenManager.remove("order_type");
	}

}
