package com.kk.formula.view;

import android.view.View;

/**
 * Base for page effects. position is the page's offset from the centre, in pages: 0 is centred,
 * -1 and 1 are one page away on either side.
 */
public abstract class PageTransformer {

    protected abstract void transform(View view, float position);

    public abstract void transformPage(View view, float position);
}
