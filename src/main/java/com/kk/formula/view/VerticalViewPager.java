package com.kk.formula.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A pager whose pages stand one above another, each the pager's full size. It has no drag gesture
 * of its own; pages change only through setCurrentItem.
 */
public class VerticalViewPager extends ViewGroup {
    private static final int DEFAULT_OFFSCREEN_PAGES = 1;
    private static final int SCROLL_DURATION = 600;

    /**
     * Drives animated scrolls. Its name is fixed because FormulaDetailContentFragment replaces it
     * by reflection with a DurationScroller.
     */
    private Scroller x;
    private PagerAdapter adapter;
    private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    private int curItem;
    private int offscreenPageLimit = DEFAULT_OFFSCREEN_PAGES;
    private ViewPager.OnPageChangeListener listener;

    /**
     * One page the adapter has instantiated, keyed by its position.
     */
    private static class ItemInfo {
        int position;
        Object object;
    }

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        x = new Scroller(context);
    }

    /**
     * Keeps this many pages on each side of the current one. Values below 1 are raised to 1, as
     * ViewPager does.
     */
    public void setOffscreenPageLimit(int limit) {
        if (limit < DEFAULT_OFFSCREEN_PAGES) {
            limit = DEFAULT_OFFSCREEN_PAGES;
        }
        if (limit != offscreenPageLimit) {
            offscreenPageLimit = limit;
            populate();
        }
    }

    /**
     * Destroys every page of the previous adapter (which may be the same one with new data), resets
     * the current item to 0 and builds pages from the adapter's count. Like ViewPager, the reset to
     * 0 is not reported through onPageSelected.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();
            removeAllViews();
        }
        this.adapter = adapter;
        curItem = 0;
        x.abortAnimation();
        scrollTo(0, 0);
        populate();
    }

    /**
     * Only onPageSelected is ever called on the listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return curItem;
    }

    /**
     * Clamps item to the adapter's range and moves there, animated through x when smoothScroll is
     * true. Does nothing without an adapter or pages. onPageSelected fires at once if the item
     * changed.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        if (item < 0) {
            item = 0;
        } else if (item >= adapter.getCount()) {
            item = adapter.getCount() - 1;
        }
        final boolean changed = item != curItem;
        curItem = item;
        populate();

        int startY = getScrollY();
        int destY = item * getHeight();
        if (smoothScroll && destY != startY) {
            // DurationScroller ignores SCROLL_DURATION and applies its own.
            x.startScroll(0, startY, 0, destY - startY, SCROLL_DURATION);
            invalidate();
        } else {
            x.abortAnimation();
            scrollTo(0, destY);
        }
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    /**
     * Instantiates pages within current ± offscreen limit and destroys the rest, then marks the
     * current page as primary.
     */
    private void populate() {
        if (adapter == null) {
            return;
        }
        final int count = adapter.getCount();
        final int start = Math.max(0, curItem - offscreenPageLimit);
        final int end = Math.min(count - 1, curItem + offscreenPageLimit);

        adapter.startUpdate(this);
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < start || ii.position > end) {
                adapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        for (int i = start; i <= end; i++) {
            if (infoForPosition(i) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = i;
                // The adapter adds the page view to this container itself.
                ii.object = adapter.instantiateItem(this, i);
                items.add(ii);
            }
        }
        // As in ViewPager, the primary item is reported even when there is no page (object null).
        ItemInfo current = infoForPosition(curItem);
        adapter.setPrimaryItem(this, curItem, current != null ? current.object : null);
        adapter.finishUpdate(this);
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = child.getVisibility() != GONE ? infoForChild(child) : null;
            if (ii != null) {
                int top = ii.position * height;
                child.layout(0, top, width, top + height);
            }
        }
        // Keeps the current page in view after a size change or a jump made before layout.
        if (x.isFinished()) {
            scrollTo(0, curItem * height);
        }
    }

    @Override
    public void computeScroll() {
        if (x.computeScrollOffset()) {
            scrollTo(x.getCurrX(), x.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
