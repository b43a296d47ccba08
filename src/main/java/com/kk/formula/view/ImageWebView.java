package com.kk.formula.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that reports a confirmed single tap anywhere in it as an image click. It is meant for
 * a page holding one centred image, so the tap is not hit-tested against the image.
 */
public class ImageWebView extends WebView {
    private GestureDetector gestureDetector;
    private ImageClickListener listener;

    public ImageWebView(Context context) {
        this(context, null);
    }

    public ImageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed taps exclude double taps, which the WebView uses for zooming.
                if (listener != null) {
                    listener.onImageClick();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Every event is passed on, so the WebView keeps its own scrolling and zooming.
        return super.onTouchEvent(event);
    }

    public void setImageClickListener(ImageClickListener listener) {
        this.listener = listener;
    }

    public interface ImageClickListener {
        void onImageClick();
    }
}
