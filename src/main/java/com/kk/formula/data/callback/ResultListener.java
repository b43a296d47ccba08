package com.kk.formula.data.callback;

/**
 * Receives a DataManager result on the main thread, with the type that was requested.
 */
public interface ResultListener {
    void onResult(int type, Object result);
}
