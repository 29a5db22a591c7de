/*
 * Picks a card presenter for each DisplayItem by handing the item's ui_type to the
 * PresenterRegistry in selector. size and the index-based getPresenter read the registry's
 * cardPresenters list, so selector must be set before any method is called.
 */
package com.tv.ui.presenter;

import androidx.leanback.widget.Presenter;

import com.tv.R;
import com.tv.PresenterRegistry;
import com.tv.ui.model.DisplayItem;

public class ItemPresenterSelector extends BasePresenterSelector {
    private static final String TAG = ItemPresenterSelector.class.getSimpleName();

    /**
     * Must be set from outside before use; every method dereferences it.
     */
    public PresenterRegistry selector;

    @Override
    public Presenter getPresenter(Object item) {
        DisplayItem displayItem = (DisplayItem) item;
        DisplayItem.UI ui = displayItem.ui_type;
        // The registry's result is cast to CardPresenter, so every presenter it returns must be
        // one.
        CardPresenter presenter = (CardPresenter) selector.getCardPresenter(ui);
        if (presenter instanceof CardPresenter2) {
            // When an item has no poster, a CardPresenter2 gets a drawable resource id in its
            // index field before it is returned.
            if (displayItem.images == null || displayItem.images.poster() == null) {
                ((CardPresenter2) presenter).index = R.drawable.def_item_more_bg;
            }
        }
        return presenter;
    }

    @Override
    public int size() {
        // The count and the index lookup use the same list, so indices stay valid from 0 to size()
        // - 1.
        return selector.cardPresenters.size();
    }

    @Override
    public Presenter getPresenter(int index) {
        return selector.cardPresenters.get(index);
    }
}
