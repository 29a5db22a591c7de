package com.tv.ui.presenter;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

/**
 * Default selector that resolves no presenter: getPresenter(Object) returns null, size() is 0 and indexOf() is 0
 * for any argument, so subclasses must override whatever they use.
 */
public class BasePresenterSelector extends PresenterSelector {

    @Override
    public Presenter getPresenter(Object item) {
        return null;
    }

    public int size() {
        return 0;
    }

    public Presenter getPresenter(int index) {
        return null;
    }

    public int indexOf(Object presenter) {
        return 0;
    }

}
