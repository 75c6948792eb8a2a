/*
 * Hands out one list fragment per id, making it on first request and reusing the cached one after:
 * 0 gives a SuperbuyFragment, 1 a PreviewSuperbuyFragment.
 */
package com.ralmerex.product.fragment;

import android.support.v4.app.Fragment;

import com.example.online.LoadPageFragment;

import java.util.HashMap;
import java.util.Map;

//fragment工厂类
public class FragmentFactory {
	private Map<Integer,Fragment> fragmentCache = new HashMap<Integer,Fragment>();
	public LoadPageFragment getFragment(int id){
		LoadPageFragment fragment = (LoadPageFragment) fragmentCache.get(id);
		if(fragment == null){
			switch (id) {
			case 0:
				fragment = new SuperbuyFragment();
				break;
			case 1:
				fragment = new PreviewSuperbuyFragment();
				break;
			// Any other id leaves fragment null, so nothing is cached and null is returned.
			default:
				break;
			}
			if(fragment != null){
				fragmentCache.put(id, fragment);
			}
		}
		return fragment;
	}
}
