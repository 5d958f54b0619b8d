/*
 * Shows a list of slides in a pager that advances by itself, with an optional row of dots marking
 * the current slide. addSlider stores a slide and refreshes both the pager's adapter and the dots,
 * and the adapter builds each page from the slide's getView only when the pager asks for it. A
 * main-thread handler runs the cycle runnable every mDuration milliseconds once setDuration has
 * been called. Each page change recolours the dots and lets the description animation run for the
 * newly selected slide.
 */
package apps.corbelbiz.esa.slideimage;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A banner slider: its slides in a pager that moves on to the next slide by itself every
 * setDuration milliseconds (after the last it goes back to the first), with a dot indicator.
 */
public class SliderLayout extends RelativeLayout {

    public enum Transformer {
        Default
    }

    public enum PresetIndicators {
        Center_Bottom
    }

    /**
     * Opaque white and opaque grey in ARGB form, for the selected dot and for the others.
     */
    private static final int DOT_SELECTED = 0xFFFFFFFF;
    private static final int DOT_UNSELECTED = 0xFF808080;

    private final ArrayList<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
    private final ViewPagerEx mViewPager;
    private final PagerAdapter mAdapter;
    private LinearLayout mIndicator;
    private DescriptionAnimation mCustomAnimation;
    private long mDuration;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after every run, so once started it keeps going until stopAutoCycle or
     * setDuration removes it; with zero or one slide it only reposts and never moves the pager.
     */
    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (mSliders.size() > 1) {
                // Wraps after the last slide: with 3 slides, from item 2 the next is (2 + 1) % 3 =
                // 0, the first slide, and the true flag animates the move.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mSliders.size(), true);
            }
            mHandler.postDelayed(this, mDuration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPagerEx(context);
        // The pager is added before anything else, so the indicator added later in
        // setPresetIndicator is drawn over it.
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mSliders.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh view is built each time a page is instantiated, and that view is its own
                // page key, so isViewFromObject compares by identity.
                View v = mSliders.get(position).getView();
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (mCustomAnimation != null) {
                    mCustomAnimation.onNextItemAppear(mSliders.get(position));
                }
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        // ViewPager needs this notification whenever getCount changes, and the new page shows only
        // after it.
        mAdapter.notifyDataSetChanged();
        updateIndicator();
    }

    /** Default is the pager's own sideways slide, so no page transformer is set. */
    public void setPresetTransformer(Transformer transformer) {
        // The argument is ignored: every call clears the page transformer.
        mViewPager.setPageTransformer(false, null);
    }

    /** Puts the dot indicator at the bottom centre of the slider. */
    public void setPresetIndicator(PresetIndicators presetIndicator) {
        if (mIndicator == null) {
            mIndicator = new LinearLayout(getContext());
            mIndicator.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(CENTER_HORIZONTAL);
            lp.bottomMargin = 8;
            addView(mIndicator, lp);
        }
        updateIndicator();
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        mCustomAnimation = animation;
    }

    /** Sets the time each slide shows and (re)starts the automatic cycle. */
    public void setDuration(long duration) {
        mDuration = duration;
        // Removing first keeps a single pending cycle, so calling this twice does not make the
        // slides advance twice as often.
        mHandler.removeCallbacks(mCycle);
        mHandler.postDelayed(mCycle, mDuration);
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    public void stopAutoCycle() {
        mHandler.removeCallbacks(mCycle);
    }

    public void setCurrentPosition(int position) {
        mViewPager.setCurrentItem(position, true);
    }

    /** One dot per slide, the current one white and the others grey. */
    private void updateIndicator() {
        if (mIndicator == null) {
            return;
        }
        // Dots are only added, never removed, so there are as many as the highest slide count
        // seen; each one is 16 by 16 pixels.
        while (mIndicator.getChildCount() < mSliders.size()) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
            lp.setMargins(6, 0, 6, 0);
            mIndicator.addView(dot, lp);
        }
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // The dot whose index equals the pager's current item is white; before any move that
            // is dot 0.
            shape.setColor(i == mViewPager.getCurrentItem() ? DOT_SELECTED : DOT_UNSELECTED);
            mIndicator.getChildAt(i).setBackground(shape);
        }
    }
}
