/*
 * Presents episode range titles on a detail page as focusable cards, where each item is a string
 * whose text before the first '-' is an episode number. Binding highlights the card whose range
 * falls in the group of 20 given by DetailActivity.isSelect. Gaining focus passes that starting
 * number to the registered OnItemFocusListener and starts the marquee, and losing focus clears the
 * highlight and stops it.
 */
package com.tv.ui.presenter;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tv.R;
import com.tv.DetailActivity;
import com.tv.ui.view.MarqueeTextView;

public class DetailSeriesTitlePresenter extends CardPresenter {

    private OnItemFocusListener listener;
    DetailSeriesTitlePresenter.TitleFocusListener focusListener = new DetailSeriesTitlePresenter.TitleFocusListener();

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_series_title_item, parent, false);
        v.setFocusable(true);
        TitleViewHolder vh = new TitleViewHolder(v);
        vh.view.setOnFocusChangeListener(focusListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        TitleViewHolder holder = (TitleViewHolder) viewHolder;
        // Clears any highlight left from a recycled binding before deciding it afresh.
        holder.layout.setSelected(false);

        ViewGroup.LayoutParams layoutParams = ((TitleViewHolder) viewHolder).title.getLayoutParams();
        layoutParams.height = cardHeight;
        layoutParams.width = cardWidth;
        // The raw item is stored for TitleFocusListener, which casts it to String, so items must
        // be strings.
        holder.view.setTag(R.id.view_item, item);
        holder.title.setLayoutParams(layoutParams);

        if(item instanceof String){
            String title = (String) item;
            Context context = holder.view.getContext();
            // Outside a DetailActivity no card is highlighted, though the text is still set.
            if(context instanceof DetailActivity) {
                DetailActivity appCompatActivity = (DetailActivity) context;
                int isSelect = appCompatActivity.isSelect;
                if(!TextUtils.isEmpty(title)){
                    String[] strings = title.split("-");
                    // each group holds 20 episodes
                    if(strings.length > 0 && (Integer.valueOf(strings[0]) - 1) / 20 == isSelect){
                        holder.layout.setSelected(true);
                    }
                }
            }
            holder.title.setText(title);
        }
    }

    public void setListener(DetailSeriesTitlePresenter.OnItemFocusListener listener) {
        this.listener = listener;
    }

    public interface OnItemFocusListener {
        /**
         * id receives the starting number parsed from the focused item's text.
         */
        public void onItemSelected(View view, int id);
    }

    final class TitleFocusListener implements View.OnFocusChangeListener{

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            MarqueeTextView item_tx = (MarqueeTextView) v.findViewById(R.id.item_tx);
            if(hasFocus){
                String string = (String) v.getTag(R.id.view_item);

                // For "41-60" the listener gets 41. The tag must be non-null and start with an
                // integer, or this throws.
                String[] strings = string.split("-");
                int hot = 0;
                if(strings.length > 0){
                    hot = Integer.valueOf(strings[0]);
                    if(listener != null){
                        listener.onItemSelected(v, hot);
                    }
                }

                if(item_tx != null){
                    item_tx.setSelectedIndeed(true);
                }
            }else{
                // Losing focus clears the highlight even on the card chosen at bind time, and
                // gaining focus does not set it again.
                View layout = v.findViewById(R.id.item_layout);
                layout.setSelected(false);
                if(item_tx != null){
                    item_tx.setSelectedIndeed(false);
                }
            }
        }
    }

    public class TitleViewHolder extends CardPresenter.CardViewHolder {
        private final TextView title;
        private final FrameLayout layout;

        public TitleViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_tx);
            layout = (FrameLayout) view.findViewById(R.id.item_layout);

        }

        @Override
        public View getContentView() {
            return null;
        }
    }
}
