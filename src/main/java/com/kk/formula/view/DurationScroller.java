/*
 * A Scroller that runs every startScroll for its own duration field instead of any duration the
 * caller passes. The default is 1500 ms and setDuration changes it.
 */
package com.kk.formula.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

	public DurationScroller(Context context) {
		super(context);
	}
	
	public DurationScroller(Context context, Interpolator interpolator){
		super(context, interpolator);
	}
	
	public DurationScroller(Context context, Interpolator interpolator, boolean flywheel){
        super(context, interpolator, flywheel);
    }
	
	private int duration = 1500;

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is dropped in favour of the field.
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
