/*
 * Maps inventory tab positions to list fragments through SALE_STATES and caches one fragment per
 * position, so repeated requests for a tab return the same instance.
 */
package com.ralmerex.supplier.fragment;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 库存系统的各个 tab：在售（saleState 1）、售罄（2）、下架（3）、仓库（0）。
 * 每个位置的 fragment 第一次请求时创建，之后复用。
 */
public class InventoryFragmentFactory {
    /**
     * Indexed by tab position: tab 0 gets saleState 1 and tab 3 gets 0; a position outside 0 to 3
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] SALE_STATES = {1, 2, 3, 0};

    private Map<Integer, Fragment> fragmentCache = new HashMap<>();

    public Fragment getFragment(int tabPosition) {
        Fragment fragment = fragmentCache.get(tabPosition);
        if (fragment == null) {
            fragment = InventoryListFragment.newInstance(SALE_STATES[tabPosition]);
            fragmentCache.put(tabPosition, fragment);
        }
        return fragment;
    }
}
