package com.kk.formula.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vertical pager as named in layouts. It adds nothing to VerticalViewPager.
 */
public class MyDirectionalViewPager extends VerticalViewPager {

    public MyDirectionalViewPager(Context context) {
        super(context);
    }

    public MyDirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
