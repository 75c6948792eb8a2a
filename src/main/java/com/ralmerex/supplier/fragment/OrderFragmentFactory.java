/*
 * Caches one OrderListFragment per tab position, created on first request by passing the position
 * straight to newInstance, so repeated requests return the same instance.
 */
package com.ralmerex.supplier.fragment;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单列表的各个 tab（第 0 个是全部），由 OrderListFragment 按 tab 位置选订单状态。
 * 每个位置的 fragment 第一次请求时创建，之后复用。
 */
public class OrderFragmentFactory {

    private Map<Integer, Fragment> fragmentCache = new HashMap<>();

    public Fragment getFragment(int tabPosition) {
        Fragment fragment = fragmentCache.get(tabPosition);
        if (fragment == null) {
            fragment = OrderListFragment.newInstance(tabPosition);
            fragmentCache.put(tabPosition, fragment);
        }
        return fragment;
    }
}
