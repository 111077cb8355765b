/*
 * Shows a list of image URLs as full-screen swipeable, zoomable pages. start passes the list and a
 * starting index as intent extras. onCreate reads them back, wraps each URL in an Image and lets
 * the adapter build one photo view per page on demand. Tapping a photo, or touching outside the
 * window, finishes the activity.
 */
package com.renleren.common.widgets;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renleren.common.CFActivity;
import com.renleren.common.utils.Image;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import junit.framework.Assert;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@ParametersAreNonnullByDefault
public class OverlayPhotoViewer extends CFActivity {

	public static final String URLS = "URLS";
	/**
	 * Only start writes this extra; when it is absent, onCreate falls back to page 0.
	 */
	private static final String INDEX = "INDEX";
	private ViewPager viewPager;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewPager = new HackyViewPager(this);

		setContentView(viewPager);

		final ArrayList<String> urls = getIntent().getStringArrayListExtra(URLS);
		// The assertion fails when the activity is launched without the URL list extra.
		Assert.assertNotNull(urls);
		int index = getIntent().getIntExtra(INDEX, 0);
		viewPager.setAdapter(new SamplePagerAdapter(urls));
		viewPager.setCurrentItem(index);

		// A touch landing outside the activity window's bounds finishes the activity.
		setFinishOnTouchOutside(true);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape gets a solid black backdrop, while other orientations clear it.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			viewPager.setBackgroundColor(0xFF000000);
		} else {
			viewPager.setBackground(null);
		}
	}

	private class SamplePagerAdapter extends PagerAdapter {

		final ArrayList<Image> list = new ArrayList<Image>();

		/**
		 * Keeps the URL order, so page i shows urls[i].
		 */
		SamplePagerAdapter(ArrayList<String> urls) {
			for (final String url : urls) {
				list.add(Image.url(url));
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());

			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override public void onPhotoTap(final View view, final float x, final float y) {
					close();
				}

				// PhotoView 1.2.4 (the one served) has no outside-tap callback, so this is not an override.
				public void onOutsidePhotoTap() {
					close();
				}
			});

			// The Image built for this position is placed on the new view before it is attached.
			list.get(position).placeOn(photoView);

			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem returned, which isViewFromObject matches by
			// identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private void close() {
		finish();
	}


	@Override protected void onStop() {
		super.onStop();
	}

	public static void start(Activity a, List<String> urls, int index) {
		Intent intent = new Intent(a, OverlayPhotoViewer.class);
		// An ArrayList is passed as is, and any other List is copied, because the extra needs an
		// ArrayList.
		intent.putStringArrayListExtra(URLS, urls instanceof ArrayList ? (ArrayList<String>) urls : new ArrayList<String>(urls));
		intent.putExtra(INDEX, index);
		a.startActivity(intent);
	}
}
