/*
 * Binding a pager through setViewPager takes its adapter, makes this view the pager's page-change
 * listener and selects a page. After that, onPageSelected stores the new page and redraws, and the
 * other pager callbacks only pass through to the optional listener from setOnPageChangeListener.
 * onDraw reads the adapter's count on every draw, so notifyDataSetChanged only has to invalidate.
 * Nothing is drawn until a pager is bound, and setCurrentItem needs a bound pager, since it moves
 * viewPager.
 */
package com.dalvara.healthnav.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot a page of the bound pager's adapter, the current page's dot filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private PagerAdapter adapter;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The radius is 4 dp turned into pixels. At a density of 2 that is 8 px, which gives a
		// spacing of 24 px between dot centres.
		radius = 4 * getResources().getDisplayMetrics().density;
		// Other pages get an outlined ring. The current page's paint keeps Paint's default FILL
		// style, so the style alone tells the two dots apart.
		pagePaint.setStyle(Paint.Style.STROKE);
		pagePaint.setColor(Color.GRAY);
		currentPaint.setColor(Color.DKGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		float spacing = 3 * radius;
		// This centres the row across the whole width, and horizontal padding is ignored. For
		// example, with 2 pages, a spacing of 24 and a width of 200, left = (200 - 24) / 2 = 88,
		// so the centres fall at 88 and 112.
		float left = (getWidth() - spacing * (count - 1)) / 2;
		// Vertically the dot sits midway inside the top and bottom padding.
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, centerY, radius, i == currentPage ? currentPaint : pagePaint);
		}
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		viewPager = view;
		adapter = view.getAdapter();
		view.setOnPageChangeListener(this);
		setCurrentItem(initialPosition);
	}

	public void setViewPager(ViewPager view, FragmentPagerAdapter pagerAdapter) {
		// The pager is bound at the page it already shows. Then its adapter is replaced by the
		// given one, so the drawn count comes from pagerAdapter.
		setViewPager(view, view.getCurrentItem());
		adapter = pagerAdapter;
	}

	public void setCurrentItem(int item) {
		// This also moves the pager, which may call onPageSelected back with the same page.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		// The page is stored and a redraw requested before the outside listener hears of it.
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
