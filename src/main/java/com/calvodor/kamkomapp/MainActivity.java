/*
 * Sets up the launcher screen as a two-page swiping pager. A FragmentPagerAdapter gives position 0
 * a LocalPhotoFragment and every other position a FolderFragment, and getCount limits the pager to
 * those two pages.
 */
package com.calvodor.kamkomapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * The launcher: page 0 shows the built-in pictures, page 1 the saved ones. Both pages stay
 * attached, so a context-menu pick reaches both fragments.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only when no fragment is yet tagged for that
				// position. Each page is therefore built once per fragment manager and is found
				// again by its tag after a recreate.
				return position == 0 ? new LocalPhotoFragment() : new FolderFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}
}
