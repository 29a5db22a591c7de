/*
 * Adapter for the source column, where each row shows one SourceData's source_name. The list comes
 * from the ChannelListDataProvider singleton at construction or on update(). getView binds a row,
 * recolours it through upItemStatus and hangs focus and key listeners on its focus view. Those
 * listeners forward to the listeners kept by the base class, after checkKeyEvent has filtered out
 * moves past either end.
 */
package com.youku.tv.rotate.ui.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.util.log.Logger;
import com.youku.tv.rotate.R;
import com.youku.tv.rotate.module.SourceData;
import com.youku.tv.rotate.ui.widget.ChannelListView;
import com.youku.tv.rotate.utils.ChannelListDataProvider;

import java.util.List;

public class ChannelListAdapterFirst extends ChannelListAdapter {
    private String TAG = this.getClass().getSimpleName();

    static class ViewHolder {
        View focusView;
        TextView sourceName;
    }
    private List<SourceData> mSourceData;

    public ChannelListAdapterFirst(Context paramContext , ChannelListView mListView) {
        super(paramContext, mListView);
        mSourceData = ChannelListDataProvider.instance().getSourceData();
        mInflater = LayoutInflater.from(paramContext);
    }

    public void setSourceData(List<SourceData> SourceData) {
        mSourceData = SourceData;
    }

    /**
     * Only swaps the list reference. The ListView redraws rows from it once notifyDataSetChanged
     * is called.
     */
    public void update() {
        mSourceData = ChannelListDataProvider.instance().getSourceData();
    }

    public int getCount() {
        // A null list counts as zero rows, and getItem answers null for it.
        if (mSourceData == null)
            return  0;
        return mSourceData.size();
    }

    public Object getItem(int position) {
        if (mSourceData == null)
            return  null;
        return mSourceData.get(position);
    }

    public long getItemId(int position) {
        // Every row gets id 0, so ids can't tell rows apart.
        return 0L;
    }

    public View getView(final int position, View paramView, ViewGroup paramViewGroup)
    {
        ViewHolder holder;
        View convertView = paramView;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.tv_source, null);
            holder.sourceName = ((TextView)convertView.findViewById(R.id.tv_source_name));
            holder.focusView = convertView.findViewById(R.id.rl_source_focus);
            holder.focusView.setTag(Integer.valueOf(position));
            // The holder goes in the row's plain tag, which upItemStatus reads back. The other
            // adapters use the keyed tag_holder slot instead.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }


        // position is in range because the ListView only asks for positions below getCount().
        SourceData sourceData = mSourceData.get(position);
        holder.sourceName.setText(sourceData.source_name);

        // Colouring runs on every bind, since a recycled view may still carry another row's
        // colours.
        upItemStatus(convertView, position);

        holder.focusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus) {
                    View view = mListView.getSelectedView();
                    // hasFocus() is also true when a descendant has focus, so the redirect fires
                    // only when focus lands in a row other than the selected one. That row's
                    // listener is then not told about the gain.
                    if(view != null && !view.hasFocus()) {// hand focus back to the selected item
                        view.requestFocus();
                        return;
                    }
                }
                if (mItemFocusListener != null) {
                    mItemFocusListener.onFocus(v, hasFocus, position);
                }

                Logger.debug(TAG, "onFocusChange " + hasFocus);
            }
        });
        holder.focusView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
               // true means the move stays inside the list, so the key goes to the outer listener
               // and false is returned to let normal handling go on. false means up on row 0 or
               // down on the last row, and returning true swallows it so focus stays put.
               boolean checkEventConsume = checkKeyEvent(position, event);
                if(checkEventConsume) {
                    mItemOnKeyListener.onKey(view, keyCode, event);
                    checkEventConsume = false;
                } else{
                    checkEventConsume = true;
                }
                return checkEventConsume;
            }
        });

		return convertView;
    }

    public void upItemStatus(View view, int position) {
        if (view == null)
            return;
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null)
            return;
        // With focus inside the list every row turns white. Otherwise rows are grey and the
        // selected row is blue.
        if (mListView.getFocusedChild() != null) {// ListView is Focus
            viewHolder.sourceName.setTextColor(0xffffffff);
        }else {
            viewHolder.sourceName.setTextColor(0xff929292);
            if (mListView.getSelectedItemPosition() == position)
                viewHolder.sourceName.setTextColor(0xff1f73fe);
        }

    }

}
