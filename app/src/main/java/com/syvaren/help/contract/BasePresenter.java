/*
 * attachView replaces any earlier view, and a presenter answering after detachView must check
 * getView() for null before reporting.
 */
package com.syvaren.help.contract;

/**
 * Holds the view a presenter reports to; getView() is null once the view is detached.
 */
public class BasePresenter<V> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}
