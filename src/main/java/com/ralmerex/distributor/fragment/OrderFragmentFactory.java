/*
 * Hands out one purchase-order tab fragment per position, building it on the first request and
 * returning that same instance afterwards.
 */
package com.ralmerex.distributor.fragment;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 采购订单的四个选项卡：0 全部、1 待付款、2 待发货、3 待收货。每页创建一次后复用
 */
public class OrderFragmentFactory {

    private Map<Integer, Fragment> fragmentCache = new HashMap<>();

    public Fragment getFragment(int position) {
        Fragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            // 选项卡 0 对应订单状态 -1（全部），其余依次为状态 0、1、2
            fragment = BuyOrderFragment.newInstance(position - 1);
            // The cache key is the tab position, not the state, so a second call for position 2
            // returns the fragment built for state 1.
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }
}
