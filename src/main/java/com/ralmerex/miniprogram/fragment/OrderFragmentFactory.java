/*
 * Creates and caches one order-list fragment per tab position and returns the same instance on
 * later calls for that position.
 */
package com.ralmerex.miniprogram.fragment;

import android.support.v4.app.Fragment;

import com.example.online.LoadPageFragment;

import java.util.HashMap;
import java.util.Map;

/**
 *     @desc   : 小程序所有订单
 */
public class OrderFragmentFactory {

    /**
     * Keyed by tab position; entries last as long as this factory instance.
     */
    private Map<Integer, Fragment> fragmentCache = new HashMap<>();

    public LoadPageFragment getFragment(int tabPosition) {
        LoadPageFragment fragment = (LoadPageFragment) fragmentCache.get(tabPosition);
        // Positions 0 to 3 create AllOrderFragment, PaymentWaitOrderFragment,
        // DeliverWaitOrderFragment and CompletedOrderFragment. Any other position returns null and
        // nothing is cached for it.
        if (fragment == null) {
            if (tabPosition == 0) {
                fragment = new AllOrderFragment();
            } else if (tabPosition == 1){
                fragment = new PaymentWaitOrderFragment();
            } else if (tabPosition == 2){
                fragment = new DeliverWaitOrderFragment();
            } else if (tabPosition == 3) {
                fragment = new CompletedOrderFragment();
            }
            if (fragment != null){
                fragmentCache.put(tabPosition, fragment);
            }
        }
        return fragment;
    }
}
