/*
 * Feeds a ViewPager from a fixed vector of views that are already built. The pager asks for the
 * count, attaches a page's view when it needs it and detaches it when it drops it, and the view
 * itself serves as the page key.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

/**
 * Pager over views that are already built, one page each.
 */
public class CustomPagerAdapter extends PagerAdapter {
	Context context;
	Vector<View> pages;

	public CustomPagerAdapter(Context context, Vector<View> pages) {
		this.context = context;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This matches only because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		((ViewPager) container).addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
