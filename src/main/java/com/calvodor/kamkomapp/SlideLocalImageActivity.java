/*
 * Shows a full-screen pager over the files in the assets folder photos. onCreate lists those
 * files, the adapter builds one ImageView per page on demand by decoding that asset, and the pager
 * then moves to the intent's POSITION_ID.
 */
package com.calvodor.kamkomapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.adapter.PictureFolderAdapter;

import java.io.IOException;

/**
 * Shows the built-in pictures one at a time, opened at the grid position in POSITION_ID.
 */
public class SlideLocalImageActivity extends Activity {

	/**
	 * Starts empty so that getCount gives 0, rather than failing on null, when the asset listing
	 * throws.
	 */
	private String[] mFiles = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager);
		try {
			// Same listing as LocalPhotoFragment.getImages, so the grid position is the page.
			mFiles = getAssets().list("photos");
		} catch (IOException e) {
			// A failed listing leaves mFiles empty, so the pager simply has no pages.
			e.printStackTrace();
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mFiles.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so comparing
				// identity is enough here.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(SlideLocalImageActivity.this);
				// decodeAsset gives null for an unreadable asset, and that page then shows no
				// picture.
				imageView.setImageBitmap(PictureFolderAdapter.decodeAsset(SlideLocalImageActivity.this,
						"photos/" + mFiles[position]));
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view of a page that the pager drops. Without this, dropped pages
				// would stay in the container.
				container.removeView((View) object);
			}
		});
		// Runs after setAdapter so the pager knows the count. With no extra, the first picture
		// opens, and ViewPager clamps a position that is too large to the last page.
		pager.setCurrentItem(getIntent().getIntExtra("POSITION_ID", 0));
	}
}
