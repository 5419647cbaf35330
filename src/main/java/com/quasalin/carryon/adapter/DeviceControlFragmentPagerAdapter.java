package com.quasalin.carryon.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per device control fragment, in the order of the given list.
 */
public class DeviceControlFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mListFragment;

	public DeviceControlFragmentPagerAdapter(FragmentManager fm, List<Fragment> listFragment) {
		super(fm);
		// The list is kept, not copied; after changing it call notifyDataSetChanged so getCount
		// and getItem agree.
		mListFragment = listFragment;
	}

	@Override
	public Fragment getItem(int position) {
		return mListFragment.get(position);
	}

	@Override
	public int getCount() {
		return mListFragment.size();
	}
}
