/*
 * Static helper that attaches a DataSetObserver to a PagerAdapter through its public register
 * method. The private constructor stops the class from being instantiated.
 */
package com.kk.formula.view;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;

public final class PagerAdapterUtils {
    private PagerAdapterUtils() {
    }

    public static void registerObserver(PagerAdapter adapter,
            DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }
}
