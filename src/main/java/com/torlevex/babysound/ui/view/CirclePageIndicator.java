/*
 * Draws a centred row of dots whose count comes from MainFragment's mPagerAdapter, and places the
 * filled dot from the ViewPager's scroll and selection callbacks. setNoisePagerAdapter supplies
 * the count and setViewPager supplies the events; without the fragment nothing is drawn. In follow
 * mode the filled dot's position mixes the page with the scroll offset, so it glides between dots.
 * In snap mode it moves only when a page is selected.
 */
package com.torlevex.babysound.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.torlevex.babysound.ui.fragment.MainFragment;

/**
 * One dot per page of the main pager: the current page filled, the others outlined. With snap on
 * the filled dot jumps when a page is selected; otherwise it follows the scroll.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private MainFragment mMainFragment;
    private boolean mSnap;
    private int mCurrentPage;
    private int mSnapPage;
    private float mPageOffset;
    private int mScrollState;

    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;
        // The radius is 4 dp in pixels; at density 2 it is 8 px.
        mRadius = 4 * density;

        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(Color.WHITE);
        // The outline is 1 dp wide.
        mPaintStroke.setStrokeWidth(density);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Takes the pager's current page so the first draw is right before any scroll event
        // arrives.
        mCurrentPage = mViewPager.getCurrentItem();
        mSnapPage = mCurrentPage;
        invalidate();
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    public void setNoisePagerAdapter(MainFragment mainFragment) {
        mMainFragment = mainFragment;
        invalidate();
    }

    private int getPageCount() {
        // With no fragment or adapter yet, the count is zero and onDraw draws nothing.
        if (mMainFragment == null || mMainFragment.mPagerAdapter == null)
            return 0;
        return mMainFragment.mPagerAdapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getPageCount();
        if (count == 0)
            return;

        // Dot centres are three radii apart. For example, with width 300, radius 8 and 3 pages:
        // spacing is 24 and left = (300 − 48) / 2 = 126, so the dots sit at 126, 150 and 174.
        float spacing = mRadius * 3;
        float left = (getWidth() - spacing * (count - 1)) / 2f;
        float cy = getHeight() / 2f;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, mRadius, mPaintStroke);
        }

        // In follow mode a half scroll from page 1 to page 2 gives 1 + 0.5 = 1.5, which puts the
        // filled dot at 126 + 36 = 162 in the example above.
        float marked = mSnap ? mSnapPage : mCurrentPage + mPageOffset;
        canvas.drawCircle(left + marked * spacing, cy, mRadius, mPaintFill);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // In follow mode a selection is applied only when no scroll is under way, for example when
        // the page is set directly. During a drag, onPageScrolled keeps moving the dot instead.
        if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mSnapPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The scroll state is kept only for the check in onPageSelected.
        mScrollState = state;
    }
}
