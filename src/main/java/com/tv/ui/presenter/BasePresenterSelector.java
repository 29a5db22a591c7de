package com.tv.ui.presenter;

import android.support.v17.leanback.widget.bb;
import android.support.v17.leanback.widget.bc;

/**
 * Default selector that resolves no presenter: a() returns null, size() is 0 and indexOf() is 0
 * for any argument, so subclasses must override whatever they use.
 */
public class BasePresenterSelector extends bc {

    @Override
    public bb a(Object item) {
        return null;
    }

    public int size() {
        return 0;
    }

    public bb getPresenter(int index) {
        return null;
    }

    public int indexOf(Object presenter) {
        return 0;
    }

}
