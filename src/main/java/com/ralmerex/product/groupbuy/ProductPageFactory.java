/*
 * Creates the tab fragments on first request and keeps each one in a map keyed by position, so
 * repeated calls for the same position return the same instance.
 */
package com.ralmerex.product.groupbuy;

import android.support.v4.app.Fragment;

import com.example.online.LoadPageFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment页面工厂
 */
public class ProductPageFactory {

    private Map<Integer, Fragment> fragments;

    public ProductPageFactory() {
        fragments = new HashMap<>();
    }



    /**
     * Position 0 gives GroupBuyPageFragment and position 1 gives GroupBuyListFragment; any other
     * position returns null and nothing is cached.
     */
    public LoadPageFragment getFragment(int position) {

        LoadPageFragment fragment = (LoadPageFragment) fragments.get(position);
        if (fragment == null) {
            if (position == 0) {
                fragment = new GroupBuyPageFragment();
            } else if (position == 1) {
                fragment = new GroupBuyListFragment();
            }

            if (fragment != null) {
                fragments.put(position, fragment);
            }
        }
        return fragment;
    }

}
