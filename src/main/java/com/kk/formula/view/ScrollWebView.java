/*
 * A WebView that tells an EdgeListener when a downward finger swipe ends at the page top or an
 * upward swipe ends at the page bottom. It records the finger's y on down and compares it with the
 * y on up or cancel. Every event is then passed on to WebView, so normal scrolling keeps working.
 */
package com.kk.formula.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.kk.formula.stats.ErrorLogger;

public class ScrollWebView extends WebView {
    private static final String TAG = "ScrollWebView";
    private int touchSlop;
    private int downY;
    private EdgeListener listener;
    private boolean atBottom;

    public ScrollWebView(Context context) {
        this(context, null);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getY();

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int upY = (int) event.getY();
                
                try {
                    // Moves no longer than the touch slop count as taps and are ignored. A
                    // positive delta means the finger moved down, which scrolls toward the top.
                    if (Math.abs(upY - downY) > touchSlop) {
                        if (upY - downY > 0) {
                            if (getScrollY() == 0) {
                                if (listener != null) {
                                    listener.onReachTop();
                                }
                            }
                        } else if (upY - downY < 0) {
                            // A positive scaleFactor set by the caller overrides getScale(). Zero,
                            // the default, or a negative value falls back to getScale().
                            float scale = scaleFactor;
                            if (scale <= 0) {
                                scale = getScale();
                            }
                            // Content height is scaled to view pixels, and the bottom counts as
                            // reached within 1 pixel. For example, scaled 2000 with height 800 and
                            // scrollY 1200 gives a difference of 0.
                            float scaledHeight = getContentHeight() * scale;
                            if (Math.abs(scaledHeight - (getHeight() + getScrollY())) <= 1) {
                                // Content taller than the view must reach the bottom twice before it counts
                                if (scaledHeight > getHeight()) {
                                    bottomHits++;
                                    if (bottomHits > 1)
                                        atBottom = true;
                                } else
                                    atBottom = true;
                                if (listener != null && atBottom) {
                                    // The hit count and the bottom flag restart after each report.
                                    bottomHits = 0;
                                    atBottom = false;
                                    listener.onReachBottom();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Logs the file and line of this method's frame together with the exception
                    // text. The touch is still passed to WebView afterwards.
                    StackTraceElement stack = new Throwable().getStackTrace()[0];
                    ErrorLogger.log(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
                }

                break;

            default:
                break;
        }

        return super.onTouchEvent(event);
    }
    
    /**
     * Counts bottom hits since the last bottom report.
     */
    private int bottomHits;
    private float scaleFactor;
    
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public static interface EdgeListener {
        public void onReachTop();

        public void onReachBottom();
    }

    public void setOnScrollChangeListener(EdgeListener listener) {
        this.listener = listener;
    }
}
